/*
 * Shows one of four book lists for a category. The viewpager_id extra, "first" to "forth", picks
 * the list and the cate_id extra picks the category. Each choice has its own loader thread, reply
 * field and message code from 36 to 39. On error_code 2000 the handler copies the data array into
 * the shared list ten entries at a time, and flashAndload wires pull-to-refresh and load-more.
 * Both callbacks wait two seconds on mHandler and only re-page the array already downloaded. Retry
 * reruns whichever loader the extra selected.
 */
package com.p1001.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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

public class VPFirstActivity extends Base2Activity {

	private View net;
	ImageView animationIVV;
	/**
	 * One reply field per tab; only the one matching vp_id is written during a visit to this
	 * screen.
	 */
	private String cateupdateContent,catemoodsContent,catefullContent,catefreeContent;
	private XListView vpListView;
	/**
	 * Keys from the Intent: cate_id goes into every request, and vp_id selects which request runs.
	 */
	private String cate_id,vp_id ;
	private Intent intent;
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
		setContentView(R.layout.book_list);
		fromdata();
	}

	public void fromdata(){
		this.net = this.findViewById(R.id.book_list_net);
		vpListView = (XListView)this.findViewById(R.id.book_list_lv);
		vpListView.setPullLoadEnable(true);
		animationIVV = (ImageView)this.findViewById(R.id.net_img);
		process=this.findViewById(R.id.book_list_process);
		intent = getIntent();
		cate_id = intent.getStringExtra("cate_id");
		vp_id = intent.getStringExtra("viewpager_id");
		// equals is called on the extra, so the Intent must carry viewpager_id; a value outside
		// the four keys starts no request and leaves the progress view shown.
		if(vp_id.equals("first")){
			loadCateUpdate();
		}else if(vp_id.equals("second")){
			loadCateMoods();
		}else if(vp_id.equals("third")){
			loadCateFull();
		}else if(vp_id.equals("forth")){
			loadCateFree();
		}
		
		
	}
	
	/**
	 * Ends both the refresh and load-more indicators and stamps the header with the current time.
	 */
	private void onLoad() {
		vpListView.stopRefresh();              //停止刷新
		vpListView.stopLoadMore();     //停止加载更多
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss"); 
		vpListView.setRefreshTime(formatter.format(new Date(System.currentTimeMillis())));
	}


	private void getItems(final JSONArray array) {
		// Appends up to ten entries from start, stopping at the end of the array, and advances
		// start past them.
		for (int i=0;i!=10 && start<array.length();i++) {
			// With 23 entries, the first call adds 0 to 9, load-more adds 10 to 19 and then 20 to
			// 22, and after that start equals the length and nothing more is added.
			list.add(array.optJSONObject(start++));
		}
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
		// Same dispatch as fromdata, so a new tab key has to be added in both places.
		if(vp_id.equals("first")){
			loadCateUpdate();
		}else if(vp_id.equals("second")){
			loadCateMoods();
		}else if(vp_id.equals("third")){
			loadCateFull();
		}else if(vp_id.equals("forth")){
			loadCateFree();
		}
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
	 * 说明:刷新数据
	 * @param list
	 * @param array
	 * @param adapter
	 */
	public void flashAndload(final List<JSONObject>list,final JSONArray array,final BookListmoreAdapter adapter){
		// The listener captures the given list, array and adapter; each successful load replaces
		// it with one bound to the new array.
		vpListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Posted on mHandler, which is set at the end of this method; the listener fires
				// only on later user gestures, after that assignment.
				mHandler.postDelayed(new Runnable() {	
					@Override
					public void run() {
						// Refresh restarts the list at the first entry.
						start = 0;
						// start was reset above, so after clearing, getItems refills only the
						// first ten entries.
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
						// Adds the next ten entries after start without another network request.
						getItems(array);
						adapter.notifyDataSetChanged();
						onLoad();
					}
				},2000);
			}
		});
		// flashAndload is only called from handleMessage, so this Handler binds to the main
		// thread's looper.
		mHandler = new Handler();
		
	}
	
	/**
	 * All four cases follow one pattern and differ only in the reply field they read; each runs on
	 * the main thread after its loader thread stores the reply.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
	
			switch (msg.what) {
			//精品更新
			case 36:
				try {
					check(cateupdateContent);
					// A reply that is not valid JSON throws here, the catch only prints it, and
					// the progress view stays shown.
					JSONObject jsonObject = new JSONObject(cateupdateContent);
					String errorCode = jsonObject.optString("error_code");
					process.setVisibility(View.GONE);
					// Only 2000 fills the list; 2001 and 2002 show a toast, and any other code
					// leaves the screen unchanged.
					if(errorCode.equals("2000")){
						final JSONArray array = new JSONObject(cateupdateContent).optJSONArray("data");
						// start is zero on the first load, so the first ten entries go into the
						// list.
						getItems(array);
						// The adapter gets both the visible list and the full array.
						final BookListmoreAdapter adapter = new BookListmoreAdapter(list, array, VPFirstActivity.this);
						vpListView.setAdapter(adapter);
						flashAndload(list, array, adapter);
					}else if(errorCode.equals("2001")){
						Toast.makeText(VPFirstActivity.this, "签名验证错误", Toast.LENGTH_SHORT).show();
					}else if(errorCode.equals("2002")){
						Toast.makeText(VPFirstActivity.this, "未找到要搜索的书", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			//书评
			case 37:
				// Same steps as case 36, reading catemoodsContent written by loadCateMoods.
				try {
					check(catemoodsContent);
					JSONObject jsonObject = new JSONObject(catemoodsContent);
					String errorCode = jsonObject.optString("error_code");
					process.setVisibility(View.GONE);
					if(errorCode.equals("2000")){
						final JSONArray array = new JSONObject(catemoodsContent).optJSONArray("data");
						getItems(array);
						final BookListmoreAdapter adapter = new BookListmoreAdapter(list, array, VPFirstActivity.this);
						vpListView.setAdapter(adapter);
						flashAndload(list, array, adapter);
					}else if(errorCode.equals("2001")){
						Toast.makeText(VPFirstActivity.this, "签名验证错误", Toast.LENGTH_SHORT).show();
					}else if(errorCode.equals("2002")){
						Toast.makeText(VPFirstActivity.this, "未找到要搜索的书", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			//全本
			case 38:
				// Same steps as case 36, reading catefullContent written by loadCateFull.
				try {
					check(catefullContent);
					JSONObject jsonObject = new JSONObject(catefullContent);
					String errorCode = jsonObject.optString("error_code");
					process.setVisibility(View.GONE);
					if(errorCode.equals("2000")){
						final JSONArray array = new JSONObject(catefullContent).optJSONArray("data");
						getItems(array);
						final BookListmoreAdapter adapter = new BookListmoreAdapter(list, array, VPFirstActivity.this);
						vpListView.setAdapter(adapter);
						flashAndload(list, array, adapter);
					}else if(errorCode.equals("2001")){
						Toast.makeText(VPFirstActivity.this, "签名验证错误", Toast.LENGTH_SHORT).show();
					}else if(errorCode.equals("2002")){
						Toast.makeText(VPFirstActivity.this, "未找到要搜索的书", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			//免费
			case 39:
				// Same steps as case 36, reading catefreeContent written by loadCateFree.
				try {
					check(catefreeContent);
					JSONObject jsonObject = new JSONObject(catefreeContent);
					String errorCode = jsonObject.optString("error_code");
					process.setVisibility(View.GONE);
					if(errorCode.equals("2000")){
						final JSONArray array = new JSONObject(catefreeContent).optJSONArray("data");
						getItems(array);
						final BookListmoreAdapter adapter = new BookListmoreAdapter(list, array, VPFirstActivity.this);
						vpListView.setAdapter(adapter);
						flashAndload(list, array, adapter);
					}else if(errorCode.equals("2001")){
						Toast.makeText(VPFirstActivity.this, "签名验证错误", Toast.LENGTH_SHORT).show();
					}else if(errorCode.equals("2002")){
						Toast.makeText(VPFirstActivity.this, "未找到要搜索的书", Toast.LENGTH_SHORT).show();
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
	 * 说明:加载书库精品更新
	 */
	public void loadCateUpdate() {
		new Thread(){
			public void run() {
				// The field is written before message 36 is sent, so the matching case reads the
				// full reply.
				cateupdateContent = Model.getSearchInfo(CommonUtil.GetCateUpdateParams(cate_id));
				handler.sendEmptyMessage(36);
			};
		}.start();
	}
	/**
	 * 说明:加载书库精品书评
	 */
	public void loadCateMoods() {
		new Thread(){
			public void run() {
				// Message 37 must match the case that reads catemoodsContent.
				catemoodsContent = Model.getSearchInfo(CommonUtil.GetCateMoodsParams(cate_id));
				handler.sendEmptyMessage(37);
			};
		}.start();
	}
	/**
	 * 说明:加载书库精品全本
	 */
	public void loadCateFull() {
		new Thread(){
			public void run() {
				// Message 38 must match the case that reads catefullContent.
				catefullContent = Model.getSearchInfo(CommonUtil.GetCateFullParams(cate_id));
				handler.sendEmptyMessage(38);
			};
		}.start();
	}
	/**
	 * 说明:加载书库精品免费
	 */
	public void loadCateFree() {
		new Thread(){
			public void run() {
				// Message 39 must match the case that reads catefreeContent.
				catefreeContent = Model.getSearchInfo(CommonUtil.GetCateFreeParams(cate_id));
				handler.sendEmptyMessage(39);
			};
		}.start();
	}
}
