/*
 * Shows one ranking list chosen by three string extras: towhere (man or woman), rank (click or
 * commend) and more_ranking (week, month or all). fromData maps the three values to a ranking name
 * for Model.getRanking and a key f_str for RankListDetailAdapter, then starts the load. A
 * background thread stores the response in weekContent and posts FIRST_WEEK. The main-thread
 * handler then updates the error view, parses the JSON array and sets the adapter. onAgain repeats
 * the load and restarts the loading animation.
 */
package com.p1001.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.p1001.R;
import com.p1001.adapter.RankListDetailAdapter;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class WeekRankActivity extends Base2Activity {

	// 排行榜类型，从Intent中获取
	private String towhere, rank, more_ranking;
	
	//处理网络
	private View process, net;

	//处理图片
	ImageView animationIVV;
	
	private Intent intent;

	/**
	 * f_str is passed to RankListDetailAdapter, and f_rankingname selects the list requested from
	 * the server. Both stay null when no branch in fromData matches.
	 */
	private String f_str, f_rankingname;

	// weekListView
	private ListView weeklv;

	// 加载
	private String weekContent;

	// 响应常量
	private final int FIRST_WEEK = 35;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rank_class_viewpager);
		fromData();
	}

	public void fromData() {
		animationIVV = (ImageView) this.findViewById(R.id.net_img);
		weeklv = (ListView) this.findViewById(R.id.rank_viewpager_list);
		process = this.findViewById(R.id.rank_viewpager_process);
		net = this.findViewById(R.id.rank_viewpager_net);
		intent = getIntent();
		towhere = intent.getStringExtra("towhere");
		rank = intent.getStringExtra("rank");
		more_ranking = intent.getStringExtra("more_ranking");
		// The extras are dereferenced directly, so all three must be present. For example, towhere
		// "woman", rank "commend" and more_ranking "month" give f_str "bk_com_mouth" and
		// f_rankingname "recommendBangGirl".
		if (towhere.equals("man") && rank.equals("click")
				&& more_ranking.equals("week")) {
			f_str = "bk_visit_week";
			f_rankingname = "clickBangBoyWeek";
		} else if (towhere.equals("man") && rank.equals("commend")
				&& more_ranking.equals("week")) {
			f_str = "bk_com_week";
			f_rankingname = "recommendBangBoyWeek";
		} else if (towhere.equals("woman") && rank.equals("click")
				&& more_ranking.equals("week")) {
			f_str = "bk_visit_week";
			f_rankingname = "clickBangGirlWeek";
		} else if (towhere.equals("woman") && rank.equals("commend")
				&& more_ranking.equals("week")) {
			f_str = "bk_com_week";
			f_rankingname = "recommendBangGirlWeek";
		} else if (towhere.equals("man") && rank.equals("click")
				&& more_ranking.equals("month")) {
			f_str = "bk_visit_mouth";
			f_rankingname = "clickBangBoy";
		} else if (towhere.equals("man") && rank.equals("commend")
				&& more_ranking.equals("month")) {
			f_str = "bk_com_mouth";
			f_rankingname = "recommendBangBoy";
		} else if (towhere.equals("woman") && rank.equals("click")
				&& more_ranking.equals("month")) {
			f_str = "bk_visit_mouth";
			f_rankingname = "clickBangGirl";
		} else if (towhere.equals("woman") && rank.equals("commend")
				&& more_ranking.equals("month")) {
			f_str = "bk_com_mouth";
			f_rankingname = "recommendBangGirl";
		} 
		
		else if (towhere.equals("man") && rank.equals("click")
				&& more_ranking.equals("all")) {
			f_str = "bk_visit_all";
			f_rankingname = "clickBangBoyAll";
		} else if (towhere.equals("man") && rank.equals("commend")
				&& more_ranking.equals("all")) {
			f_str = "bk_com_all";
			f_rankingname = "recommendBangBoyAll";
		} else if (towhere.equals("woman") && rank.equals("click")
				&& more_ranking.equals("all")) {
			f_str = "bk_visit_all";
			f_rankingname = "clickBangGirlAll";
		} else if (towhere.equals("woman") && rank.equals("commend")
				&& more_ranking.equals("all")) {
			f_str = "bk_com_all";
			f_rankingname = "recommendBangGirlAll";
		}
		// Runs after the mapping, so the thread reads the chosen f_rankingname.
		loadingWeek();
	}

	/**
	 * The error view is shown only for the exact Model.NET_ERROR content.
	 */
	public void check(String content) {
		if (Model.NET_ERROR.equals(content)) {
			net.setVisibility(View.VISIBLE);
		} else {
			net.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads, then restarts the animation from its first frame by stopping it first when it is
	 * already running.
	 */
	public void onAgain(View v) {
		loadingWeek();
		  AnimationDrawable animationDrawable = (AnimationDrawable) animationIVV.getDrawable();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable.start();
        } else {
        	animationDrawable.start();
        }
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				//加载榜单
				case FIRST_WEEK:
					// A JSONException from this parse, including one caused by an error response,
					// leaves the progress view showing and makes the error view visible.
					check(weekContent);
					JSONArray weekarray = new JSONArray(weekContent);
					process.setVisibility(View.GONE);
					RankListDetailAdapter weekadapter = new RankListDetailAdapter(
							weekarray, f_str, WeekRankActivity.this);
					weeklv.setAdapter(weekadapter);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				net.setVisibility(View.VISIBLE);
			}
		}
	};

	public void loadingWeek() {
		new Thread() {
			@Override
			public void run() {
				// Written on the worker thread just before the post, so the handler sees the
				// response of this load.
				weekContent = Model
						.getRanking(CommonUtil.GetRankParams(f_rankingname));
				handler.sendEmptyMessage(FIRST_WEEK);
			}
		}.start();
	}
}
