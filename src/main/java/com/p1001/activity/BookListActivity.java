/*
 * Shows one category's books. The title comes from the "title" extra, and PagesActivity hosts four
 * tab pages, each a VPFirstActivity told which list to load.
 */
package com.p1001.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.p1001.R;

/**
 * 分类书单：标题栏显示分类名，四个标签(最近更新、人气、全本、免费)各是一页 VPFirstActivity
 */
public class BookListActivity extends PagesActivity {

	/** 各页的 viewpager_id，与 VPFirstActivity 的判断一致 */
	private static final String[] PAGES = { "first", "second", "third", "forth" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_booklist);
		((TextView) findViewById(R.id.title_name)).setText(getIntent().getStringExtra("title"));
		// Tab ids are listed in PAGES order, so tab i shows page PAGES[i]. The first tab is shown
		// at once.
		showPages(PAGES, R.id.booklist_content, R.id.booklist_first, R.id.booklist_second,
				R.id.booklist_third, R.id.booklist_forth);
	}

	@Override
	protected Intent page(String id) {
		Intent intent = new Intent(this, VPFirstActivity.class);
		// Every page gets this screen's category id together with its own page name.
		intent.putExtra("cate_id", getIntent().getStringExtra("cate_id"));
		intent.putExtra("viewpager_id", id);
		return intent;
	}
}
