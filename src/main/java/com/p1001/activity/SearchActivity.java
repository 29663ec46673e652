/*
 * Shows a search box, up to five past searches and a hot-search list fetched from the server. A
 * search submitted with the Enter key or the search button is stored with a timestamp through
 * CommonUtil.saveInfo, newest first. Its keyword goes to SearchResultActivity in the "keywords"
 * extra, the same extra a tapped history row sends. The hot list loads on a background thread that
 * stores the reply in hotsearchContent and posts message 7, and handler then builds the adapter on
 * the UI thread. Pull-to-refresh reloads the list and closes the refresh header two seconds later
 * with message 300.
 */
package com.p1001.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.p1001.R;
import com.p1001.adapter.HotSearchAdapter;
import com.p1001.adapter.SearchHistoryAdapter;
import com.p1001.common.History;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;
import com.p1001.util.RefreshableView;
import com.p1001.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements
		View.OnClickListener, RefreshableView.RefreshListener {
	private LinearLayout lin;
	private EditText searchet;
	private TextView clear;
	private ListView listView;
	private ImageView searchbtn;
	private TextView searchText;
	/**
	 * In-memory copy of the stored history. setAdapter builds the list from it and item clicks
	 * index into it, so it must be the list the current adapter was given.
	 */
	private List<History> histories = null;
	private ListView hotsearchlv;
	/**
	 * Network-error view, shown by check when a reply equals Model.NET_ERROR.
	 */
	private View net;
	private View hotsearchloading;
	ImageView animationIVV;
	/**
	 * Written by the loader thread and read by handler in case 7.
	 */
	private String hotsearchContent;
	private RefreshableView mRefreshableView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		initsearchview();
		inithotview();
		
	}

	/**
	 * 搜索
	 */

	public void initsearchview() {
		net = findViewById(R.id.search_net);
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
		lin = (LinearLayout) findViewById(R.id.search_lin_clear);
		histories = new ArrayList<History>();
		// getHistories returns an empty list in place of null, so size() can be called directly
		// below.
		histories = getHistories();
		//判断是否有历史记录
		if (histories.size() != 0) {
			lin.setVisibility(View.VISIBLE);
		} else {
			lin.setVisibility(View.GONE);
		}
		// 搜索内容
		searchet = (EditText) findViewById(R.id.search_searchtext);
		searchet.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reloads history from storage and rebuilds the list, so the list shows
				// what saveInfo last stored and is not filtered by the typed text.
				if (getHistories().size() != 0) {
					lin.setVisibility(View.VISIBLE);
				} else {
					lin.setVisibility(View.GONE);
				}
				histories = getHistories();
				setAdapter();
			}
		});
		//回车健盘时执行搜索按钮点击事件
		searchet.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the key-down of Enter starts a search, so one press searches once;
				// returning true marks that event handled, and all other keys pass through.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					searchclick();
					result = true;
				}
				return result;

			}
		});
		clear = (TextView) findViewById(R.id.search_clear);
		listView = (ListView) findViewById(R.id.search_historylist);
		setAdapter();
		//清空历史搜索记录
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving a fresh empty list overwrites the stored history before the view is
				// emptied.
				histories = new ArrayList<History>();
				CommonUtil.saveInfo(SearchActivity.this, histories);
				setAdapter();
				lin.setVisibility(View.GONE);
			}
		});
		//搜索按钮
		searchbtn = (ImageView) findViewById(R.id.searchbar_searchbtn);
		animationIVV = (ImageView) findViewById(R.id.net_img);
		searchbtn.setOnClickListener(this);
	}

	
	/**
	 * 返回内容为"505"时显示网络错误视图
	 */
	public void check(String str) {
		if (Model.NET_ERROR.equals(str)) {
			net.setVisibility(View.VISIBLE);
		} else {
			net.setVisibility(View.GONE);
		}
	}
	//加载失败显示的视图点击重新加载
	public void onAgain(View v) {
		// Retries the hot-search request; on a running animation, stop followed by start makes it
		// begin again from its first frame.
		loadingHotSearch();
		AnimationDrawable animationDrawable = (AnimationDrawable) animationIVV
				.getDrawable();
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
			animationDrawable.start();
		} else {
			animationDrawable.start();
		}
	}
