/*
 * Base for screens that show one embedded activity per tab. A subclass sets its layout, calls
 * showPages with page names and tab ids, and implements page() to build each page's Intent. show()
 * then starts that page in the LocalActivityManager and puts its decor view into the content area.
 */
package com.p1001.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.p1001.R;

/**
 * 标签页宿主：标题栏返回，一排标签，内容区放所选标签的那一页
 */
public abstract class PagesActivity extends ActivityGroup implements View.OnClickListener {

	private String[] pages;
	private int[] tabs;
	private FrameLayout content;

	/** 名为 id 的那一页的 Intent */
	protected abstract Intent page(String id);

	/** pages[i] 是标签 tabs[i] 那一页的名字 */
	protected void showPages(String[] pages, int contentId, int... tabs) {
		// showPages must run after setContentView, because it looks up the content area and tab
		// views.
		this.pages = pages;
		this.tabs = tabs;
		content = (FrameLayout) findViewById(contentId);
		findViewById(R.id.title_lin).setOnClickListener(this);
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
		// The back view is not one of the tabs, so at most one branch acts per click.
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
		content.removeAllViews();
		// The page name serves as the embedded activity's id in the LocalActivityManager.
		content.addView(getLocalActivityManager().startActivity(pages[index], page(pages[index])).getDecorView());
	}
}
