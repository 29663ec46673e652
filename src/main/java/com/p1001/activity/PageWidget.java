/*
 * Draws a sliding page turn between two bitmaps given by setBitmaps. The caller sets the direction
 * through DragToRight and passes touch events to doTouchEvent. onDraw shifts one bitmap by the
 * touch x. A release more than 5 px from the press starts a Scroller animation that computeScroll
 * turns into touch positions and redraws; a shorter release snaps back to the current page.
 */
package com.p1001.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public class PageWidget extends View {
	/**
	 * Page width used for offsets; it stays 480 until setScreen is called.
	 */
	private int nWidth = 480;

	public float downX = 0;
	Paint nPaint;
	PointF nTouch = new PointF();
	PointF nTouch2 = new PointF();
	Bitmap nCurPageBitmap = null;// 当前页
	Bitmap nNextPageBitmap = null;
	Scroller nScroller;
	boolean isDragToRight = false;
	boolean canDrag = true;
	boolean leftDragEnable;
	boolean rightDragEnable;
	Paint mPaint;
	Bitmap mCurPageBitmap, mNextPageBitmap;
	Context context;

	public PageWidget(Context context) {
		super(context);
		this.context = context;

		leftDragEnable = true;
		rightDragEnable = true;

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);

		nScroller = new Scroller(getContext());

		nTouch.x = 0.01f;
		nTouch.y = 0.01f;
	}

	/**
	 * A move redraws only when the current direction is enabled and the finger is more than 5 px
	 * from downX. The method always returns true.
	 */
	public boolean doTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			nTouch.x = event.getX();
			nTouch.y = event.getY();
			if ((leftDragEnable && isDragToRight)
					|| (rightDragEnable && !isDragToRight)) {
				if (nTouch.x > downX + 5 || nTouch.x < downX - 5) {
					this.postInvalidate();
				}
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			nTouch.x = event.getX();
			nTouch.y = event.getY();
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			nTouch.x = event.getX();
			nTouch.y = event.getY();
			if (((leftDragEnable && isDragToRight)
					|| (rightDragEnable && !isDragToRight))
					&& (nTouch.x > downX + 5 || nTouch.x < downX - 5)) {
				// For example, a press at 300 and a release at 200 in an enabled direction
				// animates the turn.
				startAnimation(200);
			} else {
				// Makes the next onDraw paint only the current page, which then resets canDrag;
				// the touch point goes back to where later draws show that page flat too.
				canDrag = false;
				nTouch.x = isDragToRight ? 0 : downX;
			}
			this.postInvalidate();
		}

		return true;
	}

	public void setBitmaps(Bitmap curPage, Bitmap nextPage) {
		mCurPageBitmap = curPage;
		mNextPageBitmap = nextPage;
	}

	public void setScreen(int w, int h) {
		nWidth = w;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!canDrag) {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			canDrag = true;
		} else {
			if (isDragToRight) {
				canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
				canvas.drawBitmap(mNextPageBitmap, nTouch.x - nWidth, 0, null);
			} else {
				canvas.drawBitmap(mNextPageBitmap, 0, 0, mPaint);
				canvas.drawBitmap(mCurPageBitmap, nTouch.x - downX, 0, null);
			}
		}
	}

	@Override
	public void computeScroll() {
		// 调用startScroll的时候scroller.computeScrollOffset()返回true
		super.computeScroll();

		if (nScroller.computeScrollOffset()) {
			float x = nScroller.getCurrX();
			float y = nScroller.getCurrY();

			nTouch.x = x;
			nTouch.y = y;

			postInvalidate();
		}
	}

	/**
	 * Right: dx carries x to nWidth, so the next page ends at 0; from 120 with width 480, dx is
	 * 360. Left: x ends at downX - nWidth - 10, so the current page ends 10 px past fully
	 * off-screen; downX 400, x 250 and width 480 give dx -340 and an offset of -490.
	 */
	private void startAnimation(int duration) {
		int dx, dy;
		// dx 水平方向滑动的距离，负值会使滚动向左滚动
		// dy 垂直方向滑动的距离，负值会使滚动向上滚动

		if (isDragToRight) {
			dx = (int) (nWidth - nTouch.x);
		} else {
			dx = (int) (downX - nTouch.x - nWidth) - 10;
		}
		dy = (int) nTouch.y;

		nScroller.startScroll((int) nTouch.x, (int) nTouch.y, dx, dy,
				duration);
	}

	/**
	 * Stops the scroll where it is, and the touch point keeps its last value.
	 */
	public void abortAnimation() {
		if (!nScroller.isFinished()) {
			nScroller.abortAnimation();
		}
	}

	/**
	 * x equal to downX counts as a drag to the right.
	 */
	public boolean DragToRight(float x) {

		if (x < downX) {
			isDragToRight = false;
			return false;
		} else {
			isDragToRight = true;
			return true;
		}
	}

	/**
	 * Disabling also clears canDrag, so the next draw shows only the current page, and onDraw then
	 * sets canDrag back to true.
	 */
	public void setRightDragEnable(boolean enable) {
		rightDragEnable = enable;
		canDrag = enable; // 响应绘制
		postInvalidate();
	}

	public void setLeftDragEnable(boolean enable) {
		leftDragEnable = enable;
		canDrag = enable;
		postInvalidate();
	}

}
