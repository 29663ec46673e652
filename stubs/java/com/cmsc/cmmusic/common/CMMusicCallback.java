package com.cmsc.cmmusic.common;

/**
 * Stand-in for the China Mobile music SDK (not served here): the answer of an SDK call, a
 * {@link com.cmsc.cmmusic.common.data.Result}.
 */
public interface CMMusicCallback {

	void operationResult(Object result);
}
