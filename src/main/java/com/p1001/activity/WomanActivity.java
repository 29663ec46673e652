/*
 * Shows the women's channel screen with four sections of book lists, and each section is filled
 * from its own server request. Each load method fetches on a new background thread, stores the raw
 * response string in a field, then posts a numbered message. The handler runs on the main thread:
 * it reads that field, toggles the network-error view, parses the string as a JSON array and
 * attaches adapters. Category buttons open BookListActivity with a title and cate_id extra.
 * Pull-to-refresh repeats all four loads and closes the refresh header after a fixed delay.
 */
package com.p1001.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p1001.R;
import com.p1001.adapter.BookListAdapter;
import com.p1001.adapter.BookListTopAdapter;
import com.p1001.adapter.CommendAdapter;
import com.p1001.adapter.RankAdapter;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;
import com.p1001.util.RefreshableView;
import com.p1001.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own click listener and refresh listener, so onClick dispatches on view id and the
 * RefreshableView calls onRefresh.
 */
public class WomanActivity extends Base2Activity implements View.OnClickListener,RefreshableView.RefreshListener{
	private Button chuanyuebtn,gudaibtn,haomenbtn,quanbubtn,morewhole,morerank;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ListView zhubianlv,qianlilv,quanbenlv,bidulv,quanbentoplv,qianlitoplv,bidutoplv;
	private View zhubianloading,qianliloading,quanbenloading,biduloading,net;
	/**
	 * Raw response strings written by the loader threads and read by the handler after the
	 * matching message; each holds only the latest response for its section.
	 */
	private String womanzhubianContent,womanqianliContent,womanwholeContent,womanmustContent;
	private  LinearLayout titlelin;
	private TextView titlename;
	private RefreshableView mRefreshableView;
	ImageView animationIVV;
	private MyApplication application =null;
	private MainActivity.MyHandler mainHandler=null;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.act_woman);
			initheader();
			initview();
		}
		
		public void initheader(){
			net=findViewById(R.id.woman_net);
			mRefreshableView = (RefreshableView)findViewById(R.id.refresh_root);
			// Registers this activity so that pulling down calls onRefresh.
			mRefreshableView.setRefreshListener(this);
			
			
			
			titlelin=(LinearLayout)findViewById(R.id.title_lin);
			titlename=(TextView)findViewById(R.id.title_name);
			titlelin.setOnClickListener(this);
			titlename.setText("女生频道");
		}
		
		/**
		 * Starts all four requests together on separate threads, so the sections can fill in any
		 * order.
		 */
		public void load(){
			loadingWomanZhubian();
			loadingWomanQianli();
			loadingWomanWhole();
			loadingWomanmust();
		}
		
		public void initview(){
			zhubianlv=(ListView)findViewById(R.id.woman_zhubian_recommend);
			zhubianloading=findViewById(R.id.woman_zhubian_recommend_process);
			
			qianlilv=(ListView)findViewById(R.id.woman_newbook);
			qianliloading=findViewById(R.id.woman_newbook_process);
			qianlitoplv=(ListView)findViewById(R.id.woman_newbook_top);
			
			quanbenlv=(ListView)findViewById(R.id.woman_whole);
			quanbenloading=findViewById(R.id.woman_whole_process);
			quanbentoplv=(ListView)findViewById(R.id.woman_whole_top);
			
			
			bidulv=(ListView)findViewById(R.id.woman_haveto);
			biduloading=findViewById(R.id.woman_haveto_process);
			bidutoplv=(ListView)findViewById(R.id.woman_haveto_top);
			
			chuanyuebtn=(Button)findViewById(R.id.to_chuanyue);
			// Making the first category button focusable in touch mode and requesting focus gives
			// it the initial focus when the screen opens.
			chuanyuebtn.setFocusable(true);
			chuanyuebtn.setFocusableInTouchMode(true);
			chuanyuebtn.requestFocus();
			gudaibtn=(Button)findViewById(R.id.to_gudai);
			haomenbtn=(Button)findViewById(R.id.to_haomen);
			quanbubtn=(Button)findViewById(R.id.to_woman_quanbu);
			morewhole=(Button)findViewById(R.id.woman_morewhole);
			morerank=(Button)findViewById(R.id.woman_morerank);
			animationIVV=(ImageView)findViewById(R.id.net_img);
			
			
			chuanyuebtn.setOnClickListener(this);
			gudaibtn.setOnClickListener(this);
			haomenbtn.setOnClickListener(this);
			quanbubtn.setOnClickListener(this);
			morewhole.setOnClickListener(this);
			morerank.setOnClickListener(this);
			
			// Loading starts only after every view is looked up, because the handler cases write
			// to these views once a response arrives.
			load();
		}
		
		/**
		 * Shows the network-error view when the response equals Model.NET_ERROR and hides it
		 * otherwise, so the section that reports last decides whether the view is visible.
		 */
		public void check(String womanContent){
			if(Model.NET_ERROR.equals(womanContent)){
				net.setVisibility(View.VISIBLE);
			}
			else{
				net.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Retries all four loads and restarts the frame animation of net_img; that image's
		 * drawable must be an AnimationDrawable or the cast throws.
		 */
		public void onAgain(View view){
			load();
			AnimationDrawable frameAnimation = (AnimationDrawable) animationIVV.getDrawable();
			if (frameAnimation.isRunning())  
	        {  
	            // Stopping before starting restarts a running animation, since start alone has no
	            // effect on an AnimationDrawable that is already running.
	            frameAnimation.stop();  
	            frameAnimation.start();  
	  
	        }  
	        else  
	        {  
	            frameAnimation.start();  
	        }  
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_lin:
				finish();
				break;
			case R.id.to_chuanyue:
				Intent chuanyueIntent=new Intent(this,BookListActivity.class);
				chuanyueIntent.putExtra("title", "穿越时空");
				chuanyueIntent.putExtra("cate_id", "12");
				startActivity(chuanyueIntent);
				break;
			case R.id.to_gudai:
				Intent gudaiIntent=new Intent(this,BookListActivity.class);
				gudaiIntent.putExtra("title", "古典架空");
				gudaiIntent.putExtra("cate_id", "4");
				startActivity(gudaiIntent);
				break;
			case R.id.to_haomen:
				Intent haomenIntent=new Intent(this,BookListActivity.class);
				haomenIntent.putExtra("title", "豪门总裁");
				haomenIntent.putExtra("cate_id", "12");
				startActivity(haomenIntent);
				break;
			case R.id.to_woman_quanbu:
				//去除activity
				finish();
				// The screen is finished first, then message 51 goes to the handler held by
				// MyApplication; getHandler must return a non-null handler or this line throws.
				application = (MyApplication)getApplication();
			 	mainHandler = application.getHandler();
				mainHandler.sendEmptyMessage(51);
				break;
			case R.id.woman_morewhole:
				Intent morewholeIntent=new Intent(this,WomanWholeActivity.class);
				startActivity(morewholeIntent);
				break;
			case R.id.woman_morerank:
				Intent morewrankIntent=new Intent(this,ManRankActivity.class);
				morewrankIntent.putExtra("towhere", "womanrank");
				startActivity(morewrankIntent);
				break;
			
			}
			
		}
		
		
		//加载主编推荐
		public void loadingWomanZhubian(){
			new Thread(){

				@Override
				public void run() {
					// Runs off the main thread; the result is passed through the field, and the
					// message only tells the handler which field to read.
					womanzhubianContent=Model.getRecommend(CommonUtil.GetCommendParams(243));
					handler.sendEmptyMessage(11);
				}
				
			}.start();
		}
		
				
		//加载新添书籍
		public void loadingWomanQianli(){
			new Thread(){

				@Override
				public void run() {
					womanqianliContent=Model.getRecommend(CommonUtil.GetCommendParams(244));
					handler.sendEmptyMessage(12);
				}
				
			}.start();
		}
		
		//加载全本热卖
		public void loadingWomanWhole(){
			new Thread(){

				@Override
				public void run() {
					womanwholeContent=Model.getRecommend(CommonUtil.GetCommendParams(245));
					handler.sendEmptyMessage(13);
				}
				
			}.start();
		}
		
		//加载排行榜
		public void loadingWomanmust(){
			new Thread(){

				@Override
				public void run() {
					// Uses the ranking request rather than the recommend request, and its result
					// feeds the must-read section under message 19.
					womanmustContent=Model.getRanking(CommonUtil.GetRankParams("clickBangGirl"));
					handler.sendEmptyMessage(19);
				}
				
			}.start();
		}
		

		
		//接收器
		private Handler handler=new Handler(){
			// The handler is created during construction with no Looper argument, so these
			// messages are handled on the main thread, where views may be changed.
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 11:
					//加载推荐位置1
					try {
						check(womanzhubianContent);				
						// If parsing throws, the exception is only printed: the loading view stays
						// visible and the list keeps its previous adapter.
						JSONArray woman=new JSONArray(womanzhubianContent);
						zhubianloading.setVisibility(View.GONE);
						BookListAdapter womanadapter=new BookListAdapter(woman,WomanActivity.this);
						zhubianlv.setAdapter(womanadapter);
						// Called after the adapter is set, so the height is based on the new
						// adapter's rows.
						Utility.setListViewHeightBasedOnChildren(zhubianlv);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 12:
					//加载新添书籍
					try {
						check(womanqianliContent);
						JSONArray woman2=new JSONArray(womanqianliContent);
						qianliloading.setVisibility(View.GONE);
						// The same parsed array feeds both the top list and the lower list of this
						// section.
						BookListTopAdapter womanadapter=new BookListTopAdapter(woman2,WomanActivity.this);
						qianlitoplv.setAdapter(womanadapter);
						CommendAdapter womanadapter2=new CommendAdapter(woman2,WomanActivity.this,1);
						qianlilv.setAdapter(womanadapter2);
						Utility.setListViewHeightBasedOnChildren(qianlilv);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 13:
					//加载全本热卖
					try {
						check(womanwholeContent);
						JSONArray woman3=new JSONArray(womanwholeContent);
						quanbenloading.setVisibility(View.GONE);
						BookListTopAdapter womanadapter=new BookListTopAdapter(woman3,WomanActivity.this);
						quanbentoplv.setAdapter(womanadapter);
						CommendAdapter womanadapter2=new CommendAdapter(woman3,WomanActivity.this,1);
						quanbenlv.setAdapter(womanadapter2);
						Utility.setListViewHeightBasedOnChildren(quanbenlv);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 19:
					//加载排行榜
					try {
						check(womanmustContent);
						JSONArray woman4=new JSONArray(womanmustContent);
						biduloading.setVisibility(View.GONE);
						BookListTopAdapter womanadapter=new BookListTopAdapter(woman4,WomanActivity.this);
						bidutoplv.setAdapter(womanadapter);
						RankAdapter womanadapter2=new RankAdapter(woman4,WomanActivity.this);
						bidulv.setAdapter(womanadapter2);
						Utility.setListViewHeightBasedOnChildren(bidulv);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 300:
					 // Stamps the refresh time with the pattern yyyy-MM-dd, three spaces, then
					 // HH:mm:ss, and closes the header.
					 mRefreshableView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss").format(new Date()));
					   mRefreshableView.finishRefresh();
				break;
				
				}
			}
		};

		@Override
		public void onRefresh(RefreshableView view) {
			load();
			  // The header closes 2000 ms after the pull whether or not the four loads have
			  // answered, because message 300 depends only on time.
			  handler.sendEmptyMessageDelayed(300, 2000);
		}
	
}
