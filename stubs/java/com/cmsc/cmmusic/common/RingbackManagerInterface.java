package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.Result;

/**
 * Stand-in for the China Mobile music SDK (not served here). Ordering a ringback month is
 * carrier billing, which is not rebuilt: the ringback function is there (openRingback answers
 * 0) and the monthly order is refused (ownRingMonth answers 2, 订制失败) unless a test calls
 * setOwnRingMonthCode. Callbacks come at once, on the caller's thread.
 */
public class RingbackManagerInterface {

	private static int ownRingMonthCode = 2;

	/** For tests only: the code that ownRingMonth answers from now on. */
	public static void setOwnRingMonthCode(int code) {
		ownRingMonthCode = code;
	}

	public static void openRingback(Context context, CMMusicCallback callback) {
		callback.operationResult(new Result(0));
	}

	public static void ownRingMonth(Context context, String price, CMMusicCallback callback) {
		callback.operationResult(new Result(ownRingMonthCode));
	}
}
