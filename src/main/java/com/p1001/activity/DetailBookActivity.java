/*
 * Shows one book's details, picked by the "bk_id" intent extra, and lets the user start reading,
 * open the chapter menu, or add the book to or remove it from the local shelf. Each onResume, and
 * each retry through onAgain, first checks the shelf database on the main thread, which sets
 * isExist and the add button, and then starts a worker that fetches the book JSON into
 * bookinfoContent and posts message 25. The Handler then fills the views on the main thread and
 * calls initBookInfo. Because the shelf check always runs before the fetch starts, initBookInfo
 * can use isExist to take bookInfo from the database or build it from the JSON. The click handlers
 * pass bookInfo as the "Bean" extra to the reading and menu screens.
 */
package com.p1001.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p1001.R;
import com.p1001.common.Model;
import com.p1001.db.Bean;
import com.p1001.db.BookShelfBean;
import com.p1001.db.ChapterBean;
import com.p1001.db.DBManager;
import com.p1001.util.CommonUtil;
import com.p1001.util.DialogUpload;
import com.p1001.util.SharedPreUtil;
import com.umeng.common.message.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint check on the anonymous Handler subclass declared below.
 */
@SuppressLint("HandlerLeak")
public class DetailBookActivity extends Base2Activity implements
		OnClickListener {
	private TextView bookname;
	private TextView bookauthor;
	private TextView bookfenlei;
	private TextView islianzai;
	private TextView bookzishu;
	private ImageView startreadiv;
	private ImageView selectdiriv;
	private ImageView removebookcityiv;
	private ImageView addbookcityiv;
	private TextView newdir;
	private TextView newtime;
	private ImageView enteriv;
	private TextView jianjie;
	private TextView huiyuan;
	private ImageView baijiniv;
	private ImageView bookimg;
	private LinearLayout titlelin;
	private TextView titlename;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Kept as a string for the database and network calls, and parsed with Integer.valueOf when
	 * the book is removed from the shelf, so it must be numeric there.
	 */
	private String bk_id;
	/**
	 * Stays null until message 25 has been handled, and is null again when getBean finds no
	 * chapters.
	 */
	private Bean bookInfo;
	private String access_token;
	private SharedPreUtil share;
	private String userInfoContent;
	private DialogUpload mDup;
	/**
	 * Written by the loadbookinfo worker thread and read by handler case 25 after that thread
	 * posts the message.
	 */
	private String bookinfoContent;
	private View process;
	private View net;
	/**
	 * Set by shelfIsExist and read by initBookInfo to choose where bookInfo comes from.
	 */
	private boolean isExist = false;
	private View relative;
	/**
	 * Its drawable must be an AnimationDrawable, because onAgain casts it.
	 */
	ImageView animationIVV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_book_detail);
		bk_id = getIntent().getStringExtra("bk_id");
		findView();
	}

	public void findView() {
		relative = findViewById(R.id.book_detail_rea);
		net = findViewById(R.id.detail_net);
		// The first drawable stands in while loading and for an empty URL, and the second replaces
		// a failed load. RGB_565 stores 2 bytes per pixel instead of 4, and results are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imgloader_book_1)
				.showImageForEmptyUri(R.drawable.imgloader_book_1)
				.showImageOnFail(R.drawable.imgloader_book_2).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		titlelin = (LinearLayout) findViewById(R.id.title_lin);
		titlename = (TextView) findViewById(R.id.title_name);
		process = findViewById(R.id.detail_process);
		bookname = (TextView) findViewById(R.id.detail_bookname);
		bookimg = (ImageView) findViewById(R.id.datail_book_img);
		bookauthor = (TextView) findViewById(R.id.detail_author);
		bookfenlei = (TextView) findViewById(R.id.detail_fenlei);
		islianzai = (TextView) findViewById(R.id.detail_lianzai);
		bookzishu = (TextView) findViewById(R.id.detail_zishu);
		startreadiv = (ImageView) findViewById(R.id.detail_startread);
		selectdiriv = (ImageView) findViewById(R.id.detail_finddir);
		removebookcityiv = (ImageView) findViewById(R.id.detail_removebookcity);
		addbookcityiv = (ImageView) findViewById(R.id.detail_addbookcity);
		newdir = (TextView) findViewById(R.id.detail_zuixin);
		newtime = (TextView) findViewById(R.id.detail_gengxinshijian);
		enteriv = (ImageView) findViewById(R.id.detail_enter);
		baijiniv = (ImageView) findViewById(R.id.detail_baijin);
		jianjie = (TextView) findViewById(R.id.detail_jianjie);
		huiyuan = (TextView) findViewById(R.id.detail_huiyuan);
		relative.setOnClickListener(this);
		titlelin.setOnClickListener(this);
		titlename.setText("书籍详情");
		startreadiv.setOnClickListener(this);
		selectdiriv.setOnClickListener(this);
		addbookcityiv.setOnClickListener(this);
		removebookcityiv.setOnClickListener(this);
		enteriv.setOnClickListener(this);
		animationIVV= (ImageView) findViewById(R.id.net_img);
		}

	/**
	 * Shows the network-error view only when the reply equals Model.NET_ERROR, and hides it for
	 * any other reply.
	 */
	public void check(String content) {
		if (Model.NET_ERROR.equals(content)) {
			net.setVisibility(View.VISIBLE);
		} else {
			net.setVisibility(View.GONE);
		}
	}

	/**
	 * 重新加载
	 * 
	 * @param v
	 */
	public void onAgain(View v) {
		// Repeats the same two steps as onResume, in the same order, so the shelf state is known
		// before the reply arrives.
		shelfIsExist(bk_id);
		loadbookinfo(bk_id);

		AnimationDrawable animationDrawable = (AnimationDrawable) animationIVV
				.getDrawable();
		// Stopping first makes a running animation start over, because a start call on a running
		// AnimationDrawable does not restart it.
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
			animationDrawable.start();
		} else {
			animationDrawable.start();
		}
	}

	@Override
	public void onResume() {
		// Runs on every return to this screen, so the shelf state and book data are refreshed
		// after the reading or menu screens close.
		shelfIsExist(bk_id);
		loadbookinfo(bk_id);
		super.onResume();
	}

	public void shelfIsExist(String bk_id) {
		// A new DBManager is made per call; the add button is hidden exactly when the book is
		// already on the shelf.
		DBManager dbManager = new DBManager(DetailBookActivity.this);
		if (dbManager.shelfIsExist(bk_id)) {
			addbookcityiv.setVisibility(View.GONE);
			isExist = true;
		} else {
			addbookcityiv.setVisibility(View.VISIBLE);
			isExist = false;
		}

	}

	/**
	 * If the book is on the shelf, the stored Bean wins and the JSON is ignored. Otherwise getBean
	 * builds one, which is null when "chapters" is missing or empty.
	 */
	private void initBookInfo(JSONObject jsonObject) {
		if (isExist) {
			DBManager dbManager = new DBManager(
					DetailBookActivity.this);
			bookInfo = dbManager.getBeanFromDB(bk_id);
		} else {
			bookInfo = getBean(jsonObject);
		}
	}

	/**
	 * Created on the main thread as a field, so handleMessage runs there. Worker threads post
	 * 200/201 around adding to the shelf, 25 once book info arrives, and 43 once user info
	 * arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 200:
				mDup = new DialogUpload(DetailBookActivity.this, R.string.addshelf);
				mDup.setCanceledOnTouchOutside(false);
				mDup.show();
				break;
			case 201:
				// The add button is hidden only if the progress dialog from message 200 is still
				// showing.
				if (mDup != null && mDup.isShowing()) {
					mDup.dismiss();
					addbookcityiv.setVisibility(View.GONE);
				}
				break;
			case 25:
				try {

					// If the reply is not a JSON object, the constructor throws and the catch
					// swallows it, so the progress view and the old texts stay as they were.
					check(bookinfoContent);
					JSONObject jsonObject = new JSONObject(bookinfoContent);

					process.setVisibility(View.GONE);
					bookname.setText(jsonObject.optString("name"));
					imageLoader.displayImage(jsonObject.optString("image_url"),
							bookimg, options);
					bookauthor.setText(jsonObject.optString("author"));
					bookfenlei.setText(jsonObject.optString("category"));
					// optInt returns 0 for a missing key, so a reply without "fullflag" also shows
					// "连载中"; any nonzero value shows "已完结".
					islianzai.setText(jsonObject.optInt("fullflag") == 0 ? "连载中"
							: "已完结");
					bookzishu.setText(jsonObject.optString("size"));
					newdir.setText(jsonObject.optString("lastChName"));
					newtime.setText(CommonUtil.getStrTime(jsonObject
							.optString("lastUpTime")));
					Log.e("hehe", "getStrTime    ="
							+ jsonObject.optString("lastUpTime"));
					if (jsonObject.optInt("is_vip") == 1) {
						baijiniv.setVisibility(View.VISIBLE);
						huiyuan.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE keeps the badge's space in the layout, while GONE removes the
						// member label completely.
						baijiniv.setVisibility(View.INVISIBLE);
						huiyuan.setVisibility(View.GONE);
					}
					jianjie.setText(jsonObject.optString("desc"));

					// Runs after every view is filled, so the page still shows the book even when
					// getBean returns null.
					initBookInfo(jsonObject);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 43:
				try {
					check(userInfoContent);

					JSONObject jsonObject = new JSONObject(userInfoContent);
					// optString returns "" for a missing key, so only an explicit "2003" sends the
					// user to login and closes this screen.
					if (jsonObject.optString("error_code").equals("2003")) {
						Intent intent = new Intent(DetailBookActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Every button but the title acts on bookInfo, which is null until the book info has
		// loaded, and for a book without chapters.
		if (bookInfo == null && v.getId() != R.id.title_lin) {
			return;
		}
		switch (v.getId()) {
		case R.id.detail_startread:
			android.util.Log.i("--test--", "点击开始阅读按钮" + System.currentTimeMillis());
			Intent intent = new Intent(DetailBookActivity.this,
					ReadBookActivity.class);
			intent.putExtra("Bean", bookInfo);
			android.util.Log.i("--test--", "开始跳转" + System.currentTimeMillis());
			startActivity(intent);
			break;
		case R.id.detail_finddir:
			Intent menuIntent = new Intent(DetailBookActivity.this, ArticleMenuActivity.class);
			menuIntent.putExtra("Bean", bookInfo);
			startActivity(menuIntent);
			break;
		case R.id.detail_removebookcity:
			DBManager dbManager = new DBManager(DetailBookActivity.this);
			// The book's row is deleted, but bookInfo is kept and only flagged as not from the
			// database, so later taps still work on it.
			dbManager.shelfDelete(Integer.valueOf(bk_id));
			bookInfo.setFromDb(false);
			addbookcityiv.setVisibility(View.VISIBLE);
			break;
		case R.id.detail_addbookcity:
			// The database write runs off the main thread, and the dialog and the button are
			// changed only through handler messages 200 and 201 on the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(200);
					DBManager dbManager = new DBManager(
							DetailBookActivity.this);
					dbManager.addToShelf(bookInfo); // 添加到数据库
					bookInfo.setFromDb(true);
					handler.sendEmptyMessage(201);
				}
			}).start();

			break;
		// The detail area and the enter arrow both open the reader at the newest chapter via
		// enterUpdate.
		case R.id.book_detail_rea:
			enterUpdate();
			break;
		case R.id.detail_enter:
			enterUpdate();
			break;
		case R.id.title_lin:
			finish();
			break;
		}
	}

	/**
	 * Takes the last element of the chapter list as the chapter to open and writes its id and name
	 * into the same bookInfo object, not a copy. For example, with chapters [c1, c2, c3], getBean
	 * first records c1 and this method overwrites that with c3. The list must be non-empty;
	 * getBean only returns a Bean when at least one chapter was parsed.
	 */
	public void enterUpdate() {
		Intent intent = new Intent(DetailBookActivity.this,
				ReadBookActivity.class);
		Bean dbBean = bookInfo;
		// 更改书架的阅读内容以及所读章节id
		ChapterBean bean = dbBean.getChapters().get(
				dbBean.getChapters().size() - 1);
		dbBean.getBookShelf().setBookLatestChapterId(bean.getChapterid());
		dbBean.getBookShelf().setBookLatestChaptername(bean.getChaptername());
		intent.putExtra("Bean", dbBean);
		startActivity(intent);
	}

	/**
	 * Builds a shelf entry with fixed defaults ("0", "未读", hasnew "1", empty string) and a chapter
	 * list from "chapters". Without that array, or with it empty, it shows a toast and returns null.
	 */
	public Bean getBean(JSONObject jsonObject) {
		String bookid = bk_id;
		String bookname = jsonObject.optString("name");
		String bookauthor = jsonObject.optString("author");
		String bookcover = jsonObject.optString("image_url");
		String bookUpdateDir = jsonObject.optString("lastChName");
		String bookUpdateTime = CommonUtil.getStrTime(jsonObject
				.optString("lastUpTime"));
		String hasnew = "1";
		String is_vip = jsonObject.optString("is_vip");// 是否vip

		/************************ 解析本地书架对象 *************************/
		BookShelfBean bookShelf = new BookShelfBean(bookid, bookname,
				bookauthor, bookcover, bookUpdateDir, bookUpdateTime, "0",
				"未读", hasnew, "", is_vip);
		// optJSONArray returns null when the key is missing or not an array; both cases, and an
		// empty array, fall through to the toast.
		JSONArray array = jsonObject.optJSONArray("chapters");
		if (array != null && array.length() > 0) {
			ArrayList<ChapterBean> chapters = new ArrayList<ChapterBean>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				String chapterid = json.optString("id");
				String chaptername = json.optString("name");
				String chapterprice = json.optString("price");
				String chapterwordsCount = json.optString("wordsCount");
				// Each chapter starts as not cached, with its position at 0.
				String isCached = "0";
				String currentIndex = "0";
				ChapterBean chapter = new ChapterBean(bookid, chapterid,
						chaptername, chapterprice, chapterwordsCount, isCached,
						currentIndex);
				chapters.add(chapter);
			}
			// 设置最新章节与最新章节id
			bookShelf.setBookLatestChapterId(chapters.get(0).getChapterid());
			bookShelf
					.setBookLatestChaptername(chapters.get(0).getChaptername());
			// 返回Bean
			Bean bean = new Bean(bookid, bookShelf, chapters);
			// Marks the Bean as built from the network rather than loaded from the shelf database.
			bean.setFromDb(false);
			return bean;
		} else {
			Toast.makeText(DetailBookActivity.this, "该书章节不全", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Each call starts its own thread. Overlapping calls, such as onResume followed by onAgain,
	 * each overwrite bookinfoContent and post their own message 25.
	 */
	public void loadbookinfo(final String bk_id) {
		new Thread() {
			@Override
			public void run() {
				bookinfoContent = Model.getBookInfo(CommonUtil
						.GetBookInfoParams(bk_id));
				handler.sendEmptyMessage(25);
			}
		}.start();
	}

	/**
	 * Builds the request from the access_token field with action "201"; the reply goes to
	 * userInfoContent and is handled by message 43.
	 */
	public void loaduserInfo() {
		new Thread() {
			@Override
			public void run() {
				userInfoContent = Model.getUserInfo(CommonUtil
						.GetUserInfoParams(access_token, "201"));
				handler.sendEmptyMessage(43);
			}
		}.start();
	}

}
