/*
 * Keeps horizontal swipes inside this pager when it sits in a vertically scrolling parent, and
 * hands vertical drags back to the parent.
 */
package com.p1001.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页广告的ViewPager：位于上下滚动的页面中，横向拖动时不让父视图截走触摸
 */
public class MyViewPager extends ViewPager {

	private float downX, downY;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Claims the gesture on the first touch, so the parent cannot intercept it.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the drag moves more vertically than horizontally, the parent may take it and
			// scroll.
			if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
