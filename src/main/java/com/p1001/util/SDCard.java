/*
 * Checks whether external storage is mounted and reports its free bytes as the available block
 * count times the block size.
 */
package com.p1001.util;

import android.os.Environment;
import android.os.StatFs;

public class SDCard {

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free space of the SD card in bytes.
	 */
	public static long getSDFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
	}
}
