/*
 * Shows the user's saved books as a grid or a list and keeps that shelf in step with the server.
 * On the first visit a background thread fetches a recommendation list, and the handler turns each
 * entry into a book-info request whose reply becomes a shelf entry with its chapters. On later
 * visits the shelf is drawn from the database, and one background worker re-fetches each book in
 * turn so the handler can store chapters that have newly appeared. All network calls run off the
 * main thread, while every database write and view refresh happens in the handler. The isshow flag
 * is pushed into whichever adapter is current to switch item taps between opening a book and the
 * delete mode.
 */
package com.p1001.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.p1001.R;
import com.p1001.adapter.BookCityGridAdapter;
import com.p1001.adapter.BookCityListAdapter;
import com.p1001.common.Model;
import com.p1001.db.Bean;
import com.p1001.db.BookShelfBean;
import com.p1001.db.ChapterBean;
import com.p1001.db.DBManager;
import com.p1001.util.ApplicationUtil;
import com.p1001.util.CommonUtil;
import com.p1001.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCityDFirstActivity extends Base2Activity implements
		View.OnClickListener {

	private GridView bookGridView;
	private ImageView gridimg;
	private ListView bookListView;
	private ImageView listimg;
	private BookCityGridAdapter adapter;
	private BookCityListAdapter adapter1;
	private SharedPreUtil share;
	private LinearLayout bianjiLayout;
	private ImageView clearallimg;
	private String booksContent;
	private TextView titlename;
	private LinearLayout titlelin;
	private ImageView otherimg;
	/**
	 * Edit mode: toggled by the title's other button and copied into both adapters by setShowDel,
	 * because each redraw builds fresh adapters.
	 */
	private boolean isshow = false;
	private AlertDialog builder;
	/**
	 * Rebuilt on each UPDATE_CHAPTER message; holds the chapters collected so far while the loop
	 * is saving them.
	 */
	List<ChapterBean> chapters;
	/**
	 * Message code for chapter-update replies, separate from the literal codes 26 and 49 that the
	 * handler also switches on.
	 */
	private final int UPDATE_CHAPTER = 0x63;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bookcity);
		findview();
		share = new SharedPreUtil(this);
		// The first-visit flag is cleared straight after the fetch starts, so the recommendation
		// import is attempted only once even if it later fails.
		if (share.getVisitFirst()) {
			getCommendBooks();
			share.setVisitFirst(false);
		}

		else {
			// This draw happens before the update check, so the stored shelf is visible while
			// chapter replies are still arriving.
			AddBookToBookCity();
			findUpdate();
		}

	}

	@Override
	public void onResume() {
		// Redraws from the database on every return, which also creates new adapters; the edit
		// flag is therefore reapplied right after.
		AddBookToBookCity();
		if (adapter != null) {
			adapter.setShowDel(isshow);
		}
		if (adapter1 != null) {
			adapter1.setShowDel(isshow);
		}
		super.onResume();
	}

	/**
	 * Submits one task per stored book to a single-thread executor, so the requests run one at a
	 * time in shelf order. Each task posts its reply and then sleeps 500 ms, so with four books
	 * the last reply comes at least 1.5 s after the first, plus network time. shutdown() accepts
	 * no further tasks but lets the queued ones finish. The only exception caught is the
	 * interruption of the sleep.
	 */
	public void findUpdate() {
		final List<BookShelfBean> list = getBookfromDB();
		// 创建一个executor
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// 逐本书交给线程池执行
		for (int i = 0; i < list.size(); i++) {
			// Copied into a final local so the anonymous Runnable can capture this book's id
			// rather than the loop index.
			final String bk_id = list.get(i).getBookId();
			executor.execute(new Runnable() {
				public void run() {
					try {
						String bookinfoContent = Model
								.getBookInfo(CommonUtil
										.GetBookInfoParams(bk_id));
						// 将接受的参数封装到map中，再用message发送
						Map<String, String> map = new HashMap<String, String>();
						map.put("bookinfoContent", bookinfoContent);
						map.put("bk_id", bk_id);
						Message msg = new Message();
						msg.what = UPDATE_CHAPTER;
						msg.obj = map;
						handler.sendMessage(msg);
						// 休息500毫秒，传入的是long类型
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
		}
		executor.shutdown();
	}

	public void findview() {
		titlelin = (LinearLayout) this.findViewById(R.id.title_lin);
		titlename = (TextView) this.findViewById(R.id.title_name);
		otherimg = (ImageView) this.findViewById(R.id.title_other);
		titlelin.setOnClickListener(this);
		titlename.setText("书架");
		otherimg.setVisibility(View.VISIBLE);
		bookGridView = (GridView) this.findViewById(R.id.suolue_gridview);
		bookListView = (ListView) this.findViewById(R.id.suolue_listview);
		bianjiLayout = (LinearLayout) this.findViewById(R.id.suolue_lin1);
		clearallimg = (ImageView) this.findViewById(R.id.suolue_qingkong);
		gridimg = (ImageView) this.findViewById(R.id.bookcity_style_grid);
		listimg = (ImageView) this.findViewById(R.id.bookcity_style_list);
		clearallimg.setOnClickListener(this);
		otherimg.setOnClickListener(this);
		listimg.setOnClickListener(this);
		gridimg.setOnClickListener(this);
	}

	/**
	 * 将数据加载到书架上
	 */
	public void AddBookToBookCity() {
		List<BookShelfBean> list = getBookfromDB();
		// True selects the grid layout, false the list; both paths rebuild the adapter from a
		// fresh database read.
		if (share.getBookcityStyle()) {
			ShowGridStyle(list);
		} else {
			ShowListStyle(list);
		}

	}

	public List<BookShelfBean> getBookfromDB() {
		DBManager dbm = new DBManager(this);
		return dbm.shelfFindAll();
	}

	public void saveBookToDB(JSONArray books) {
		// Each id starts its own thread inside loadBookInfo, so the 49 replies can reach the
		// handler in any order and shelf entries appear as they arrive.
		for (int i = 0; i < books.length(); i++) {
			JSONObject obj = books.optJSONObject(i);
			String bk_id = obj.optString("bk_id");
			loadBookInfo(bk_id);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.suolue_qingkong:
			showDeleteAllAlert();
			break;
		case R.id.bookcity_style_grid:
			// The chosen layout is saved before redrawing, and setShowDel follows because the
			// redraw replaced the adapter and dropped its edit state.
			share.setBookcityStyle(true);
			AddBookToBookCity();
			setShowDel();
			break;
		case R.id.bookcity_style_list:
			share.setBookcityStyle(false);
			AddBookToBookCity();
			setShowDel();
			break;
		case R.id.title_lin:
			Intent intent = new Intent(BookCityDFirstActivity.this,
					MainActivity.class);
			startActivity(intent);
			// Finishing here removes this screen from the back stack, so going back from
			// MainActivity does not return to it.
			this.finish();
			break;
		case R.id.title_other:
			// Flips edit mode, shows or hides the edit bar and swaps the icon between the edit and
			// confirm images.
			if (isshow) {
				isshow = false;
				bianjiLayout.setVisibility(View.GONE);
				otherimg.setImageResource(R.drawable.bookcity_edit);
			} else {
				isshow = true;
				bianjiLayout.setVisibility(View.VISIBLE);
				otherimg.setImageResource(R.drawable.bookcity_ok);
			}
			setShowDel();
			break;
		default:
			break;
		}

	}

	protected void showDeleteAllAlert() {
		// The dialog is shown before its window's content is replaced, so the custom layout and
		// size are applied to a window that already exists.
		builder = new AlertDialog.Builder(this).create();
		builder.show();
		Window window = builder.getWindow();
		window.setContentView(R.layout.change_dialog);
		TextView contenttv = (TextView) window
				.findViewById(R.id.dialog_content);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is the screen width minus 100 px and height half of that; on a 1080 px wide screen
		// the dialog is 980 by 490.
		lp.width = ApplicationUtil.getScreenWidth(BookCityDFirstActivity.this) - 100;
		lp.height = (int) (lp.width * 0.5f);
		window.setAttributes(lp);
		Button ok = (Button) window.findViewById(R.id.dialog_ok);
		Button no = (Button) window.findViewById(R.id.dialog_no);
		// 确认后清空书架
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored books are deleted first, then both views get empty adapters so neither
				// keeps drawing the removed books.
				new DBManager(BookCityDFirstActivity.this).shelfDeleteAll();
				bookGridView.setAdapter(new BookCityGridAdapter(null,
						BookCityDFirstActivity.this));
				bookListView.setAdapter(new BookCityListAdapter(null,
						BookCityDFirstActivity.this));
				builder.dismiss();
			}

		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}

		});
		contenttv.setText("确定删除所有书籍吗？");
	}

	public void setShowDel() {
		if (adapter != null) {
			adapter.setShowDel(isshow);
		}
		if (adapter1 != null) {
			adapter1.setShowDel(isshow);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 26:
				try {
					// booksContent is written by the getCommendBooks thread before it sends code
					// 26, so the string is already set when this parse runs.
					saveBookToDB(new JSONArray(booksContent));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Posted by loadBookInfo with the book info as msg.obj.
			case 49:
				try {
					JSONObject bookJson = new JSONObject((String) msg.obj);
					String bookid = bookJson.optString("id");
					String bookname = bookJson.optString("name");
					String bookauthor = bookJson.optString("author");
					String bookcover = bookJson.optString("image_url");
					String bookUpdateDir = bookJson.optString("lastChName");
					String bookUpdateTime = CommonUtil.getStrTime(bookJson
							.optString("lastUpTime"));
					// A new shelf entry starts as not finished, not yet read and flagged as having
					// new content, with an empty new-chapter field.
					String isReadEnd = "0";
					String isStartRead = "未读";
					String hasNew = "1";
					String hasNewChapter = "";
					String isvip = bookJson.optString("is_vip");
					BookShelfBean bookShelf = new BookShelfBean(bookid,
							bookname, bookauthor, bookcover, bookUpdateDir,
							bookUpdateTime, isReadEnd, isStartRead, hasNew,
							hasNewChapter, isvip);
					JSONArray array = bookJson.optJSONArray("chapters");
					// A book without chapters is not added to the shelf; the user only sees a
					// toast.
					if (array != null && array.length() > 0) {
						ArrayList<ChapterBean> chapters = new ArrayList<ChapterBean>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject chapterJson = array.optJSONObject(i);
							String chapterid = chapterJson.optString("id");
							String chaptername = chapterJson.optString("name");
							String chapterprice = chapterJson.optString("price");
							String chapterwordsCount = chapterJson
									.optString("wordsCount");
							String isChapterCached = "0";
							String currentReadIndex = "0";
							ChapterBean chapter = new ChapterBean(bookid,
									chapterid, chaptername, chapterprice,
									chapterwordsCount, isChapterCached,
									currentReadIndex);
							chapters.add(chapter);
						}
						// The latest-chapter id and name are taken from the first entry of the
						// server's chapter array.
						bookShelf.setBookLatestChapterId(chapters.get(0)
								.getChapterid());
						bookShelf.setBookLatestChaptername(chapters.get(0)
								.getChaptername());
						Bean dbBean = new Bean(bookid, bookShelf, chapters);
						// Marked as not from the database, so addToShelf receives it as a new book
						// built from server data.
						dbBean.setFromDb(false);
						DBManager dbm = new DBManager(BookCityDFirstActivity.this);
						dbm.addToShelf(dbBean);
						AddBookToBookCity();
					} else {
						Toast.makeText(BookCityDFirstActivity.this, "该书章节不全", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case UPDATE_CHAPTER :
				try {
				Map<String, String> map = (Map<String, String>) msg.obj;
				String bookinfoContent = map.get("bookinfoContent");
				String bk_id = map.get("bk_id");
				//获取旧的章节数量
				DBManager dbm1 = new DBManager(BookCityDFirstActivity.this);
				// The stored chapter count is read before parsing, so it can be compared with the
				// count the server now reports.
				List<ChapterBean> chapterBeans = dbm1.chapterFind(bk_id);
				int old_chapters_count = chapterBeans.size();
				//更新数据库的章节数量
				JSONObject bookJson = new JSONObject(bookinfoContent);
				chapters = new ArrayList<ChapterBean>();
				String book_update_time = CommonUtil.getStrTime(bookJson
						.optString("lastUpTime"));
				JSONArray array = bookJson.optJSONArray("chapters");
				//如果它们章节的数量发现了改变，那么就更新数据库
				if (array != null && array.length() > old_chapters_count) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject chapterJson = array.optJSONObject(i);
					String chapterid = chapterJson.optString("id");
					String chaptername = chapterJson.optString("name");
					String chapterprice = chapterJson.optString("price");
					String chapterwordsCount = chapterJson.optString("wordsCount");
					String isChapterCached = "0";
					String currentReadIndex = "0";
					ChapterBean chapter = new ChapterBean(bk_id, chapterid,
							chaptername, chapterprice, chapterwordsCount,
							isChapterCached, currentReadIndex);
					DBManager dbm = new DBManager(BookCityDFirstActivity.this);
					dbm.chapterSave(chapter);
					chapters.add(chapter);
					// Runs once per saved chapter with the most recently added one, so after the
					// loop the shelf holds the last chapter's name and the book's update time.
					dbm.shelfUpdateParams(
							bk_id,
							chapters.get(chapters.size() - 1)
									.getChaptername(), book_update_time);
				}
				AddBookToBookCity();
				// Reapplied because AddBookToBookCity just replaced the adapters, which would
				// otherwise leave edit mode out of step with isshow.
				setShowDel();
				}
			}catch(JSONException e) 
			{e.printStackTrace();}
			break;
			default:
				break;
			}

		}

	};

	/**
	 * The network call runs off the main thread. The result travels to the handler in its own
	 * message 49.
	 */
	public void loadBookInfo(final String book_id) {
		new Thread() {
			public void run() {
				String bookinfoContent = Model.getBookInfo(CommonUtil.GetBookInfoParams(book_id));
				// obtainMessage reuses a pooled Message and carries the raw reply string as obj
				// for case 49 to parse.
				handler.obtainMessage(49, bookinfoContent).sendToTarget();
			};
		}.start();

	}

	public void getCommendBooks() {

		new Thread() {

			public void run() {
				// The reply goes into the shared field instead of the message, so case 26 reads it
				// from booksContent.
				booksContent = Model.getRecommend(CommonUtil.GetCommendParams(239));
				handler.sendEmptyMessage(26);
			}
		}.start();
	}

	public void ShowGridStyle(final List<BookShelfBean> list) {
		// The button for the layout already on screen is hidden, leaving only the button that
		// switches to the other layout.
		gridimg.setVisibility(View.GONE);
		listimg.setVisibility(View.VISIBLE);
		bookListView.setVisibility(View.GONE);
		bookGridView.setVisibility(View.VISIBLE);
		adapter = new BookCityGridAdapter(list, this);
		bookGridView.setAdapter(adapter);
		bookGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In edit mode taps are ignored so that only the long-press delete path acts on
				// items.
				if (!adapter.getShowDel()) {
					Intent toRead = new Intent(BookCityDFirstActivity.this,
							ReadBookActivity.class);
					DBManager dbm = new DBManager(BookCityDFirstActivity.this);
					// position indexes the list captured when this adapter was built, and the full
					// book record is reloaded from the database by that book's id before being
					// passed to the reader.
					Bean dbBean = dbm.getBeanFromDB(list.get(position).getBookId());
					toRead.putExtra("Bean", dbBean);
					startActivity(toRead);
				}

			}
		});
		bookGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonUtil.showDeleteAlert(adapter, BookCityDFirstActivity.this,
						list, position);
				// Returning true consumes the long press, so the item click listener does not also
				// fire and open the book.
				return true;
			}
		});
	}

	public void ShowListStyle(final List<BookShelfBean> list) {
		gridimg.setVisibility(View.VISIBLE);
		listimg.setVisibility(View.GONE);
		bookListView.setVisibility(View.VISIBLE);
		bookGridView.setVisibility(View.GONE);
		adapter1 = new BookCityListAdapter(list, this);
		bookListView.setAdapter(adapter1);
		bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Same rule as the grid: taps open the reader only when edit mode is off.
				if (!adapter1.getShowDel()) {
					Intent toRead = new Intent(BookCityDFirstActivity.this,
							ReadBookActivity.class);
					DBManager dbm = new DBManager(BookCityDFirstActivity.this);
					Bean dbBean = dbm.getBeanFromDB(list.get(position).getBookId());
					toRead.putExtra("Bean", dbBean);
					startActivity(toRead);
				}

			}
		});
		bookListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonUtil.showDeleteAlert(adapter1, BookCityDFirstActivity.this,
						list, position);
				// Consumes the long press so the list item does not also receive a click.
				return true;
			}
		});

	}
}
