// Stands in for the third-party cn.w.song navigation bar widget, which no registry here serves:
// a row of cells built from maps, the touched cell becomes selected and is reported.
package cn.w.song.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PressNavigationBar extends LinearLayout {

	public interface PressNavigationBarListener {
		void onNavigationBarClick(int itemId, View v, MotionEvent event);
	}

	private PressNavigationBarListener listener;
	private List<Map<String, Object>> items;
	private final List<TextView> cells = new ArrayList<TextView>();

	public PressNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPressNavigationBarListener(PressNavigationBarListener listener) {
		this.listener = listener;
	}

	/** Maps: text, textSize (sp), textColor (ARGB), image and imageSelected (drawable ids). */
	public void addChild(List<Map<String, Object>> list) {
		items = list;
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			TextView cell = new TextView(getContext());
			cell.setText((String) map.get("text"));
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Integer) map.get("textSize"));
			cell.setTextColor((Integer) map.get("textColor"));
			cell.setGravity(Gravity.CENTER);
			final int itemId = i;
			cell.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						select(itemId);
						if (listener != null) {
							listener.onNavigationBarClick(itemId, v, event);
						}
					}
					return true;
				}
			});
			addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			cells.add(cell);
		}
		select(0);
	}

	private void select(int index) {
		for (int i = 0; i < cells.size(); i++) {
			cells.get(i).setBackgroundResource((Integer) items.get(i).get(i == index ? "imageSelected" : "image"));
		}
	}
}
