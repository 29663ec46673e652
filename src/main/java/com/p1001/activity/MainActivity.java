/*
 * Hosts the 书城, 排行 and 搜索 tabs (indexes 0, 1 and 2) in a TabHost, and three buttons that open the
 * shelf, profile and ring screens. It also registers a MyHandler with the application, so that
 * other screens can switch tabs by sending a message.
 */
package com.p1001.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TabHost;

import com.p1001.R;

/**
 * 主界面：书城、排行、搜索三个标签，以及书架、我的、铃音入口
 */
public class MainActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Created along with the activity on the main thread, so it handles messages on that thread's
	 * Looper.
	 */
	private MyHandler handler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("书城")
				.setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("rank").setIndicator("排行")
				.setContent(new Intent(this, RankActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("search").setIndicator("搜索")
				.setContent(new Intent(this, SearchActivity.class)));
		// The handler gets its TabHost before it is handed to the application, so any message it
		// receives can switch tabs.
		handler.tabHost = tabHost;
		((MyApplication) getApplication()).setHandler(handler);
		findViewById(R.id.main_shelf).setOnClickListener(this);
		findViewById(R.id.main_person).setOnClickListener(this);
		findViewById(R.id.main_ring).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_shelf:
			startActivity(new Intent(this, BookCityActivity.class));
			break;
		case R.id.main_person:
			startActivity(new Intent(this, PersonInfoActivity.class));
			break;
		case R.id.main_ring:
			startActivity(new Intent(this, MpActivity.class));
			break;
		}
	}

	/**
	 * Messages from the tabs' screens: 24 shows the rank tab, 51 the search tab.
	 */
	public static class MyHandler extends Handler {
		/**
		 * Set once, in MainActivity.onCreate.
		 */
		TabHost tabHost;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Indexes follow the addTab order in onCreate. Any other what value is ignored.
			case 24:
				tabHost.setCurrentTab(1);
				break;
			case 51:
				tabHost.setCurrentTab(2);
				break;
			}
		}
	}
}
