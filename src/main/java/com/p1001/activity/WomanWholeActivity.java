/*
 * Shows a paged list of books built from a single whole-book search request. One background
 * request fetches the full data array. The handler then shows it ten entries at a time by copying
 * entries into list, with start marking the next index. Pull-to-refresh rebuilds the list from the
 * first entry, and load-more appends the next ten, each after a 2000 ms delay posted through
 * mHandler.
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

public class WomanWholeActivity extends Base2Activity{
	private XListView womanwholeListView;
	private View net,process;
	private LinearLayout titlelin;
	private TextView titlename;
	private String womanwholeContent;
	
	/**
	 * Rows shown by the adapter; getItems adds to it, and only the refresh callback clears it.
	 */
	private List<JSONObject> list=new ArrayList<JSONObject>();
    /**
     * Index in the data array of the next entry that getItems will add.
     */
    private int start=0;
    private Handler mHandler;
    ImageView animationIVV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.act_manwhole_list);
	initheader();
	womanwholeListView = (XListView) findViewById(R.id.detail_list);
	// Enables the load-more footer, whose callback pages through the stored array instead of
	// fetching again.
	womanwholeListView.setPullLoadEnable(true);
	loadingWomanWhole();
	}
	public void initheader(){
		net=findViewById(R.id.detail_list_net);
		process=findViewById(R.id.detail_list_process);
		titlelin=(LinearLayout)findViewById(R.id.title_lin);
		titlename=(TextView)findViewById(R.id.title_name);
		animationIVV=(ImageView)findViewById(R.id.net_img);
		titlelin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		titlename.setText("女生全本");
	}
	
	public void check(String womanContent){
		if(Model.NET_ERROR.equals(womanContent)){
			net.setVisibility(View.VISIBLE);
		}
		else{
			net.setVisibility(View.GONE);
		}
	}
	
	public void onAgain(View view){
		loadingWomanWhole();
		AnimationDrawable frameAnimation = (AnimationDrawable) animationIVV.getDrawable();
		if (frameAnimation.isRunning())  
        {  
            frameAnimation.stop();  
            frameAnimation.start();  
  
        }  
        else  
        {  
            frameAnimation.start();  
        }  
	}

	public void loadingWomanWhole() {
		 new  Thread(){

			@Override
			public void run() {
				// The response string is read by the handler once message 13 arrives.
				womanwholeContent=Model.getSearchInfo(CommonUtil.GetWholeBook("girl"));
				handler.sendEmptyMessage(13);
			}
			 
		 }.start();
	}

    private Handler handler = new Handler() {
           @Override
           public void handleMessage(Message msg) {
         	switch (msg.what) {    
     		case 13:
     			try {
     				check(womanwholeContent);
     				JSONObject jsonObject=new JSONObject(womanwholeContent);
     				process.setVisibility(View.GONE);
     				// Only a response whose error_code is 2000 builds an adapter; any other code
     				// leaves the progress view hidden and sets no adapter.
     				if(jsonObject.optString("error_code").equals("2000")){
     					final JSONArray array=jsonObject.optJSONArray("data");
     					// A later successful load, such as one started by onAgain, appends to list
     					// from the current start, because neither is reset here.
     					getItems(array);
     					final  BookListmoreAdapter adapter= new BookListmoreAdapter(list,array,WomanWholeActivity.this);
     					womanwholeListView.setAdapter(adapter);
     					womanwholeListView.setXListViewListener(new XListView.IXListViewListener() {

     						@Override
     						public void onRefresh() {
     							// mHandler is assigned at the end of this block, before any of
     							// these callbacks can run on the main thread.
     							mHandler.postDelayed(new Runnable() {
     								@Override
     								public void run() {
     									// The list is rebuilt from the first item.
     									start=0;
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
     									// Once start reaches the array length, getItems adds
     									// nothing and only the footer is stopped. Example: with 25
     									// entries, the list shows 10, then 20, then 25 after two
     									// load-more calls.
     									getItems(array);
     									adapter.notifyDataSetChanged();
     									onLoad();
     								}
     							}, 2000);

     						}
     					});

     					mHandler = new Handler();
     				}
     				
     			} catch (JSONException e) {
     				e.printStackTrace();
     			}
     			break;
     		}
           }
    };
	
	// 从当前位置起取10条加入列表
	private void getItems(JSONArray array) {
			// Adds up to ten entries, stopping at the end of the array. Example: start 0 adds
			// items 0 to 9 and leaves start at 10.
			for (int i = 0 ; i!=10 && start<array.length(); i++) {
				list.add(array.optJSONObject(start++));
			}

		}
	// 停止刷新或加载更多
			private void onLoad() {
				womanwholeListView.stopRefresh();
				womanwholeListView.stopLoadMore();
				// The pattern puts three spaces between the date and the time, matching the main
				// channel screen.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");     
				womanwholeListView.setRefreshTime(formatter.format(new Date(System.currentTimeMillis())));
			}
}
