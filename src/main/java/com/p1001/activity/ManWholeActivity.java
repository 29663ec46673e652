/*
 * Fetches the "boy" whole-book list on a background thread and shows it in an XListView ten
 * entries at a time, with pull-to-refresh and load-more. The fetch thread stores the response and
 * posts message 10. MyHandler parses it and, on error_code "2000", pages the data array into list
 * and installs the adapter and the pull listener. The refresh and load-more callbacks share start
 * and list with getItems. They run after a 2-second delay on mHandler and then end the pull
 * indicators through onLoad. Both handlers are created on the main thread, so the shared state is
 * changed only there.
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

public class ManWholeActivity extends Base2Activity
{
	private Handler handler;

	private View process;

	private XListView manwholeListView;
	private String manwholeContent;

	private LinearLayout titlelin;
	private TextView titlename;
	private View net;
	
	ImageView animationIVV;

	/**
	 * Assigned only after a successful load; the pull callbacks post their delayed work on it.
	 */
	private Handler mHandler;

	/**
	 * Index of the next array entry to page in; getItems advances it, and a refresh resets it.
	 */
	private int start = 0;

	/**
	 * The entries the adapter shows; each getItems call adds up to 10.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_manwhole_list);
		handler = new MyHandler();

		initheader();
		manwholeListView = (XListView) findViewById(R.id.detail_list);
		// Turns on the load-more footer that triggers onLoadMore.
		manwholeListView.setPullLoadEnable(true);
		loadingManWhole();
	}

	public void initheader()
	{
		net = ManWholeActivity.this
				.findViewById(R.id.detail_list_net);
		process = findViewById(R.id.detail_list_process);

		titlelin = (LinearLayout) findViewById(R.id.title_lin);
		titlename = (TextView) findViewById(R.id.title_name);
		titlelin.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				finish();
			}
		});
		titlename.setText("男生全本");
		
		animationIVV = (ImageView) this.findViewById(R.id.net_img);
	}
	
	public void check(String str)
	{
		if (Model.NET_ERROR.equals(str))
			net.setVisibility(View.VISIBLE);
		else
			net.setVisibility(View.GONE);
	}
	
	public void onAgain(View view)
	{
		loadingManWhole();
		AnimationDrawable animationDrawable = (AnimationDrawable)  animationIVV.getDrawable();
		if(animationDrawable.isRunning())
		{
			animationDrawable.stop();
			animationDrawable.start();
		}else
			animationDrawable.start();
	}

	/**
	 * Appends up to 10 entries from start, stopping at the end of the array, and advances start
	 * past them. For example, start 0 adds items 0 to 9 and leaves start at 10.
	 */
	private void getItems(JSONArray datas)
	{
		for (int i = 0; i != 10 && start < datas.length(); i++)
		{
			list.add(datas.optJSONObject(start++));
		}
	}

	/**
	 * Ends both the refresh and load-more states and shows the current time as the last refresh
	 * time.
	 */
	private void onLoad()
	{
		manwholeListView.stopRefresh();
		manwholeListView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd   HH:mm:ss");
		manwholeListView.setRefreshTime(formatter.format(new Date(System
				.currentTimeMillis())));
	}

	public void loadingManWhole()
	{
		new Thread()
		{
			public void run()
			{
				// Stores the raw response; the message is sent afterwards, so the handler reads
				// this value.
				manwholeContent = Model.getSearchInfo(CommonUtil
						.GetWholeBook("boy"));
				handler.sendEmptyMessage(10);
			}
		}.start();
	}

	class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 10:
				{
					JSONObject jsonObject;
					try
					{
						check(manwholeContent);
						jsonObject = new JSONObject(manwholeContent);
						// The spinner hides as soon as the response parses as an object, even when
						// error_code is not "2000".
						process.setVisibility(View.GONE);
						String error_code = jsonObject.optString("error_code");

						// Any other code leaves no adapter set, so the list stays empty.
						if (error_code.equals("2000"))
						{
							final JSONArray datas = jsonObject.optJSONArray("data");
							getItems(datas);
							// The adapter gets both the paged list and the full array.
							final BookListmoreAdapter adapter = new BookListmoreAdapter(list,datas,ManWholeActivity.this);
							manwholeListView.setAdapter(adapter);
							manwholeListView.setXListViewListener(new XListView.IXListViewListener()
							{
								public void onRefresh()
								{
									mHandler.postDelayed(new Runnable()
									{
										public void run()
										{
											// Each refresh begins again at the first item.
											start = 0;
											list.clear();
											getItems(datas);
											adapter.notifyDataSetChanged();
											onLoad();
										}
									}, 2000);
								}

								public void onLoadMore()
								{
									mHandler.postDelayed(new Runnable()
									{
										public void run()
										{
											// Appends the next page. With 23 entries, successive
											// calls add 0–9, 10–19 and 20–22, and after that
											// nothing.
											getItems(datas);
											adapter.notifyDataSetChanged();
											onLoad();
										}
									}, 2000);
								}
							});
							// Created before this message handler returns, so it exists before any
							// pull gesture can call the listener.
							mHandler = new Handler();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}

}
