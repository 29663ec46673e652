/*
 * List with a pull-down header that refreshes and an optional footer that loads more, either on
 * click or on an upward pull at the list's end. Both gestures use one threshold of 60 dp. The
 * header grows by half of each downward move, and upward movement adds up in pullUp. A refresh or
 * load runs until the caller calls stopRefresh or stopLoadMore, and until then the flags block a
 * second start. Every event goes on to ListView except moves that drag the header.
 */
package com.p1001.util.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.p1001.R;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的列表
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉或上拉超过此距离(px)松开才触发 */
	private final int threshold;
	private IXListViewListener listener;
	private View headerContent;
	private TextView headerText, headerTime, footer;
	private boolean pullLoad, refreshing, loading;
	private float lastY, pullUp;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerText = (TextView) header.findViewById(R.id.xlistview_header_text);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// 60 dp in pixels. At density 2 this is 120 px, so the header must reach 120 px before a
		// release refreshes.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		addHeaderView(header, null, false);
		footer = (TextView) inflater.inflate(R.layout.xlistview_footer, this, false);
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		// Checking the footer count keeps repeated enabling from adding the footer twice.
		if (enable && getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		} else if (!enable) {
			removeFooterView(footer);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText("上次更新：" + time);
	}

	public void stopRefresh() {
		refreshing = false;
		headerText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	private void startLoadMore() {
		if (!loading && listener != null) {
			loading = true;
			footer.setText("正在加载…");
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Clamped at zero, because upward moves pass negative heights here.
		headerContent.getLayoutParams().height = Math.max(height, 0);
		headerContent.requestLayout();
	}

	/** The list sees every finger-down here, also one that a row's clickable view then takes. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			pullUp = 0;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			int shown = headerContent.getLayoutParams().height;
			// The header follows the finger while the first row is visible and the finger moves
			// down or the header is already partly shown. Moving up therefore shrinks the header
			// back before the list scrolls.
			if (!refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || shown > 0)) {
				setHeaderHeight(shown + (int) (dy / 2));
				// Compares the height from before this move, so the label lags one event behind
				// the new height.
				headerText.setText(shown >= threshold ? "松开刷新数据" : "下拉刷新");
				return true;
			}
			if (pullLoad && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				// dy is negative on an upward move, so subtracting it grows pullUp. pullUp is
				// reset on each finger-down.
				pullUp -= dy;
				footer.setText(pullUp >= threshold ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A header shorter than the threshold snaps back to 0. During a refresh it stays at
			// the threshold height.
			if (!refreshing && headerContent.getLayoutParams().height >= threshold && listener != null) {
				refreshing = true;
				setHeaderHeight(threshold);
				headerText.setText("正在刷新…");
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			// Checked separately from the refresh branch. startLoadMore ignores the call while a
			// load is already running.
			if (pullLoad && pullUp >= threshold) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
