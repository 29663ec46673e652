/*
 * Plain holder for the reader's style settings, each an int with its own getter and setter.
 */
package com.p1001.common;

/**
 * 阅读界面的样式：亮度、行距、背景图片资源、字号
 */
public class PageStyleBean {

	private int light;
	private int lineSpace;
	private int textBgRes;
	private int textSize;

	public int getLight() {
		return light;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public int getLineSpace() {
		return lineSpace;
	}

	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	public int getTextBgRes() {
		return textBgRes;
	}

	public void setTextBgRes(int textBgRes) {
		this.textBgRes = textBgRes;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
