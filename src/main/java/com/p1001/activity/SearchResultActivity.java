/*
 * Searches books by the keyword in the launching intent's "keywords" extra and lists the matches.
 * MyKeywordThread fetches the reply off the UI thread into KeywordContent and then signals
 * handler. For code 2002 the handler shows the not-found text; for 2000 it copies the data array
 * into list ten entries at a time through getItems. start is the next array index to copy:
 * pull-to-refresh resets it to zero and load-more continues from it, each after a two-second
 * delay.
 */
package com.p1001.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.p1001.R;
import com.p1001.adapter.BookListmoreAdapter;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;
import com.p1001.util.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 搜索结果
 */
public class SearchResultActivity extends Base2Activity {

	private LinearLayout titlelin; // 返回键
	private TextView titlename;
	/**
	 * Reply text written by MyKeywordThread and parsed by handler.
	 */
	private String KeywordContent;
	private XListView resultlv;
	private int start = 0;
	private Handler mHandler;
	private TextView notfindtv;
	/**
	 * Entries shown so far; the adapter also receives the full array.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private View net;
	private View process;
	ImageView animationIVV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_vipbook);
		initview();
	}

	public class MyKeywordThread extends Thread {
		public String keywords;

		public MyKeywordThread(String keywords) {
			this.keywords = keywords;
		}

		@Override
		public void run() {
			KeywordContent = Model.getSearchInfo(CommonUtil
					.GetKeywordParams(keywords));
			// handler never reads msg.what, so any message it receives triggers the same parsing.
			handler.sendEmptyMessage(40);
		}

	}

	/**
	 * Appends up to 10 entries starting at start and leaves start after the last one; it stops at
	 * the end of the array.
	 */
	private void getItems(JSONArray array) {
		// With 23 entries, successive calls starting at 0 add 10, 10 and then 3 entries, and later
		// calls add nothing.
		for (int i = 0; i != 10 && start < array.length(); i++) {
			list.add(array.optJSONObject(start++));
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject jsonObject;
			try {
				check(KeywordContent);
				jsonObject = new JSONObject(KeywordContent);
				process.setVisibility(View.GONE);
				if (jsonObject.optString("error_code").equals("2002")) {
					Toast.makeText(SearchResultActivity.this, "没有这本书",
							Toast.LENGTH_SHORT).show();
					notfindtv.setVisibility(View.VISIBLE);
					resultlv.setVisibility(View.GONE);
				} else if (jsonObject.optString("error_code").equals("2000")) {
					// data is read as text and parsed again, so either a JSON array value or its
					// string form gives the same array.
					final JSONArray array = new JSONArray(
							jsonObject.optString("data"));
					getItems(array);
					final BookListmoreAdapter adapter = new BookListmoreAdapter(
							list, array, SearchResultActivity.this);
					resultlv.setAdapter(adapter);
					resultlv.setXListViewListener(new XListView.IXListViewListener() {
						@Override
						public void onRefresh() {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// A pull-to-refresh rebuilds the list from the first book.
									start = 0;
									list.clear();
									getItems(array);
									adapter.notifyDataSetChanged();
									onLoad();
								}
							}, 2000);
						}

						@Override
						public void onLoadMore() {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									getItems(array);
									adapter.notifyDataSetChanged();
									onLoad();
								}
							}, 2000);
						}
					});
					// The refresh and load-more runnables use mHandler only after the user pulls
					// the list, which happens after this assignment.
					mHandler = new Handler();
					notfindtv.setVisibility(View.GONE);
					resultlv.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Ends both the header and footer loading states, then stamps the current time on the header.
	 */
	private void onLoad() {
		resultlv.stopRefresh();
		resultlv.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd   HH:mm:ss");
		resultlv.setRefreshTime(formatter.format(new Date(System.currentTimeMillis())));
	}

	public void initview() {
		net = findViewById(R.id.vipbook_net);
		String keywords = getIntent().getStringExtra("keywords");
		process = findViewById(R.id.vipbook_process);
		titlename = (TextView) findViewById(R.id.title_name);
		titlelin = (LinearLayout) findViewById(R.id.title_lin);
		resultlv = (XListView) findViewById(R.id.vipbook_list_lv);
		resultlv.setPullLoadEnable(true);
		notfindtv = (TextView) findViewById(R.id.vipbook_notfind);
		animationIVV = (ImageView) findViewById(R.id.net_img);
		titlename.setText("搜索结果");
		titlelin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		MyKeywordThread thread = new MyKeywordThread(keywords);
		thread.start();

	}
	
	public void check(String str) {
		if (Model.NET_ERROR.equals(str)) {
			net.setVisibility(View.VISIBLE);
		} else {
			net.setVisibility(View.GONE);
		}
	}
	
	public void onAgain(View v) {
		// Retries by running initview again, which looks the views up again and starts a new
		// MyKeywordThread for the same keyword.
		initview();
		AnimationDrawable animationDrawable = (AnimationDrawable) animationIVV
				.getDrawable();
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
			animationDrawable.start();
		} else {
			animationDrawable.start();
		}
	}

}
