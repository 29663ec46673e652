/*
 * Shows one topic page: a banner image, an optional intro text and two book lists, all from one
 * background request keyed by the id in the launching Intent. loadvpContent stores the raw reply
 * in vpContent and sends message 100. The handler, on the main thread, toggles the network-error
 * view and then fills the banner, the intro and both lists. It hides a list's container when that
 * array is absent. The banner frame is sized from the screen width, and a button opens the history
 * screen.
 */
package com.p1001.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p1001.R;
import com.p1001.adapter.BookListVPAdapter;
import com.p1001.common.Model;
import com.p1001.util.ApplicationUtil;
import com.p1001.util.CommonUtil;
import com.p1001.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VPBookActivity extends Base2Activity{

	private View net;
	private TextView titlename,vpContentTV;
	private LinearLayout back;
	ImageView animationIVV;
	private String vpContent;
	/**
	 * Topic key taken from the Intent extra and passed into the request parameters.
	 */
	private String id;
	private ListView listView,listView2;
	/**
	 * Shared loader instance; it shows the banner with the options built in initView.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageView img;
	private LinearLayout lin1,lin2;
	private Button mHistoryBtn;
	private View process;
	/**
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_vpbook);
		// id 须在 initView 启动加载线程之前取得
		id = getIntent().getStringExtra("id");
		initView();
	}

	public void initView(){
		this.net = this.findViewById(R.id.vpbook_net);
		this.titlename = (TextView)this.findViewById(R.id.title_name);
		this.back = (LinearLayout)this.findViewById(R.id.title_lin);
		FrameLayout lin = (FrameLayout)this.findViewById(R.id.vpbook_img_id);
		int mWidthPixels = ApplicationUtil.getScreenWidth(this);
		// The banner height is 0.4 of the width: on a 1080-pixel-wide screen the frame is 1080 by
		// 432.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidthPixels, (int) (0.4F * mWidthPixels));
        lin.setLayoutParams(layoutParams);
		img = (ImageView)this.findViewById(R.id.vpbook_img);
		img.setFocusable(true);//让图片获取焦点
		img.setFocusableInTouchMode(true);
		img.requestFocus();
		vpContentTV = (TextView)this.findViewById(R.id.vpbook_content);
		lin1 = (LinearLayout)this.findViewById(R.id.vpbook_lin1);
		lin2 = (LinearLayout)this.findViewById(R.id.vpbook_lin2);
		listView = (ListView)this.findViewById(R.id.vpbook_qianli);
		listView2 = (ListView)this.findViewById(R.id.vpbook_recommend);
		process = this.findViewById(R.id.vpbook_qianli_process);
		mHistoryBtn = (Button)this.findViewById(R.id.vpbook_findhistory);
		// One placeholder shows while loading or for an empty URL and another on failure; RGB_565
		// uses two bytes per pixel instead of four, halving bitmap memory.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.imgloader_book_1)
		.showImageForEmptyUri(R.drawable.imgloader_book_1)
		.showImageOnFail(R.drawable.imgloader_book_2)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// 头部的title处理
		titlename.setText("专题");
		this.back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				finish();			
			}
		});
		
		mHistoryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VPBookActivity.this, VPHistoryActivity.class);
				startActivity(intent);
			}
		});
		
		animationIVV = (ImageView)this.findViewById(R.id.net_img);
		// The request is sent only after all views the handler fills are bound.
		load();
	}
	
	/**
	 * 
	 * 方法描述:(load 加载)
	 */
	public void load(){
		// Single entry point shared by initView and the retry button.
		loadvpContent();
	}
	
	/**
	 * 说明:用于判断网络状况
	 * 参数:String	str	从控制层返回的数据
	 */
	public void check(String str){
		// Only Model's network-error marker shows the retry view; any other reply hides it.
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
		// Repeats the whole page request; the handler redraws every section from the new reply.
		load();
		AnimationDrawable animationDrawable = (AnimationDrawable) animationIVV.getDrawable(); 
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
			animationDrawable.start();
		} else {
			animationDrawable.start();
		}
	}
	
	/**
	 * Runs on the main thread and fills the page from vpContent once the loader thread has stored
	 * it.
	 */
	private Handler handler = new Handler(){
		
        public void handleMessage(Message msg) {
            switch (msg.what) {
			case 100:
				try {
					check(vpContent);
					// A reply that is not valid JSON throws here, the catch only prints it, and
					// the progress view stays shown.
					JSONObject jsonObject = new JSONObject(vpContent);
					process.setVisibility(View.GONE);
					// optString gives an empty string when them_img is missing, and the loader
					// then shows the empty-URI placeholder.
					String imgurl = jsonObject.optString("them_img");
					imageLoader.displayImage(imgurl, img, options);
					String theminfo = jsonObject.optString("them_intro");
					// Covers both a missing key and an empty value, since optString returns an
					// empty string for a missing key.
					if(TextUtils.isEmpty(theminfo)){
						vpContentTV.setVisibility(View.GONE);
					}else{
						vpContentTV.setText(theminfo);
					}
					
					JSONArray vpListArray = jsonObject.optJSONArray("them_books");
					// optJSONArray returns null when the key is absent or not an array, and then
					// the whole first section is hidden.
					if(vpListArray != null){
						BookListVPAdapter adapter = new BookListVPAdapter(vpListArray, VPBookActivity.this);
						listView.setAdapter(adapter);
						Utility.setListViewHeightBasedOnChildren(listView);
					}else{
						lin1.setVisibility(View.GONE);
					}
					// Same rule for the second list: a missing them_lists hides lin2 instead of
					// showing an empty list.
					JSONArray vpAboutArray = jsonObject.optJSONArray("them_lists");
					if(vpAboutArray != null){
						BookListVPAdapter adapter = new BookListVPAdapter(vpAboutArray, VPBookActivity.this);
						listView2.setAdapter(adapter);
						Utility.setListViewHeightBasedOnChildren(listView2);
					}else{
						lin2.setVisibility(View.GONE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
            };
        }; 
	
	/**
	 * 说明:请求每日专题主页
	 */
	public void loadvpContent() {
		new Thread(){
			public void run() {
				// Writes the reply to the field before sending 100, so the handler reads the
				// finished string.
				vpContent = Model.getThemReader(CommonUtil.GetEveryThemDetailParams(id));
				handler.sendEmptyMessage(100);
			};
		}.start();
	}
	
}
