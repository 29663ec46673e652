/*
 * Holds one search history entry. It is Serializable so CommonUtil can save a whole list of
 * entries to a file.
 */
package com.p1001.common;

import java.io.Serializable;

/**
 * 一条搜索历史：搜索的词和搜索时间(yyyy-MM-dd HH:mm:ss)
 */
public class History implements Serializable {
	private static final long serialVersionUID = 1L;
	public String msg;
	public String date;

	public String getMsg() {
		return msg;
	}

	public String getDate() {
		return date;
	}
}
