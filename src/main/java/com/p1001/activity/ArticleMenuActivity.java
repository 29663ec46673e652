/*
 * Lists, in order, the name of every chapter of the book passed under the "Bean" extra. A tap
 * records the chosen chapter as the book's latest chapter, then hands the same Bean to
 * ReadBookActivity and closes this menu.
 */
package com.p1001.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.p1001.R;
import com.p1001.db.Bean;
import com.p1001.db.ChapterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录：点选章节后从该章开始阅读
 */
public class ArticleMenuActivity extends Base2Activity {
	private Bean bookInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_article_menu);
		// The caller must supply a Bean under "Bean", because the title and the list both read
		// from it.
		bookInfo = (Bean) getIntent().getSerializableExtra("Bean");
		((TextView) findViewById(R.id.title_name)).setText(bookInfo.getBookShelf().getBookName());
		findViewById(R.id.title_lin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Names are added in getChapters() order, so a list position in onItemClick picks the same
		// chapter from that list.
		List<String> names = new ArrayList<String>();
		for (ChapterBean chapter : bookInfo.getChapters()) {
			names.add(chapter.getChaptername());
		}
		ListView list = (ListView) findViewById(R.id.article_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.article_menu_item, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChapterBean chapter = bookInfo.getChapters().get(position);
				// The progress is written into the Bean before it is passed on, so the reader
				// starts from this chapter. finish() keeps the menu off the back stack.
				bookInfo.getBookShelf().setBookLatestChapterId(chapter.getChapterid());
				bookInfo.getBookShelf().setBookLatestChaptername(chapter.getChaptername());
				Intent intent = new Intent(ArticleMenuActivity.this, ReadBookActivity.class);
				intent.putExtra("Bean", bookInfo);
				startActivity(intent);
				finish();
			}
		});
	}
}
