/*
 * Draws a battery image stretched across part of the view's width. setProgress rescales the level
 * and triggers a redraw.
 */
package com.p1001.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.p1001.R;

public class MyBatterry extends View {

	int progress;

	public MyBatterry(Context context) {
		super(context);
	}

	public MyBatterry(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyBatterry(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setProgress(int progress) {
		// Values above 12 are scaled by 88/100 with integer division. For example, 50 becomes 44
		// and 13 becomes 11, while 12 and below pass through unchanged.
		if (progress>12) this.progress = progress * 88 / 100;
		else this.progress = progress;
		this.invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.battery);
		// The bitmap is stretched into a rectangle whose right edge is width*progress/100. For
		// example, a width of 200 at progress 44 gives 88. Right padding is not subtracted.
		canvas.drawBitmap(
				bitmap,
				null,
				new RectF(this.getPaddingLeft(), this.getPaddingTop(), this
						.getWidth()
						* progress / 100, this.getHeight()
						- this.getPaddingBottom()), null);
	}

}
