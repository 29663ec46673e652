/*
 * Holds one book's shelf entry: its id, display data (name, author, cover), update info,
 * latest-chapter info, a purchase token and a paid flag. Every value is a String, the flags
 * included. The fields parallel the columns of the bookshelf table created in DBHelper, with
 * hasnewchapter beside the hasnew column and bookisvip beside is_vip. An object is filled either
 * through the eleven-argument constructor or through the empty constructor followed by setters.
 */
package com.p1001.db;

import java.io.Serializable;

/**
 * 书架书籍bean
 */
public class BookShelfBean implements Serializable{
	private String bookId;			//书号
	private String bookName;		//书名
	private String bookAuthor;		//作者
	private String bookCover;		//书封面地址
	private String bookUpdateDir;	//书最新更新章节名称
	private String bookUpdateTime;	//书更新时间
	//最新章节信息
	private String bookLatestChapterId;//最新章节id
	private String bookLatestChaptername;//最新章节名称
	/**
	 * Kept as text rather than boolean, so its meaning depends on the string written by whoever
	 * fills it; it is null when never set.
	 */
	private String hasnewchapter;//是否有新的章节
	private String buyedToken;
	/**
	 * A string flag like hasnewchapter; it is null unless given through the full constructor or
	 * the setter.
	 */
	private String bookisvip;//书籍是否是收费书籍
	
	
	public String getBookisvip() {
		return bookisvip;
	}
	public void setBookisvip(String bookisvip) {
		this.bookisvip = bookisvip;
	}
	public String getBookId() {
		return bookId;
	}
	public String getHasnewchapter() {
		return hasnewchapter;
	}
	public void setHasnewchapter(String hasnewchapter) {
		this.hasnewchapter = hasnewchapter;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public String getBookAuthor() {
		return bookAuthor;
	}
	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}
	public String getBookCover() {
		return bookCover;
	}
	public void setBookCover(String bookCover) {
		this.bookCover = bookCover;
	}
	public String getBookUpdateDir() {
		return bookUpdateDir;
	}
	public void setBookUpdateDir(String bookUpdateDir) {
		this.bookUpdateDir = bookUpdateDir;
	}
	public String getBookUpdateTime() {
		return bookUpdateTime;
	}
	public void setBookUpdateTime(String bookUpdateTime) {
		this.bookUpdateTime = bookUpdateTime;
	}
	public BookShelfBean() {
		super();
	}
	public String getBookLatestChapterId() {
		return bookLatestChapterId;
	}
	public void setBookLatestChapterId(String bookLatestChapterId) {
		this.bookLatestChapterId = bookLatestChapterId;
	}
	public String getBookLatestChaptername() {
		return bookLatestChaptername;
	}
	public void setBookLatestChaptername(String bookLatestChaptername) {
		this.bookLatestChaptername = bookLatestChaptername;
	}
	public String getBuyedToken() {
		return buyedToken;
	}
	public void setBuyedToken(String buyedToken) {
		this.buyedToken = buyedToken;
	}
	@Override
	public String toString() {
		return "BookShelfBean [bookId=" + bookId + ", bookName=" + bookName
				+ ", bookAuthor=" + bookAuthor + ", bookCover=" + bookCover
				+ ", bookUpdateDir=" + bookUpdateDir + ", bookUpdateTime="
				+ bookUpdateTime + ", bookLatestChapterId="
				+ bookLatestChapterId + ", bookLatestChaptername="
				+ bookLatestChaptername + ", hasnewchapter=" + hasnewchapter
				+ ", buyedToken=" + buyedToken + ", bookisvip=" + bookisvip
				+ "]";
	}
	/**
	 * Argument order differs from the bookshelf column order: buyedToken comes here after the
	 * latest chapter name, while the table puts buyed_token before book_latestchapter_name.
	 * Because every parameter is a String, swapping two neighbours compiles and silently stores
	 * values in the wrong fields, so mapping code should match by name.
	 */
	public BookShelfBean(String bookId, String bookName, String bookAuthor,
			String bookCover, String bookUpdateDir, String bookUpdateTime,
			String bookLatestChapterId, String bookLatestChaptername,
			String hasnewchapter, String buyedToken, String bookisvip) {
		super();
		this.bookId = bookId;
		this.bookName = bookName;
		this.bookAuthor = bookAuthor;
		this.bookCover = bookCover;
		this.bookUpdateDir = bookUpdateDir;
		this.bookUpdateTime = bookUpdateTime;
		this.bookLatestChapterId = bookLatestChapterId;
		this.bookLatestChaptername = bookLatestChaptername;
		this.hasnewchapter = hasnewchapter;
		this.buyedToken = buyedToken;
		this.bookisvip = bookisvip;
	}

	
}
