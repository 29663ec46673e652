package com.cmsc.cmmusic.common.data;

import java.util.List;

/**
 * Stand-in for the China Mobile music SDK (not served here): one page of a chart.
 */
public class MusicListRsp {

	private final List<MusicInfo> musics;

	public MusicListRsp(List<MusicInfo> musics) {
		this.musics = musics;
	}

	public List<MusicInfo> getMusics() {
		return musics;
	}
}
