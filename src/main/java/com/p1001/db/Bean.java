/*
 * Groups one book's id, its shelf record and its chapter list into a single Serializable object so
 * the three can be passed around together, such as the object SharedPreferenceUtil.getBean returns
 * for a saved book id.
 */
package com.p1001.db;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 需要打包的bean
 */
public class Bean implements Serializable {
	private static final long serialVersionUID = 3778439103716335149L;
	/**
	 * No constructor sets this flag, so it stays false until setFromDb is called; toString also
	 * leaves it out.
	 */
	private boolean isFromDb;//是否来自db示例对象
	private String bookid;//书籍的id
	private BookShelfBean bookShelf;
	private ArrayList<ChapterBean> chapters;
	
	
	public boolean isFromDb() {
		return isFromDb;
	}

	public void setFromDb(boolean isFromDb) {
		this.isFromDb = isFromDb;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public BookShelfBean getBookShelf() {
		return bookShelf;
	}

	public void setBookShelf(BookShelfBean bookShelf) {
		this.bookShelf = bookShelf;
	}

	public ArrayList<ChapterBean> getChapters() {
		return chapters;
	}

	public void setChapters(ArrayList<ChapterBean> chapters) {
		this.chapters = chapters;
	}

	@Override
	public String toString() {
		return "Bean [bookid=" + bookid + ", bookShelf=" + bookShelf
				+ ", chapters=" + chapters + "]";
	}

	public Bean(String bkId, BookShelfBean bookShelf, ArrayList<ChapterBean> chapters) {
		super();
		this.bookid=bkId;
		this.bookShelf = bookShelf;
		this.chapters = chapters;
	}
	/**
	 * The id-only form leaves bookShelf and chapters null, so callers must set them before relying
	 * on the getters.
	 */
	public Bean(String bkId) {
		super();
		this.bookid=bkId;
	}
	public Bean() {
		super();
	}
}
