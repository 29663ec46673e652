/*
 * Shows the user's bookshelf from the local database, as either a grid or a list chosen by a saved
 * preference, and keeps it in step with the server. On the first visit it fetches a recommendation
 * list, loads each recommended book on its own thread, and adds it to the shelf. On later visits
 * UpdateTask fetches info for every shelved book and stores its chapters. Every network call runs
 * off the main thread and passes its reply to one Handler, which parses JSON, writes to the
 * database and redraws on the main thread. The edit flag isshow is pushed into whichever adapters
 * exist, and it blocks opening a book while delete mode is on.
 */
package com.p1001.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCityActivity extends Base2Activity implements View.OnClickListener {
	private LinearLayout bianjiLayout;
	private GridView bookGridView;
	private ListView bookListView;
	private BookCityGridAdapter adapter;
	private BookCityListAdapter adapter1;
	/**
	 * Edit-mode flag. When true, the delete bar is shown and item taps do not open a book. Every
	 * newly built adapter needs it applied again through setShowDel.
	 */
	private boolean isshow = false;
	/**
	 * Raw recommendation reply. It is written by the getCommendBooks thread before message 26 is
	 * posted.
	 */
	private String booksContent;
	private ImageView otherimg;
	private LinearLayout titlelin;
	private TextView titlename;
	private AlertDialog builder;
	private DBManager dbManager;
	/**
	 * Replaced with a fresh list on every UPDATE_CHAPTER message, so it only ever holds the
	 * chapters of the book being processed.
	 */
	List<ChapterBean> chapters;
	private ImageView clearallimg;
	private ImageView listimg;
	private ImageView gridimg;
	private SharedPreUtil share;
	private final int UPDATE_CHAPTER = 99;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bookcity);
		findview();
		// 判断是否是第一次访问书城，如果是第一次访问下载推荐书籍到书城
		share = new SharedPreUtil(this);
		if (share.getVisitFirst()) {
			getCommendBooks();
			share.setVisitFirst(false);
		} else {
			// 获取书架更新数据
			findUpdate();
		}
	}

	/**
	 * Runs on every return to the foreground, including right after onCreate, so the shelf is
	 * always rebuilt from the database. Because that creates new adapters, isshow is applied to
	 * them again afterwards.
	 */
	@Override
	public void onResume() {

		// 在onresume方法中执行，屏幕点击后回到书城会执行
		AddBookToBookCity();
		if (adapter != null) {
			adapter.setShowDel(isshow);
		}
		if (adapter1 != null) {
			adapter1.setShowDel(isshow);
		}
		super.onResume();
	}

	public void findUpdate() {
		new UpdateTask(this).execute();
	}

	/**
	 * Fetches book info one book at a time on a background thread. Each reply goes to the handler
	 * as UPDATE_CHAPTER, so all database writes happen on the main thread. onPostExecute redraws
	 * from the database after those writes.
	 */
	class UpdateTask extends AsyncTask<Void, Integer, Integer> {

		private Context context;
		private List<BookShelfBean> list;

		UpdateTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Books are requested one after another on the same background thread. Each reply is
		 * paired with its bk_id in a map, so the handler knows which book it belongs to. The
		 * return value is ignored by onPostExecute.
		 */
		@Override
		protected Integer doInBackground(Void... arg0) {
			list = getBookfromDB();
			for (int i = 0; i < list.size(); i++) {
				String bk_id = list.get(i).getBookId();
				String bookinfoContent = Model.getBookInfo(CommonUtil
						.GetBookInfoParams(bk_id));
				Map<String, String> map = new HashMap<String, String>();
				map.put("bookinfoContent", bookinfoContent);
				map.put("bk_id", bk_id);
				Message message = new Message();
				message.what = UPDATE_CHAPTER;
				message.obj = map;
				handler.sendMessage(message);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (share.getBookcityStyle()) {
				ShowGridStyle(getBookfromDB());
			} else {
				ShowListStyle(getBookfromDB());
			}
			Toast.makeText(context, "执行完毕", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
		}
	}

	public void findview() {
		titlelin = (LinearLayout) findViewById(R.id.title_lin);
		titlename = (TextView) findViewById(R.id.title_name);
		otherimg = (ImageView) findViewById(R.id.title_other);
		titlelin.setOnClickListener(this);
		titlename.setText("书架");
		otherimg.setVisibility(View.VISIBLE);
		bookGridView = (GridView) findViewById(R.id.suolue_gridview);
		bookListView = (ListView) findViewById(R.id.suolue_listview);
		bianjiLayout = (LinearLayout) findViewById(R.id.suolue_lin1);
		clearallimg = (ImageView) findViewById(R.id.suolue_qingkong);
		gridimg = (ImageView) findViewById(R.id.bookcity_style_grid);
		listimg = (ImageView) findViewById(R.id.bookcity_style_list);
		clearallimg.setOnClickListener(this);
		otherimg.setOnClickListener(this);
		listimg.setOnClickListener(this);
		gridimg.setOnClickListener(this);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Writes happen only when the server lists more chapters than the database holds.
			// Example: 10 stored and 12 listed. The loop then starts at index 0, so all 12
			// chapters are passed to chapterSave. shelfUpdateParams runs once per chapter and ends
			// with the last chapter's name. If the array is missing or no longer than what is
			// stored, nothing is written. A reply that is not JSON is caught, and that book is
			// skipped.
			case UPDATE_CHAPTER:
				try {
					Map<String, String> map = (Map<String, String>) msg.obj;
					String bookinfoContent = map.get("bookinfoContent");
					String bk_id = map.get("bk_id");
					List<ChapterBean> data = new DBManager(BookCityActivity.this)
							.chapterFind(bk_id);
					int old_size = data.size();
					JSONObject json = new JSONObject(bookinfoContent);
					chapters = new ArrayList<ChapterBean>();
					String book_update_time = CommonUtil.getStrTime(json
							.optString("lastUpTime")); // /[提交时间]章节更新时间
					JSONArray arry = json.optJSONArray("chapters");
					if (arry != null && arry.length() > old_size) {
						for (int j = 0; j < arry.length(); j++) {
							JSONObject chapterJson = arry.optJSONObject(j);
							String chapterid = chapterJson.optString("id");
							String chaptername = chapterJson.optString("name");
							String chapterprice = chapterJson.optString("price");
							String chapterwordsCount = chapterJson
									.optString("wordsCount");
							String isCached = "0";
							String currentIndex = "0";
							ChapterBean chapter = new ChapterBean(bk_id,
									chapterid, chaptername, chapterprice,
									chapterwordsCount, isCached, currentIndex);

							DBManager dbManager = new DBManager(
									BookCityActivity.this);
							dbManager.chapterSave(chapter);// 存入章节数据库
							chapters.add(chapter);
							dbManager.shelfUpdateParams(bk_id,
									chapters.get(chapters.size() - 1)
											.getChaptername(),
									book_update_time);// 更新书最新的章节信息
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 获取推荐书籍信息并保存
			case 26:
				try {
					saveBookToDB(new JSONArray(booksContent));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Builds a shelf record from one book's reply, using hasnew "1" and the fixed values
			// shown. The latest-chapter id and name come from index 0 of the chapters array, its
			// first entry. A book with a missing or empty chapters array is not saved; only a
			// toast appears.
			case 49:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					String bookid = json.optString("id");
					String bookname = json.optString("name");
					String bookauthor = json.optString("author");
					String bookcover = json.optString("image_url");
					String bookUpdateDir = json.optString("lastChName");
					String bookUpdateTime = CommonUtil.getStrTime(json
							.optString("lastUpTime"));
					String hasnew = "1";
					String is_vip = json.optString("is_vip"); // 是否收费
					BookShelfBean bookShelf = new BookShelfBean(bookid,
							bookname, bookauthor, bookcover,
							bookUpdateDir, bookUpdateTime, "0", "未读", hasnew, "",
							is_vip);
					JSONArray arry = json.optJSONArray("chapters");
					if (arry == null || arry.length() == 0) {
						Toast.makeText(BookCityActivity.this, "该书章节不全",
								Toast.LENGTH_SHORT).show();
					} else {
						ArrayList<ChapterBean> chapters = new ArrayList<ChapterBean>();
						for (int j = 0; j < arry.length(); j++) {
							JSONObject chapterJson = arry.optJSONObject(j);
							String chapterid = chapterJson.optString("id");
							String chaptername = chapterJson.optString("name");
							String chapterprice = chapterJson.optString("price");
							String chapterwordsCount = chapterJson
									.optString("wordsCount");
							String isCached = "0";
							String currentIndex = "0";
							ChapterBean chapter = new ChapterBean(bookid,
									chapterid, chaptername, chapterprice,
									chapterwordsCount, isCached, currentIndex);
							chapters.add(chapter);
						}
						bookShelf
								.setBookLatestChapterId(chapters.get(0)
										.getChapterid());
						bookShelf.setBookLatestChaptername(chapters.get(0)
								.getChaptername());
						Bean bean = new Bean(bookid, bookShelf, chapters);
						bean.setFromDb(false);
						DBManager dbManager = new DBManager(
								BookCityActivity.this);
						// After saving, the shelf is redrawn in the saved style.
						dbManager.addToShelf(bean);
						// 把数据添加数据库后，查出来显示
						AddBookToBookCity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Re-reads the whole shelf and builds a fresh adapter on every call. A stored style of true
	 * means grid and false means list.
	 */
	public void AddBookToBookCity() {
		List<BookShelfBean> list = getBookfromDB();
		if (share.getBookcityStyle()) {
			ShowGridStyle(list);
		} else {
			ShowListStyle(list);
		}
	}

	/**
	 * Opens a new DBManager on each call. It is called from the main thread and from UpdateTask's
	 * background thread.
	 */
	public List<BookShelfBean> getBookfromDB() {
		DBManager dbManager = new DBManager(this);
		return dbManager.shelfFindAll();
	}

	/**
	 * Each bk_id gets its own thread through loadBookInfo, so books can reach message 49 and be
	 * added in any order.
	 */
	public void saveBookToDB(JSONArray arry) {
		for (int i = 0; i < arry.length(); i++) {
			JSONObject json = arry.optJSONObject(i);
			String bk_id = json.optString("bk_id");
			loadBookInfo(bk_id);
		}
	}

	/**
	 * The style buttons save the preference before redrawing, because AddBookToBookCity reads it.
	 * setShowDel then carries edit mode into the adapters that were just built.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_lin:
			finish();
			break;
		case R.id.suolue_qingkong:
			showDeleteAllAlert();
			break;
		case R.id.bookcity_style_grid:
			share.setBookcityStyle(true);
			AddBookToBookCity();
			setShowDel();
			break;
		case R.id.bookcity_style_list:
			share.setBookcityStyle(false);
			AddBookToBookCity();
			setShowDel();
			break;
		// Toggles edit mode. The title icon switches between its edit and confirm images, and the
		// delete bar shows or hides to match.
		case R.id.title_other:
			if (!BookCityActivity.this.isshow) {
				BookCityActivity.this.isshow = true;
				BookCityActivity.this.bianjiLayout.setVisibility(View.VISIBLE);
				BookCityActivity.this.otherimg
						.setImageResource(R.drawable.bookcity_ok);
			} else {
				BookCityActivity.this.isshow = false;
				BookCityActivity.this.bianjiLayout.setVisibility(View.GONE);
				BookCityActivity.this.otherimg
						.setImageResource(R.drawable.bookcity_edit);
			}
			setShowDel();
			break;
		}
	}

	/**
	 * The custom layout is set on the dialog's window after show(), because the dialog installs
	 * its own content when first shown. Width is the screen width minus 100 px and height is half
	 * of that. Example: a 1080 px screen gives 980 by 490.
	 */
	protected void showDeleteAllAlert() {
		builder = new AlertDialog.Builder(BookCityActivity.this).create();

		builder.show();
		Window window = builder.getWindow();
		window.setContentView(R.layout.change_dialog);
		TextView contenttv = (TextView) window
				.findViewById(R.id.dialog_content);
		// 设置diaLog的宽高
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ApplicationUtil.getScreenWidth(BookCityActivity.this) - 100;
		lp.height = (int) (lp.width * 0.5f);
		window.setAttributes(lp);
		Button ok = (Button) window.findViewById(R.id.dialog_ok);
		Button no = (Button) window.findViewById(R.id.dialog_no);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DBManager dbManager = new DBManager(BookCityActivity.this);
				dbManager.shelfDeleteAll();
				bookGridView.setAdapter(new BookCityGridAdapter(null,
						BookCityActivity.this));
				bookListView.setAdapter(new BookCityListAdapter(null,
						BookCityActivity.this));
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

	/**
	 * A null check guards each adapter, since only the style that has been displayed so far has
	 * one.
	 */
	public void setShowDel() {
		if (adapter != null) {
			adapter.setShowDel(isshow);
		}
		if (adapter1 != null) {
			adapter1.setShowDel(isshow);
		}
	}

	// 获取书籍信息
	public void loadBookInfo(final String book_id) {
		new Thread() {
			@Override
			public void run() {
				// Each book's answer travels in its own message 49.
				String bookinfoContent = Model.getBookInfo(CommonUtil
						.GetBookInfoParams(book_id));
				handler.obtainMessage(49, bookinfoContent).sendToTarget();
			}
		}.start();
	}

	/**
	 * Writes booksContent first and only then posts message 26, because the handler reads that
	 * field. The value 239 is passed through unchanged.
	 */
	public void getCommendBooks() {
		new Thread() {
			@Override
			public void run() {
				booksContent = Model
						.getRecommend(CommonUtil.GetCommendParams(239));
				handler.sendEmptyMessage(26);
			}
		}.start();
	}

	/**
	 * Swaps the style icons so that the visible one switches to the other style. A tap looks up
	 * the book by position in the list captured here, loads the full Bean from the database, and
	 * passes it to ReadBookActivity as the "Bean" extra. A long press returns true, which consumes
	 * it so no tap follows.
	 */
	public void ShowGridStyle(final List<BookShelfBean> list) {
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
				// position代表第几个view被点击
				if (!adapter.getShowDel()) {
					Intent intent = new Intent(BookCityActivity.this,
							ReadBookActivity.class);
					DBManager dbManager = new DBManager(BookCityActivity.this);
					Bean dbBean = dbManager.getBeanFromDB(list.get(position)
							.getBookId());
					intent.putExtra("Bean", dbBean);
					startActivity(intent);
				}
			}
		});
		// 为gridview绑定项长按监听
		bookGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonUtil.showDeleteAlert(adapter, BookCityActivity.this, list,
						position);
				return true;
			}
		});
	}

	/**
	 * Mirror of ShowGridStyle for the list view, using adapter1. A tap opens a book only when edit
	 * mode is off, and a long press opens the delete prompt for that position.
	 */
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
				// position代表第几个view被点击
				if (!adapter1.getShowDel()) {
					Intent intent = new Intent(BookCityActivity.this,
							ReadBookActivity.class);
					DBManager dbManager = new DBManager(BookCityActivity.this);
					Bean dbBean = dbManager.getBeanFromDB(list.get(position)
							.getBookId());
					intent.putExtra("Bean", dbBean);
					startActivity(intent);
				}
			}
		});
		// 为listview绑定项长按监听
		bookListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonUtil.showDeleteAlert(adapter1, BookCityActivity.this,
						list, position);
				return true;
			}
		});
	}

}
