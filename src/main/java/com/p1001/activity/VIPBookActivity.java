/*
 * Shows a pull-to-refresh list of books for the monthly channel, fetched on a background thread
 * and drawn on the main thread. loadvipbook stores the raw reply in vipbookContent and sends
 * MSG_VIPBOOK. The handler then toggles the network-error view, reads error_code, and on 2000
 * builds the adapter over the shared list and wires the refresh and load-more callbacks. Paging
 * never asks the server again: getItems copies up to ten more entries from the already downloaded
 * array, advancing the shared start index, and refresh resets start to zero.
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

public class VIPBookActivity extends Base2Activity{

	private View net;
	private TextView titlename;
	private LinearLayout back;
	ImageView animationIVV;
	private String vipbookContent;
	/**
	 * Code the loader thread sends so handleMessage knows vipbookContent has been written.
	 */
	private final int MSG_VIPBOOK = 1;
	private XListView listView;
	private Handler mHandler;
	/**
	 * Index of the next array entry getItems will copy; shared by the first load, refresh and
	 * load-more.
	 */
	private int start = 0;
	/**
	 * Entries currently shown; the adapter holds this same list, so changes show after
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private View process;
			
	/**
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_vipbook);
		findView();
	}
	
	
	/**
	 * 
	 * 说明:根据id找到对应的view，并添加相关事件
	 */
	public void findView(){
		this.net = this.findViewById(R.id.vipbook_net);
		this.titlename = (TextView)this.findViewById(R.id.title_name);
		this.back = (LinearLayout)this.findViewById(R.id.title_lin);
		this.listView = (XListView)this.findViewById(R.id.vipbook_list_lv);
		animationIVV = (ImageView)this.findViewById(R.id.net_img);
		// Enables the footer whose pull calls onLoadMore.
		this.listView.setPullLoadEnable(true);
		process = this.findViewById(R.id.vipbook_process);
		// 头部的title处理
		titlename.setText("包月频道");
		this.back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				finish();			
			}
		});
		
		// The request starts here, so every view the handler touches must already be bound above.
		loadvipbook();
	}
	
	/**
	 * 说明:用于判断网络状况
	 * 参数:String	str	从控制层返回的数据
	 */
	public void check(String str){
		// Only Model's network-error marker shows the retry view; any other reply hides it,
		// including server error codes.
		if(Model.NET_ERROR.equals(str)){
			net.setVisibility(View.VISIBLE);
			return;
		}else{
			net.setVisibility(View.GONE);
			return;
		}
	}
	
	/**
	 * 说明:点击再试一次，响应事件
	 * 参数:View v	要触发事件的view
	 */
	public void onAgain(View v){
		// Retry reruns the same request, and the handler hides the error view again if the new
		// reply is not NET_ERROR.
		loadvipbook();
		AnimationDrawable animationDrawable = (AnimationDrawable) animationIVV.getDrawable(); 
		// Stopping first makes a running animation start over from its first frame on each tap.
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
			animationDrawable.start();
		} else {
			animationDrawable.start();
		}
	}
	
	
	
	/**
	 * Runs on the main thread, where views may be changed, after the loader thread has stored its
	 * reply.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VIPBOOK:
				try {
					check(vipbookContent);
					// A reply that is not valid JSON throws here, the catch only prints it, and
					// the progress view stays shown.
					JSONObject jsonObject = new JSONObject(vipbookContent);
					String errorCode = jsonObject.optString("error_code");
					process.setVisibility(View.GONE);
					if(errorCode.equals("2001")){
						Toast.makeText(VIPBookActivity.this, "签名验证错误", Toast.LENGTH_SHORT).show();
					}else if(errorCode.equals("2002")){
						Toast.makeText(VIPBookActivity.this, "未找到要搜索的书", Toast.LENGTH_SHORT).show();
					}else if(errorCode.equals("2000")){
						// Parses the stored reply again to take the data array; every later page
						// is cut from this one array.
						final JSONArray array = new JSONObject(vipbookContent).optJSONArray("data");
						// Fills the first page: with 25 entries, start goes from 0 to 10 and list
						// holds entries 0 to 9.
						getItems(array);
						final BookListmoreAdapter adapter = new BookListmoreAdapter(list, array, VIPBookActivity.this);
						listView.setAdapter(adapter);
						listView.setXListViewListener(new XListView.IXListViewListener() {
							
							@Override
							public void onRefresh() {
								mHandler.postDelayed(new Runnable() {	
									@Override
									public void run() {
										// Refresh restarts the list at the first entry.
										start = 0;
										// Clearing before getItems leaves only the first ten
										// entries after a refresh.
										list.clear();
										getItems(array);
										adapter.notifyDataSetChanged();
										onLoad();
									}
								},2000);
							}
							
							@Override
							public void onLoadMore() {
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// Continues from start: with 25 entries, pulls take start
										// to 20 and then 25, and later pulls add nothing.
										getItems(array);
										adapter.notifyDataSetChanged();
										onLoad();
									}
								},2000);
							}
						});
						// Assigned after the listener is set; the callbacks only run on later user
						// gestures on the main thread, when it is already set.
						mHandler = new Handler();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	};
	
	/**
	 * Ends both the refresh and load-more indicators and stamps the header with the current time.
	 */
	private void onLoad() {
		listView.stopRefresh();              //停止刷新
		listView.stopLoadMore();     //停止加载更多
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss"); 
		listView.setRefreshTime(formatter.format(new Date(System.currentTimeMillis())));
	}


	private void getItems(final JSONArray array) {
		// Appends up to ten entries from start, stopping at the end of the array, and advances
		// start past them.
		for (int i=0;i!=10 && start<array.length();i++) {
			// optJSONObject gives null for an entry that is not an object, and that null is added
			// as is.
			list.add(array.optJSONObject(start++));
		}
	}


	/**
	 * 说明:获取主页的控制台返回数据
	 */
	public void loadvipbook() {
		new Thread() {

			@Override
			public void run() {
				// Runs off the main thread; the reply is written to the field before the message
				// is sent, so the handler reads the full string.
				vipbookContent = Model.getSearchInfo(CommonUtil.GetVIPBookParams("1"));
				handler.sendEmptyMessage(MSG_VIPBOOK);
			}
		}.start();
		
	}
}