/**
 * 读取保存的搜索历史
 */
	private List<History> getHistories() {
		List<History> list = CommonUtil.readInfo(this);
		// A null result from readInfo is treated as having no history.
		if (list == null) {
			list = new ArrayList<History>();
		}
		return list;
	}

	private void setAdapter() {

		SearchHistoryAdapter adapter = new SearchHistoryAdapter(this, histories);
		listView.setAdapter(adapter);
		// The listener reads histories when a row is clicked, not when the listener is set, so it
		// uses whatever list the field holds at that time.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(SearchActivity.this,
						SearchResultActivity.class);
				intent.putExtra("keywords", histories.get(position).getMsg());
				startActivity(intent);
			}
		});
		Utility.setListViewHeightBasedOnChildren(listView);
	}

	public void searchclick() {
		String msg = searchet.getText().toString().trim();
		// trim leaves whitespace-only input empty, so that input is rejected with a toast.
		if (msg != null && !msg.equals("")) {
			History history = new History(); // 本次搜索记录
			// The fields are fixed-width and zero-padded, so comparing these stamps as text gives
			// the same order as comparing them as times.
			history.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new java.util.Date());
			history.msg = msg;
			// An earlier entry with the same text is removed so the term is not listed twice.
			for (int i = 0; i < histories.size(); i++) {
				if (histories.get(i).msg.equals(history.msg)) {
					histories.remove(histories.get(i));
				}
			}

			histories.add(history);
			// After sorting newest first, adding a sixth entry to five stored ones puts the oldest
			// at index 5, and that entry is removed to keep at most five.
			Collections.sort(histories, new HistoryComparator());
			if (histories.size() > 5) {
				histories.remove(5);
			}
			CommonUtil.saveInfo(this, histories); // 数据保存
			setAdapter();
			lin.setVisibility(View.VISIBLE);
			Intent intent = new Intent(this, SearchResultActivity.class);
			intent.putExtra("keywords", msg);
			startActivity(intent);
		} else {
			Toast.makeText(SearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
		}
	}

	class HistoryComparator implements Comparator<History> {

		@Override
		public int compare(History lhs, History rhs) {
			// Passing the arguments in reverse order sorts the dates in descending order, newest
			// first.
			return rhs.getDate().compareTo(lhs.getDate());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.searchbar_searchbtn:
			searchclick();
			break;
		case R.id.search_searchtext:
			searchText.setHint("");
			break;
		default:
			break;
		}

	}
	/**
	 * 热搜
	 */

	public void inithotview() {
		hotsearchlv = (ListView) findViewById(R.id.search_hot_list);
		hotsearchloading = findViewById(R.id.search_hot_list_process);
		loadingHotSearch();
	}

	public void loadingHotSearch() {
		// Runs the request off the UI thread and hands the reply over through hotsearchContent and
		// message 7.
		new Thread() {
			public void run() {
				hotsearchContent = Model.getRecommend(CommonUtil
						.GetCommendParams(238));
				handler.sendEmptyMessage(7);
			};
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			JSONArray jsonArray;
			switch (msg.what) {
			case 7:
				try {
					// check runs before parsing so the error view still shows when the reply fails
					// to parse; on JSONException the loading view stays visible.
					check(hotsearchContent);
					jsonArray = new JSONArray(hotsearchContent);
					hotsearchloading.setVisibility(View.GONE);
					HotSearchAdapter adapter = new HotSearchAdapter(jsonArray,
							SearchActivity.this);
					hotsearchlv.setAdapter(adapter);
					Utility.setListViewHeightBasedOnChildren(hotsearchlv);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 300:
				mRefreshableView.setRefreshTime(new SimpleDateFormat(
						"yyyy-MM-dd   HH:mm:ss").format(new Date()));
				mRefreshableView.finishRefresh();
				break;

			}
		};
	};

	@Override
	public void onRefresh(RefreshableView view) {
		loadingHotSearch();
		// The refresh header closes after a fixed two seconds, whether or not the hot-search reply
		// has arrived.
		handler.sendEmptyMessageDelayed(300, 2000);
	};

}
