/*
 * Shows four ranking lists on one screen: clicks, collections, comments and sales. load() starts
 * four worker threads, and each one stores its reply in its own field and posts its own message
 * (20, 21, 22 or 16) to the main-thread handler. For each message the handler parses the reply as
 * a JSON array, hides that list's loading view, sets a RankListAdapter with the list's sort key
 * and sizes the ListView. Replies can arrive in any order. The four buttons open
 * RankDetailActivity with the reply already fetched, and the two images open ManRankActivity with
 * a "towhere" extra.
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
import android.widget.ListView;

import com.p1001.R;
import com.p1001.adapter.RankListAdapter;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;
import com.p1001.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;

public class RankActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Each field is null until its worker finishes; tapping a button before that sends null
	 * content, which RankDetailActivity skips.
	 */
	private String clickContent,storeContent,commentContent,sellContent;
	private ListView clicklv,storelv,commentlv,selllv;
	private Button clickbtn,storebtn,commentbtn,sellbtn;
	private ImageView manimg,womanimg;
	private View net;
	/**
	 * One loading view per list, each hidden on its own once its reply parses.
	 */
	private View clickloading,storeloading,commentloading,sellloading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rank_all);
		initview();
	}
	public void initview(){
		net = findViewById(R.id.rank_net);
		clicklv = (ListView)findViewById(R.id.rank_all_dianjilist);
		clickloading = findViewById(R.id.rank_all_dianjilist_process);
		storelv = (ListView)findViewById(R.id.rank_all_shoucanglist);
		storeloading = findViewById(R.id.rank_all_shoucanglist_process);
		commentlv = (ListView)findViewById(R.id.rank_all_pinglunlist);
		commentloading = findViewById(R.id.rank_all_pinglunlist_process);
		selllv = (ListView)findViewById(R.id.rank_all_selllist);
		sellloading = findViewById(R.id.rank_all_selllist_process);
		clickbtn = (Button)findViewById(R.id.rank_all_click);
		storebtn = (Button)findViewById(R.id.rank_all_store);
		commentbtn = (Button)findViewById(R.id.rank_all_comment);
		sellbtn = (Button)findViewById(R.id.rank_all_sell);
		manimg = (ImageView)findViewById(R.id.rank_all_toman);
		womanimg = (ImageView)findViewById(R.id.rank_all_towoman);
		animationIVV = (ImageView)findViewById(R.id.net_img);
		clickbtn.setOnClickListener(this);
		storebtn.setOnClickListener(this);
		commentbtn.setOnClickListener(this);
		sellbtn.setOnClickListener(this);
		manimg.setOnClickListener(this);
		womanimg.setOnClickListener(this);
		// Called last, so every view the handler uses exists before a reply can arrive.
		load();
	}
	public void check(String content){
		// All four lists share this one net view, so a later successful reply hides the view that
		// an earlier failed list showed.
		if(Model.NET_ERROR.equals(content)){
			net.setVisibility(View.VISIBLE);
		}else{
			net.setVisibility(View.GONE);
		}
	}
	public void onAgain(View v){
		// Retry fetches all four lists again; stopping a running animation first makes it restart
		// from its first frame.
		load();
		AnimationDrawable animationDrawable = (AnimationDrawable) animationIVV.getDrawable();
		if(animationDrawable.isRunning()){
			animationDrawable.stop();//先停止
			animationDrawable.start();
		}else{
			animationDrawable.start();
		}
	}
	ImageView animationIVV;
	public void load(){
		loadingClick();
		loadingStore();
		loadingComment();
		loadingSell();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rank_all_toman: {
			Intent intent = new Intent(RankActivity.this,ManRankActivity.class);
			intent.putExtra("towhere", "manrank");
			startActivity(intent);
			break;
		}
		case R.id.rank_all_towoman: {
			Intent intent = new Intent(RankActivity.this,ManRankActivity.class);
			intent.putExtra("towhere", "womanrank");
			startActivity(intent);
			break;
		}
		case R.id.rank_all_click: {
			Intent intent = new Intent(RankActivity.this,RankDetailActivity.class);
			intent.putExtra("title", "点击总榜");
			intent.putExtra("content", clickContent);
			// The rankstr passed on matches the key this list's RankListAdapter uses, so the
			// detail screen sorts by the same field.
			intent.putExtra("rankstr", "bk_visit_all");
			startActivity(intent);
			break;
		}
		case R.id.rank_all_store: {
			Intent intent = new Intent(RankActivity.this,RankDetailActivity.class);
			intent.putExtra("title", "收藏周榜");
			intent.putExtra("content", storeContent);
			intent.putExtra("rankstr", "bk_collection_week");
			startActivity(intent);
			break;
		}
		case R.id.rank_all_comment: {
			Intent intent = new Intent(RankActivity.this,RankDetailActivity.class);
			intent.putExtra("title", "评论总榜");
			intent.putExtra("content", commentContent);
			// Here the comment list uses "num", the same key as case 22 of the handler.
			intent.putExtra("rankstr", "num");
			startActivity(intent);
			break;
		}
		case R.id.rank_all_sell: {
			Intent intent = new Intent(RankActivity.this,RankDetailActivity.class);
			intent.putExtra("title", "畅销月榜");
			intent.putExtra("content", sellContent);
			intent.putExtra("rankstr", "credits");
			startActivity(intent);
			break;
		}

		default:
			break;
		}
	}
	//------------------------------------------------加载服务端数据----------------------------
	
			//点击总榜
			public void loadingClick(){
				new Thread(){
					public void run(){
						clickContent = Model.getRanking(CommonUtil.GetRankParams("clickAll"));
						handler.sendEmptyMessage(20); 
					}
				}.start();
			}
			//收藏周榜
			public void loadingStore(){
				new Thread(){
					public void run(){
						storeContent = Model.getRanking(CommonUtil.GetRankParams("collectionAll"));
						handler.sendEmptyMessage(21); 
					}
				}.start();
			}
			//评论总榜
			public void loadingComment(){
				new Thread(){
					public void run(){
						commentContent = Model.getRanking(CommonUtil.GetRankParams("commentAll"));
						handler.sendEmptyMessage(22); 
					}
				}.start();
			}
			//畅销月榜
			public void loadingSell(){
				new Thread(){
					public void run(){
						sellContent = Model.getRanking(CommonUtil.GetRankParams("sellingBang"));
						// The sales list posts 16, not 23; the handler's case numbers must match
						// these values.
						handler.sendEmptyMessage(16); 
					}
				}.start();
			}
			/**
			 * Created on the main thread, so every case runs there and may change the lists.
			 */
			private Handler handler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 16://畅销月榜
						try {
							check(sellContent);
							// Parsing comes before hiding the loader, so on a parse failure the
							// loader stays and the net view is shown.
							JSONArray array = new JSONArray(sellContent);
							sellloading.setVisibility(View.GONE);
							RankListAdapter adapter = new RankListAdapter(array,"credits",RankActivity.this);
							selllv.setAdapter(adapter);
							// Called after setAdapter because it sizes the ListView from the rows
							// the new adapter supplies.
							Utility.setListViewHeightBasedOnChildren(selllv);
						} catch (JSONException e) {
							e.printStackTrace();
							net.setVisibility(View.VISIBLE);
						}
						break;
					case 20://点击总榜
						try {
							check(clickContent);
							JSONArray array = new JSONArray(clickContent);
							clickloading.setVisibility(View.GONE);
							RankListAdapter adapter = new RankListAdapter(array,"bk_visit_all",RankActivity.this);
							clicklv.setAdapter(adapter);
							Utility.setListViewHeightBasedOnChildren(clicklv);
						} catch (JSONException e) {
							e.printStackTrace();
							net.setVisibility(View.VISIBLE);
						}
						break;
					case 21://收藏周榜
						try {
							check(storeContent);
							JSONArray array = new JSONArray(storeContent);
							storeloading.setVisibility(View.GONE);
							RankListAdapter adapter = new RankListAdapter(array,"bk_collection_week",RankActivity.this);
							storelv.setAdapter(adapter);
							Utility.setListViewHeightBasedOnChildren(storelv);
						} catch (JSONException e) {
							e.printStackTrace();
							net.setVisibility(View.VISIBLE);
						}
						break;
					case 22://评论总榜
						try {
							check(commentContent);
							JSONArray array = new JSONArray(commentContent);
							commentloading.setVisibility(View.GONE);
							RankListAdapter adapter = new RankListAdapter(array,"num",RankActivity.this);
							commentlv.setAdapter(adapter);
							Utility.setListViewHeightBasedOnChildren(commentlv);
						} catch (JSONException e) {
							e.printStackTrace();
							net.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
					}
				}
				
			};
}
