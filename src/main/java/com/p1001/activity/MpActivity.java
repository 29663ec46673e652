/*
 * Shows a paged list of music entries for one fixed chart, fetched through the music query
 * interface. initview binds the views and starts MyMpThread, which fetches page 1 into the shared
 * lists, records success or network error in mpContent and messages handler. On the main thread,
 * handler shows or hides the error view, builds the adapter and installs pull-to-refresh and
 * load-more listeners. Each listener fetches on its own thread, then posts the adapter update back
 * through mHandler. pageNo, list, musicInfolist and musicListRsp are shared and reassigned by
 * these background threads.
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

import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.p1001.R;
import com.p1001.adapter.MpAdapter;
import com.p1001.common.Model;
import com.p1001.util.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MpActivity extends Base2Activity {

	private MpAdapter adapter;
	private XListView resultlv;
	private int start = 0;
	/**
	 * list holds every page shown so far; musicInfolist holds only the most recently fetched page.
	 */
	private List<MusicInfo> list=new ArrayList<MusicInfo>();
	private List<MusicInfo> musicInfolist=new ArrayList<MusicInfo>();
	/**
	 * pageNo is 1-based: refresh resets it to 1 and each load-more pre-increments it, so the first
	 * load-more asks for page 2 with 10 items per page.
	 */
	private int pageNo=1,pageSize=10;
	private MusicListRsp musicListRsp;
	/**
	 * Assigned in handleMessage on the main thread; the refresh and load-more threads use it to
	 * post results back there.
	 */
	private Handler mHandler;
	private View net,process;
	private TextView notfindtv;
	private TextView titlename;
	private LinearLayout titlelin;
	ImageView animationIVV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_vipbook);
		initview();
		
	}
	/**
	 * Ends both the refresh and the load-more indicators, then stamps the current time as the
	 * last-refresh label.
	 */
	private void onLoad() {
		resultlv.stopRefresh();
		resultlv.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
        resultlv.setRefreshTime(formatter.format(new Date(System.currentTimeMillis())));
	}
	/**
	 * Also called again by onAgain, so each call rebinds the views and starts another first-page
	 * fetch.
	 */
	public void initview(){
		net=findViewById(R.id.vipbook_net);
		getIntent().getStringExtra("keywords");
		process=findViewById(R.id.vipbook_process);
		titlename=(TextView) findViewById(R.id.title_name);
		titlelin=(LinearLayout) findViewById(R.id.title_lin);
		resultlv=(XListView) findViewById(R.id.vipbook_list_lv);
		resultlv.setPullLoadEnable(true);
		notfindtv=(TextView) findViewById(R.id.vipbook_notfind);
		animationIVV=(ImageView) findViewById(R.id.net_img);
		titlename.setText("铃音");
		titlelin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MyMpThread thread=new MyMpThread();
		thread.start();
	}
	
	public class MyMpThread extends Thread{
		@Override
		public void run() {
			// Runs off the main thread and fetches whatever pageNo holds, which is 1 unless a
			// load-more has advanced it.
			musicListRsp=MusicQueryInterface.getMusicsByChartId(MpActivity.this,"100000001", pageNo, pageSize);
			// No response or no page: the handler's check shows the network-error view.
			if (musicListRsp!=null&&musicListRsp.getMusics()!=null) {
				musicInfolist=musicListRsp.getMusics();
				list.addAll(musicInfolist);
				// null makes check hide the network-error view.
				mpContent=null;
			} else {
				mpContent=Model.NET_ERROR;
			}
			// The handler ignores msg.what, so any message runs its whole setup.
			handler.sendEmptyMessage(40);
		}
	}
	/**
	 * Either null or Model.NET_ERROR; it is written by the fetch thread before it sends the
	 * message.
	 */
	private String mpContent;
	/**
	 * On every message, it rebuilds the adapter from the current lists and reinstalls the
	 * listeners. Any exception is printed and swallowed, leaving the views as they were.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				check(mpContent);
				process.setVisibility(View.GONE);
				adapter=new MpAdapter(list,musicInfolist,MpActivity.this);
				resultlv.setAdapter(adapter);
				resultlv.setXListViewListener(new XListView.IXListViewListener() {
					
					@Override
					public void onRefresh() {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Refresh starts over, with fresh lists and page 1, so earlier
								// pages are dropped.
								musicInfolist=new ArrayList<MusicInfo>();
								list=new ArrayList<MusicInfo>();
								pageNo=1;
								musicListRsp=MusicQueryInterface.getMusicsByChartId(MpActivity.this,"100000001",pageNo, pageSize);
								if (musicListRsp!=null&&musicListRsp.getMusics()!=null) {
									musicInfolist=musicListRsp.getMusics();
									list.addAll(musicInfolist);
								}
								// The adapter is updated on the main thread once the page has
								// come.
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										adapter.updateData(list,musicInfolist);
										adapter.notifyDataSetChanged();
										onLoad();
									}
								});
							}
						}).start();
					}
					
					@Override
					public void onLoadMore() {
						new Thread(new Runnable() {
							@Override
							public void run() {
								musicInfolist=new ArrayList<MusicInfo>();
								// pageNo stays advanced even if this page comes back null or
								// empty; for example, if page 3 fails, the next load-more asks for
								// page 4.
								musicListRsp=MusicQueryInterface.getMusicsByChartId(MpActivity.this,"100000001", ++pageNo, pageSize);
								if (musicListRsp!=null&&musicListRsp.getMusics()!=null&&musicListRsp.getMusics().size()>0) {
									musicInfolist=musicListRsp.getMusics();
									// A copy grows, so the adapter's list changes only on the
									// main thread.
									list=new ArrayList<MusicInfo>(list);
									list.addAll(musicInfolist);
								}
								System.out.println("musicInfolist==="+musicInfolist.size());
								System.out.println("listsize==="+list.size());
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										System.out.println("pageNo===="+">>>"+pageNo);
										// After load-more, both arguments are the full list,
										// whereas refresh passes the last page as the second.
										adapter.updateData(list,list);
										adapter.notifyDataSetChanged();
										onLoad();
									}
								});
							}
						}).start();
					}
				});
				// Created here because handleMessage runs on the main thread, so posts through it
				// run there too.
				mHandler = new Handler();						
				notfindtv.setVisibility(View.GONE);
				resultlv.setVisibility(View.VISIBLE);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * Shows the network-error view only when content equals Model.NET_ERROR; null or any other
	 * value hides it.
	 */
	public void check(String content){
		if(Model.NET_ERROR.equals(content)){
			net.setVisibility(View.VISIBLE);
		}else{
			net.setVisibility(View.GONE);
		}
	}
	/**
	 * Retries by rerunning initview, which starts a new fetch. It stops the animation before
	 * starting it again because start alone does not restart a running AnimationDrawable.
	 */
	public void onAgain(View v){
		initview();
		AnimationDrawable animationDrawable = (AnimationDrawable)animationIVV.getDrawable(); 
		if (animationDrawable.isRunning()) { 
			animationDrawable.stop(); 
			animationDrawable.start();
		} else {  
			animationDrawable.start(); 
		}
	}
}
