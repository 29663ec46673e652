package com.p1001.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.p1001.R;

/**
 * 分类书单：标题栏显示分类名，四个标签(最近更新、人气、全本、免费)各是一页 VPFirstActivity
 */
public class BookListActivity extends ActivityGroup implements View.OnClickListener {

	/** 各页的 viewpager_id，与 VPFirstActivity 的判断一致 */
	private static final String[] PAGES = { "first", "second", "third", "forth" };
	private final int[] tabs = { R.id.booklist_first, R.id.booklist_second,
			R.id.booklist_third, R.id.booklist_forth };
	private FrameLayout content;
	private String cate_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_booklist);
		((TextView) findViewById(R.id.title_name)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.title_lin).setOnClickListener(this);
		cate_id = getIntent().getStringExtra("cate_id");
		content = (FrameLayout) findViewById(R.id.booklist_content);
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
		Intent intent = new Intent(this, VPFirstActivity.class);
		intent.putExtra("cate_id", cate_id);
		intent.putExtra("viewpager_id", PAGES[index]);
		content.removeAllViews();
		content.addView(getLocalActivityManager().startActivity(PAGES[index], intent).getDecorView());
	}
}
