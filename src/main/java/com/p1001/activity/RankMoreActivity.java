package com.p1001.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.p1001.R;

/**
 * 男生/女生 点击榜、推荐榜：三个标签(本周、本月、总榜)各是一页 WeekRankActivity
 */
public class RankMoreActivity extends ActivityGroup implements View.OnClickListener {

	/** 各页的 more_ranking，与 WeekRankActivity 的判断一致 */
	private static final String[] PAGES = { "week", "month", "all" };
	private final int[] tabs = { R.id.rank_more_week, R.id.rank_more_month, R.id.rank_more_all };
	private FrameLayout content;
	private String towhere, rank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rank_more);
		towhere = getIntent().getStringExtra("towhere");
		rank = getIntent().getStringExtra("rank");
		((TextView) findViewById(R.id.title_name)).setText(("man".equals(towhere) ? "男生" : "女生")
				+ ("click".equals(rank) ? "点击榜" : "推荐榜"));
		findViewById(R.id.title_lin).setOnClickListener(this);
		content = (FrameLayout) findViewById(R.id.rank_more_content);
		for (int tab : tabs) {
			findViewById(tab).setOnClickListener(this);
		}
		show(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_lin) {
			finish();
		}
		for (int i = 0; i < tabs.length; i++) {
			if (v.getId() == tabs[i]) {
				show(i);
			}
		}
	}

	/** 选中第 index 个标签，并把它那一页放进内容区 */
	private void show(int index) {
		for (int i = 0; i < tabs.length; i++) {
			findViewById(tabs[i]).setSelected(i == index);
		}
		Intent intent = new Intent(this, WeekRankActivity.class);
		intent.putExtra("towhere", towhere);
		intent.putExtra("rank", rank);
		intent.putExtra("more_ranking", PAGES[index]);
		content.removeAllViews();
		content.addView(getLocalActivityManager().startActivity(PAGES[index], intent).getDecorView());
	}
}
