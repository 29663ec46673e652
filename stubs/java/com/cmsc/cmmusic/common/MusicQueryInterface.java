package com.cmsc.cmmusic.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the China Mobile music SDK (not served here): every chart is one small chart of
 * CHART_SIZE songs held here, paged as asked (pageNo from 1). The songs have no singer picture,
 * and their listen addresses name a host that is not reached. Without a connected network there
 * is no answer (null).
 */
public class MusicQueryInterface {

	static final int CHART_SIZE = 25;

	public static MusicListRsp getMusicsByChartId(Context context, String chartId, int pageNo, int pageSize) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return null;
		}
		List<MusicInfo> musics = new ArrayList<MusicInfo>();
		for (int i = (pageNo - 1) * pageSize; i < Math.min(pageNo * pageSize, CHART_SIZE); i++) {
			musics.add(new MusicInfo("铃音" + (i + 1), null,
					"http://crbt.music.example/listen/" + chartId + "/" + (i + 1) + ".mp3"));
		}
		return new MusicListRsp(musics);
	}
}
