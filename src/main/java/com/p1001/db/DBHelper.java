/*
 * Creates the SQLite file 1001p.db with a bookshelf table and a bookchapter table the first time
 * it is opened; their columns parallel BookShelfBean and ChapterBean. getInstance hands out one
 * shared helper for the whole process.
 */
package com.p1001.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 书架与章节数据库帮助类
 *
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "1001p.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs instead of
	 * onCreate.
	 */
	private static final int version = 1;
	
	private static DBHelper mInstance;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, version);
	}
	
	/**
	 * Synchronized so two threads cannot both see null and build two helpers. The first caller's
	 * Context is kept for the helper's lifetime, so passing an application context avoids holding
	 * on to an activity.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBHelper(context);
		}
		return mInstance;
	}
			

	/**
	 * Runs only when the database file does not yet exist, so edits to these statements reach new
	 * installs only.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String bookshelfSql = "create table bookshelf(book_id text,book_name text,book_author text,book_cover text,book_update_chapter_name text,book_update_time,book_latestchapter_id text,buyed_token text,book_latestchapter_name text,hasnew text,is_vip text)";
		db.execSQL(bookshelfSql);
		
		
		String bookchapterSql = "create table bookchapter(book_id text,chapter_id text,chapter_name text,chapter_price text,chapter_wordscount text,iscached text,currentindex text)";
		db.execSQL(bookchapterSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	
}
