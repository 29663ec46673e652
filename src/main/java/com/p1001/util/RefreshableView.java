/*
 * Pull-to-refresh container. The header sits above the content and starts hidden by a negative top
 * margin equal to its height. Dragging down while the second child cannot scroll up lets this view
 * take the gesture, and the header then moves by half the finger distance. Releasing once the
 * header is fully shown calls the listener. The caller must call finishRefresh afterwards to hide
 * the header and accept new pulls.
 */
package com.p1001.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p1001.R;

/**
 * 下拉刷新：头部在内容之上，内容(第二个子视图)滚到顶部时下拉，超过头部高度松开即刷新
 */
public class RefreshableView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	private RefreshListener refreshListener;
	private View header;
	private TextView headerText, headerTime;
	private int headerHeight;
	private int touchSlop;
	private float downY;
	private boolean refreshing;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.refresh_header_text);
		headerTime = (TextView) header.findViewById(R.id.refresh_header_time);
		// Read from the header's layout params, so the header layout must declare a fixed height.
		// Every hide and release check depends on this value.
		headerHeight = header.getLayoutParams().height;
		addView(header, 0);
		setHeaderTop(-headerHeight);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void setRefreshTime(String time) {
		headerTime.setText("上次更新：" + time);
	}

	public void finishRefresh() {
		refreshing = false;
		headerText.setText("下拉可以刷新");
		setHeaderTop(-headerHeight);
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		header.setLayoutParams(lp);
	}

	private boolean contentAtTop() {
		View content = getChildAt(1);
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Moving up, a running refresh, or content that can still scroll up leaves the gesture
			// with the child. downY was set on the down event that the child also received.
			return !refreshing && ev.getY() - downY > touchSlop && contentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return true;
		}
		// Half the drag, offset by the hidden position. With a 100 px header, a 200 px drag gives
		// 0, the release point, and a 120 px drag gives -40.
		int top = (int) ((ev.getY() - downY) / 2) - headerHeight;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderTop(Math.max(top, -headerHeight));
			headerText.setText(top >= 0 ? "释放立即刷新" : "下拉可以刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (top >= 0 && refreshListener != null) {
				refreshing = true;
				setHeaderTop(0);
				headerText.setText("正在刷新…");
				refreshListener.onRefresh(this);
			} else {
				// A release short of full height, or with no listener set, hides the header again
				// without refreshing.
				setHeaderTop(-headerHeight);
			}
			break;
		}
		return true;
	}
}
