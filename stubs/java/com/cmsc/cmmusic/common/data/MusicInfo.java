package com.cmsc.cmmusic.common.data;

/**
 * Stand-in for the China Mobile music SDK (not served here): one song of a chart.
 */
public class MusicInfo {

	private final String songName;
	private final String singerPicDir;
	private final String crbtListenDir;

	public MusicInfo(String songName, String singerPicDir, String crbtListenDir) {
		this.songName = songName;
		this.singerPicDir = singerPicDir;
		this.crbtListenDir = crbtListenDir;
	}

	public String getSongName() {
		return songName;
	}

	public String getSingerPicDir() {
		return singerPicDir;
	}

	public String getCrbtListenDir() {
		return crbtListenDir;
	}
}
