/*
 * Ranking detail screen. The title comes from the "towhere" and "rank" extras, and three tabs each
 * show a WeekRankActivity page.
 */
package com.p1001.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.p1001.R;

/**
 * 男生/女生 点击榜、推荐榜：三个标签(本周、本月、总榜)各是一页 WeekRankActivity
 */
public class RankMoreActivity extends PagesActivity {

	/** 各页的 more_ranking，与 WeekRankActivity 的判断一致 */
	private static final String[] PAGES = { "week", "month", "all" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rank_more);
		String towhere = getIntent().getStringExtra("towhere");
		String rank = getIntent().getStringExtra("rank");
		((TextView) findViewById(R.id.title_name)).setText(("man".equals(towhere) ? "男生" : "女生")
				+ ("click".equals(rank) ? "点击榜" : "推荐榜"));
		showPages(PAGES, R.id.rank_more_content, R.id.rank_more_week, R.id.rank_more_month, R.id.rank_more_all);
	}

	@Override
	protected Intent page(String id) {
		// Each page passes on both extras from this screen and adds its own page name as
		// "more_ranking".
		Intent intent = new Intent(this, WeekRankActivity.class);
		intent.putExtra("towhere", getIntent().getStringExtra("towhere"));
		intent.putExtra("rank", getIntent().getStringExtra("rank"));
		intent.putExtra("more_ranking", id);
		return intent;
	}
}
