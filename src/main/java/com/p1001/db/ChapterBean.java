/*
 * Describes one chapter of a book as a serializable set of strings: the owning book id, chapter id
 * and name, price, word count, cache flag and position index, mirroring the columns of the
 * bookchapter table. The four-argument constructor is for chapters that are already cached and
 * sets the cache flag itself. The seven-argument constructor takes every column value. isChange is
 * an extra in-memory flag with no column.
 */
package com.p1001.db;

import java.io.Serializable;

/**
 * 书章节实体
 *
 */
public class ChapterBean implements Serializable{
	private String bookid;
	private String chapterid;
	private String chaptername;
	private String chapterprice;
	private String chapterwordsCount;
	/**
	 * Holds a string flag; the four-argument constructor writes "1" here, while the empty
	 * constructor leaves it null.
	 */
	private String isCached;//数据库中此字段是否有缓存
	/**
	 * Stored as a String, so ordering chapters by it needs a numeric parse; compared as text, "10"
	 * sorts before "9".
	 */
	private String currentIndex;
	/**
	 * Not set by any constructor and not shown in toString, so a new object always starts with
	 * false.
	 */
	private boolean isChange;
	
	
	public ChapterBean() {
		super();
	}
	public ChapterBean(String bookid, String chapterid, String chapterName,String currentIndex) {
		super();
		this.bookid = bookid;
		this.chapterid = chapterid;
		this.chaptername = chapterName;
		this.isCached = "1";
		this.currentIndex=currentIndex;
	}
	public String getBookid() {
		return bookid;
	}
	public void setBookid(String bookid) {
		this.bookid = bookid;
	}
	public String getChapterid() {
		return chapterid;
	}
	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}
	public String getChaptername() {
		return chaptername;
	}
	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}
	
	public String getChapterprice() {
		return chapterprice;
	}
	public void setChapterprice(String chapterprice) {
		this.chapterprice = chapterprice;
	}
	public String getChapterwordsCount() {
		return chapterwordsCount;
	}
	public void setChapterwordsCount(String chapterwordsCount) {
		this.chapterwordsCount = chapterwordsCount;
	}
	public String getIsCached() {
		return isCached;
	}
	public void setIsCached(String isCached) {
		this.isCached = isCached;
	}
	public String getCurrentIndex() {
		return currentIndex;
	}
	public void setCurrentIndex(String currentIndex) {
		this.currentIndex = currentIndex;
	}
	
	
	public boolean isChange() {
		return isChange;
	}
	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}

	@Override
	public String toString() {
		return "ChapterBean [bookid=" + bookid + ", chapterid=" + chapterid
				+ ", chaptername=" + chaptername + ", chapterprice="
				+ chapterprice + ", chapterwordsCount=" + chapterwordsCount
				+ ", isCached=" + isCached + ", currentIndex=" + currentIndex
				+ "]";
	}
	public ChapterBean(String bookid, String chapterid, String chaptername,
			String chapterprice, String chapterwordsCount, String isCached,
			String currentIndex) {
		super();
		this.bookid = bookid;
		this.chapterid = chapterid;
		this.chaptername = chaptername;
		this.chapterprice = chapterprice;
		this.chapterwordsCount = chapterwordsCount;
		this.isCached = isCached;
		this.currentIndex = currentIndex;
	}
	
}
