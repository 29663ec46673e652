package com.cmsc.cmmusic.common.data;

/**
 * Stand-in for the China Mobile music SDK (not served here): the code an SDK call answers.
 */
public class Result {

	private final int resultCode;

	public Result(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}
}
