/*
 * Reads and writes two tables through DBHelper. bookshelf holds one row per book with its reading
 * progress; bookchapter holds chapters keyed by book_id and chapter_id. A Bean pairs a shelf row
 * with its chapters: addToShelf and updateShelf store one, and getBeanFromDB rebuilds one. Lists
 * come back in rowid order.
 */
package com.p1001.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架与章节的数据库操作
 */
public class DBManager {
	private DBHelper helper;

	public DBManager(Context context) {
		helper = DBHelper.getInstance(context);
	}

	public List<BookShelfBean> shelfFindAll() {
		List<BookShelfBean> list = new ArrayList<BookShelfBean>();
		// rowid order keeps books in the order they were added.
		Cursor c = helper.getReadableDatabase().rawQuery("select * from bookshelf order by rowid", null);
		while (c.moveToNext()) {
			list.add(toShelf(c));
		}
		c.close();
		return list;
	}

	public boolean shelfIsExist(String bkId) {
		Cursor c = helper.getReadableDatabase().rawQuery("select book_id from bookshelf where book_id=?",
				new String[] { bkId });
		// Only the match count is read, never the row itself.
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	/** 删除书籍及其章节 */
	public void shelfDelete(int bkId) {
		// The chapters are deleted with the book, so no chapter rows outlive their shelf row.
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = { String.valueOf(bkId) };
		db.delete("bookshelf", "book_id=?", args);
		db.delete("bookchapter", "book_id=?", args);
	}

	public void shelfDeleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("bookshelf", null, null);
		db.delete("bookchapter", null, null);
	}

	/** 书架上没有此书时加入，已有时保存其阅读进度；章节只存未存过的 */
	public void addToShelf(Bean bean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		BookShelfBean b = bean.getBookShelf();
		// The shelf row and the chapter inserts commit together. If any step throws,
		// endTransaction without setTransactionSuccessful rolls all of them back.
		db.beginTransaction();
		try {
			if (!shelfIsExist(bean.getBookid())) {
				ContentValues v = new ContentValues();
				v.put("book_id", bean.getBookid());
				v.put("book_name", b.getBookName());
				v.put("book_author", b.getBookAuthor());
				v.put("book_cover", b.getBookCover());
				v.put("book_update_chapter_name", b.getBookUpdateDir());
				v.put("book_update_time", b.getBookUpdateTime());
				v.put("book_latestchapter_id", b.getBookLatestChapterId());
				// Null optional fields are stored as "" or "0" through or().
				v.put("buyed_token", or(b.getBuyedToken(), ""));
				v.put("book_latestchapter_name", b.getBookLatestChaptername());
				v.put("hasnew", or(b.getHasnewchapter(), "0"));
				v.put("is_vip", or(b.getBookisvip(), "0"));
				db.insert("bookshelf", null, v);
			} else {
				// An existing book keeps its stored name, author, cover and update columns; only
				// progress fields are written.
				updateShelf(bean);
			}
			// chapterSave skips chapters already stored, so adding a book again inserts only the
			// new ones.
			for (ChapterBean chapter : bean.getChapters()) {
				chapterSave(chapter);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 保存阅读进度：书架的最新章节，以及改动过的章节 */
	public void updateShelf(Bean bean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		BookShelfBean b = bean.getBookShelf();
		ContentValues v = new ContentValues();
		v.put("book_latestchapter_id", b.getBookLatestChapterId());
		v.put("book_latestchapter_name", b.getBookLatestChaptername());
		v.put("hasnew", or(b.getHasnewchapter(), "0"));
		v.put("buyed_token", or(b.getBuyedToken(), ""));
		db.update("bookshelf", v, "book_id=?", new String[] { bean.getBookid() });
		for (ChapterBean chapter : bean.getChapters()) {
			// Only chapters whose isChange() is true get their currentindex and iscached written.
			if (chapter.isChange()) {
				ContentValues cv = new ContentValues();
				cv.put("currentindex", or(chapter.getCurrentIndex(), "0"));
				cv.put("iscached", or(chapter.getIsCached(), "0"));
				db.update("bookchapter", cv, "book_id=? and chapter_id=?",
						new String[] { bean.getBookid(), chapter.getChapterid() });
			}
		}
	}

	public Bean getBeanFromDB(String bkId) {
		Cursor c = helper.getReadableDatabase().rawQuery("select * from bookshelf where book_id=?",
				new String[] { bkId });
		// With no shelf row, a bare Bean(bkId) is returned, with no chapters loaded and not marked
		// as from the database.
		BookShelfBean shelf = c.moveToFirst() ? toShelf(c) : null;
		c.close();
		if (shelf == null) {
			return new Bean(bkId);
		}
		Bean bean = new Bean(bkId, shelf, chapterFind(bkId));
		bean.setFromDb(true);
		return bean;
	}

	/** 按存入（阅读）顺序返回章节 */
	public ArrayList<ChapterBean> chapterFind(String bkId) {
		ArrayList<ChapterBean> list = new ArrayList<ChapterBean>();
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select * from bookchapter where book_id=? order by rowid", new String[] { bkId });
		while (c.moveToNext()) {
			list.add(new ChapterBean(get(c, "book_id"), get(c, "chapter_id"), get(c, "chapter_name"),
					get(c, "chapter_price"), get(c, "chapter_wordscount"), get(c, "iscached"),
					get(c, "currentindex")));
		}
		c.close();
		return list;
	}

	/** 只存数据库中还没有的章节 */
	public void chapterSave(ChapterBean chapter) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("select chapter_id from bookchapter where book_id=? and chapter_id=?",
				new String[] { chapter.getBookid(), chapter.getChapterid() });
		// Existence is checked on the book_id and chapter_id pair, so the same chapter id may
		// exist under different books.
		boolean exist = c.getCount() > 0;
		c.close();
		if (exist) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put("book_id", chapter.getBookid());
		v.put("chapter_id", chapter.getChapterid());
		v.put("chapter_name", chapter.getChaptername());
		v.put("chapter_price", or(chapter.getChapterprice(), "0"));
		v.put("chapter_wordscount", or(chapter.getChapterwordsCount(), "0"));
		v.put("iscached", or(chapter.getIsCached(), "0"));
		v.put("currentindex", or(chapter.getCurrentIndex(), "0"));
		db.insert("bookchapter", null, v);
	}

	/** 书有新章节：记下最新章节名与更新时间 */
	public void shelfUpdateParams(String bkId, String latestChapterName, String updateTime) {
		ContentValues v = new ContentValues();
		v.put("book_update_chapter_name", latestChapterName);
		v.put("book_update_time", updateTime);
		// Raises the new-chapter flag. updateShelf writes it back from the Bean, "0" when null.
		v.put("hasnew", "1");
		helper.getWritableDatabase().update("bookshelf", v, "book_id=?", new String[] { bkId });
	}

	private BookShelfBean toShelf(Cursor c) {
		return new BookShelfBean(get(c, "book_id"), get(c, "book_name"), get(c, "book_author"),
				get(c, "book_cover"), get(c, "book_update_chapter_name"), get(c, "book_update_time"),
				get(c, "book_latestchapter_id"), get(c, "book_latestchapter_name"), get(c, "hasnew"),
				get(c, "buyed_token"), get(c, "is_vip"));
	}

	private static String get(Cursor c, String column) {
		// Throws IllegalArgumentException if the column is missing from the query.
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static String or(String value, String def) {
		// Replaces only null. An empty string is kept.
		return value == null ? def : value;
	}
}
