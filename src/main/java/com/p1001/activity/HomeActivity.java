/*
 * Shows a home screen with a looping image banner, several book and recommendation lists, three
 * switchable ranking lists and a short-lived bar for continuing the last book. Each list is
 * fetched on its own background thread, which stores the raw JSON string in a field and sends a
 * numbered message to one Handler. That Handler parses the string on the main thread and fills the
 * matching ListView through an adapter. The banner message falls through into the auto-scroll
 * message, which reposts itself every INTERVAL until onDestroy removes it. Pull-to-refresh and
 * onAgain rerun the same loaders, and clicks on the navigation views open other activities.
 */
package com.p1001.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.w.song.widget.navigation.PressNavigationBar;
import cn.w.song.widget.navigation.PressNavigationBar.PressNavigationBarListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p1001.R;
import com.p1001.adapter.BookListAdapter;
import com.p1001.adapter.BookListTopAdapter;
import com.p1001.adapter.CommendAdapter;
import com.p1001.adapter.RankAdapter;
import com.p1001.common.Model;
import com.p1001.db.Bean;
import com.p1001.util.ApplicationUtil;
import com.p1001.util.CommonUtil;
import com.p1001.util.RefreshableView;
import com.p1001.util.RefreshableView.RefreshListener;
import com.p1001.util.SharedPreferenceUtil;
import com.p1001.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class HomeActivity extends BaseActivity implements OnClickListener,
		RefreshListener {
	// ViewPager
	private ArrayList<ImageView> mActivityimages;
	/**
	 * Indicator dots, one per banner image and in the same order, so the index here is an image
	 * index, not a pager position.
	 */
	private ArrayList<View> mDots;
	private static final int INTERVAL = 5000; // 5s 空闲广告播放时间间隔
	private MyViewPager mVpActivity;
	/**
	 * Number of banner images, 1 to 4 once the banner is parsed. PVAdapter and
	 * MyPageChangeListener both fold pager positions with it.
	 */
	private int mCount;
	/**
	 * Shared between the pager's touch listener and message 3. Touch-down and move clear it and
	 * release sets it again, and the page only advances while it is true.
	 */
	private boolean mAuto = true;
	private FrameLayout mFlBanner;
	private int mWidthPixels;
	private ImageView toclassifyimg, tomanimg, towomanimg, towholeimg;

	private ListView weekhotlv, newbooklv;
	private View weekhotloading, newbookloading, net;
	ImageView animationIVV;

	private ListView mancommendlv, mancommendtoplv, womancommendlv,
			womancommendtoplv, listtoplv1, listtoplv2, listtoplv3,
			wholeselectionlv, wholeselectiontoplv;
	private View mancommendloading, womancommendloading, wholeselectionloading,
			listlv1loading, listlv2loading, listlv3loading;
	private Button morerankbtn, entermanbtn, enterwomanbtn, enterwholebtn;
	private ListView listlv1, listlv2, listlv3;
	private LinearLayout dianjiLayout, xiaoliangLayout, shoucangLayout;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private RefreshableView mRefreshableView;
	
	private MyApplication application = null;
	/**
	 * Filled only when the more-rankings button is clicked.
	 */
	private MainActivity.MyHandler mainHandler = null;

	// 漂浮窗口相关变量
	WindowManager mWindowManager;
	LinearLayout mFloatLayout;
	TextView mFloatView;
	WindowManager.LayoutParams wmParams;
	/**
	 * Last reading state loaded from preferences in onCreate. The floating bar's text and click
	 * target come from it.
	 */
	Bean bean;
	/**
	 * Overwritten for each banner entry inside the parsing loop, so after the loop they hold the
	 * last entry's values.
	 */
	String idd, imgurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home);
		
		bean = SharedPreferenceUtil.getBean(HomeActivity.this);
		// Only a stored book id other than "0" creates the bar. With "0", neither the bar nor its
		// delayed removal is set up.
		if (!bean.getBookid().equals("0")){
			setfloatwindow(bean);
		}
		
		// The Handler runs on this same main thread, so no loader result is handled before
		// onCreate returns and every view lookup in initview is finished.
		initview();

	}
	
	/**
	 * If createFloatView throws, the bean is logged and the removal is still scheduled.
	 */
	public void setfloatwindow(Bean bean){
		try {
			createFloatView(bean);
			
		} catch (Exception e) {
			Log.e("hehe", "首页浮动条实体      "+bean.toString());
			e.printStackTrace();
		}
		
		// A bar that createFloatView added is removed 10000 ms later. The Runnable runs on the main
		// thread through this Handler.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The parent check leaves the window alone when the bar was never attached, for
				// example when addView threw before it.
				if (mFloatLayout != null && mFloatLayout.getParent() != null) {
					mWindowManager.removeView(mFloatLayout);
				}
			}
		}, 10000);
	}

	/**
	 * Builds the window parameters, inflates float_layout, adds it through the activity's
	 * WindowManager, and only then fills in the text and click handler. Exceptions propagate to
	 * setfloatwindow.
	 */
	private void createFloatView(final Bean bean) {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = getWindowManager();
		// TYPE_APPLICATION places the bar in its own window above the activity (TYPE_PHONE is
		// refused from Android 8). FLAG_NOT_FOCUSABLE lets key input keep going to the activity
		// underneath.
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; // 设置window type
		wmParams.format = PixelFormat.RGBA_8888;

		// 设置Window flag
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// With LEFT | BOTTOM gravity, x and y are offsets from the bottom-left corner, so y = 14
		// lifts the bar 14 px above the bottom edge.
		wmParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		// 设置x、y初始值
		wmParams.x = 0;
		wmParams.y = 14;

		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = getLayoutInflater();
		// 获取浮动窗口视图所在布局
		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.float_layout,
				null);
		// 添加mFloatLayout
		mWindowManager.addView(mFloatLayout, wmParams);

		// The lookup goes through the inflated layout, not the activity, because the bar lives in
		// its own window.
		mFloatView = (TextView) mFloatLayout.findViewById(R.id.float_id);
		// The text is the fixed prefix followed by the shelf entry's book name, two spaces and its
		// latest chapter name.
		mFloatView.setText("继续阅读：" + bean.getBookShelf().getBookName() + "  "
				+ bean.getBookShelf().getBookLatestChaptername());
		mFloatView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the bar opens ReadBookActivity with the whole Bean under the key "Bean".
				Intent mIntent = new Intent(HomeActivity.this,ReadBookActivity.class);
				mIntent.putExtra("Bean", bean);
				startActivity(mIntent);
			}
		});

	}
	
	
	/**
	 * 首页banner
	 */
	private void setViewPager() {
		// Banner images show one placeholder while loading or for an empty URI and another on
		// failure. They are cached in memory and on disc, and decoded as RGB_565, which uses 2
		// bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imgloader_viewpager_1)
				.showImageForEmptyUri(R.drawable.imgloader_viewpager_1)
				.showImageOnFail(R.drawable.imgloader_viewpager_2)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mFlBanner = (FrameLayout) findViewById(R.id.flBanner);
		mWidthPixels = ApplicationUtil.getScreenWidth(this);
		// The banner frame is the full screen width and 40 % of it tall. For example, a width of
		// 1080 px gives (int)(1080 * 0.4f) = 432 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				mWidthPixels, (int) (mWidthPixels * 0.4f));
		layoutParams.gravity = Gravity.CENTER;
		mFlBanner.setLayoutParams(layoutParams);

	}

	/**
	 * 初始化
	 */
	public void initview() {
		net = findViewById(R.id.home_net);
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		// Pulling the view calls onRefresh on this activity.
		mRefreshableView.setRefreshListener(this);
		mRefreshableView.setFocusable(true);
		mRefreshableView.setFocusableInTouchMode(true);
		mRefreshableView.requestFocus();
		
		// setViewPager builds options, which message 1 passes to the image loader. Calling it
		// here, before the banner loader starts, guarantees options exists when that message is
		// handled.
		setViewPager();
		loadingContent();
		
		// The pager is looked up after loadingContent has started. It is still found before
		// message 1 is handled, because that message waits until this main-thread method returns.
		mVpActivity = (MyViewPager) findViewById(R.id.vpActivity);

		tomanimg = (ImageView) findViewById(R.id.to_man);
		towomanimg = (ImageView) findViewById(R.id.to_woman);
		towholeimg = (ImageView) findViewById(R.id.to_whole);
		toclassifyimg = (ImageView) findViewById(R.id.to_baoyue);
		tomanimg.setOnClickListener(this);
		towomanimg.setOnClickListener(this);
		towholeimg.setOnClickListener(this);
		toclassifyimg.setOnClickListener(this);

		weekhotlv = (ListView) findViewById(R.id.home_weekhot);

		weekhotloading = findViewById(R.id.home_weekhot_process);
		newbooklv = (ListView) findViewById(R.id.home_newbook);
		newbookloading = findViewById(R.id.home_newbook_process);

		mancommendlv = (ListView) findViewById(R.id.home_man_recommend);
		mancommendloading = findViewById(R.id.home_man_recommend_process);
		mancommendtoplv = (ListView) findViewById(R.id.home_man_recommend_top);
		entermanbtn = (Button) findViewById(R.id.home_man_enter);
		entermanbtn.setOnClickListener(this);

		womancommendlv = (ListView) findViewById(R.id.home_woman_recommend);
		womancommendloading = findViewById(R.id.home_woman_recommend_process);
		womancommendtoplv = (ListView) findViewById(R.id.home_woman_recommend_top);
		enterwomanbtn = (Button) findViewById(R.id.home_woman_enter);
		enterwomanbtn.setOnClickListener(this);

		wholeselectionlv = (ListView) findViewById(R.id.home_whole_selection);
		wholeselectionloading = findViewById(R.id.home_whole_selection_process);
		wholeselectiontoplv = (ListView) findViewById(R.id.home_whole_selection_top);
		enterwholebtn = (Button) findViewById(R.id.home_whole_enter);
		enterwholebtn.setOnClickListener(this);

		// ThreeRankList ends by calling load(), so all list loaders start from this call, not from
		// initview directly.
		ThreeRankList();
		// onAgain casts this view's drawable to AnimationDrawable and restarts it.
		animationIVV = (ImageView) findViewById(R.id.net_img);
	}

	/**
	 * Reruns every list loader plus the banner loader. When the animation is already running,
	 * stop() is called first, so start() begins it again from the first frame.
	 */
	public void onAgain(View v) {
		load();
		loadingContent();
		AnimationDrawable drawable = (AnimationDrawable) animationIVV
				.getDrawable();
		if (drawable.isRunning()) {
			drawable.stop();
			drawable.start();
		} else {
			drawable.start();
		}
	}

	/**
	 * Starts eight independent threads, one per list, whose messages may arrive in any order. The
	 * banner is not included; loadingContent loads it.
	 */
	public void load() {
		loadingClickRank();
		loadingSaleRank();
		loadingStoreRank();
		loadingWeekHot();
		loadingQianLi();
		loadingManCommend();
		loadingWomanCommend();
		loadingWholeCommend();
	}

	/**
	 * 点击、销量、收藏排行榜
	 */
	public void ThreeRankList() {
		dianjiLayout = (LinearLayout) findViewById(R.id.home_three_list1_lin);
		listlv1 = (ListView) findViewById(R.id.home_three_list1);
		listlv1loading = findViewById(R.id.home_three_list1_process);
		listtoplv1 = (ListView) findViewById(R.id.home_three_list1_top);

		xiaoliangLayout = (LinearLayout) findViewById(R.id.home_three_list2_lin);
		listlv2 = (ListView) findViewById(R.id.home_three_list2);
		listlv2loading = findViewById(R.id.home_three_list2_process);
		listtoplv2 = (ListView) findViewById(R.id.home_three_list2_top);

		shoucangLayout = (LinearLayout) findViewById(R.id.home_three_list3_lin);
		listlv3 = (ListView) findViewById(R.id.home_three_list3);
		listlv3loading = findViewById(R.id.home_three_list3_process);
		listtoplv3 = (ListView) findViewById(R.id.home_three_list3_top);

		morerankbtn = (Button) findViewById(R.id.home_rank_more);
		morerankbtn.setOnClickListener(this);

		PressNavigationBar pressNavigationBar = (PressNavigationBar) findViewById(R.id.home_pressNavigationBar);

		// Parallel arrays with one entry per tab. The loop reads image.length entries, so every
		// array needs at least that many.
		String[] text = { "点击榜", "销量榜", "收藏榜" };
		int[] textSize = { 16, 16, 16 };
		int[] textColor = { R.color.home_tab, R.color.home_tab,
				R.color.home_tab };
		int[] imageSelected = { R.drawable.home_button_tab_click,
				R.drawable.home_button_tab_click,
				R.drawable.home_button_tab_click };
		int[] image = { R.drawable.home_button_tab,
				R.drawable.home_button_tab, R.drawable.home_button_tab };

		List<Map<String, Object>> pressBarList = new LinkedList<Map<String, Object>>();
		for (int i = 0; i < image.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", text[i]);
			map.put("textSize", textSize[i]);
			// Color resource ids are resolved to color values here, while the image entries stay
			// as drawable resource ids.
			map.put("textColor", getResources().getColor(textColor[i]));
			map.put("image", image[i]);
			map.put("imageSelected", imageSelected[i]);
			pressBarList.add(map);
		}
		pressNavigationBar.addChild(pressBarList);
		pressNavigationBar
				.setPressNavigationBarListener(new PressNavigationBarListener() {
					@Override
					public void onNavigationBarClick(int itemId, View v,
							MotionEvent event) {
						// itemId is the tab index in list order: 0 for clicks, 1 for sales, 2 for
						// collections. Each case leaves exactly one layout visible, and any other
						// id changes nothing.
						switch (itemId) {
						case 0:
							dianjiLayout.setVisibility(View.VISIBLE);
							xiaoliangLayout.setVisibility(View.GONE);
							shoucangLayout.setVisibility(View.GONE);
							break;
						case 1:
							dianjiLayout.setVisibility(View.GONE);
							xiaoliangLayout.setVisibility(View.VISIBLE);
							shoucangLayout.setVisibility(View.GONE);
							break;
						case 2:
							dianjiLayout.setVisibility(View.GONE);
							xiaoliangLayout.setVisibility(View.GONE);
							shoucangLayout.setVisibility(View.VISIBLE);
							break;
						}
					}
				});
		// Runs after this method has bound the three ranking lists, their top lists and their
		// loading views.
		load();
	}

	@Override
	public void onClick(View v) {
		// The four image shortcuts and the three enter buttons each open an activity, so to_man
		// and home_man_enter both lead to ManActivity, and the same holds for woman and whole.
		switch (v.getId()) {
		case R.id.to_man: {
			Intent manIntent = new Intent(HomeActivity.this, ManActivity.class);
			startActivity(manIntent);
		}
			break;
		case R.id.to_woman: {
			Intent womanIntent = new Intent(HomeActivity.this,
					WomanActivity.class);
			startActivity(womanIntent);
		}
			break;
		case R.id.to_whole: {
			Intent wholeIntent = new Intent(HomeActivity.this,
					WholeActivity.class);
			startActivity(wholeIntent);
		}
			break;
		case R.id.to_baoyue: {
			Intent baoyueIntent = new Intent(HomeActivity.this,
					VIPBookActivity.class);
			startActivity(baoyueIntent);
		}
			break;
		case R.id.home_man_enter: {
			Intent manenterIntent = new Intent(HomeActivity.this,
					ManActivity.class);
			startActivity(manenterIntent);
		}
			break;
		case R.id.home_woman_enter: {
			Intent womanenterIntent = new Intent(HomeActivity.this,
					WomanActivity.class);
			startActivity(womanenterIntent);
		}
			break;
		case R.id.home_whole_enter: {
			Intent wholeenterIntent = new Intent(HomeActivity.this,
					WholeActivity.class);
			startActivity(wholeenterIntent);
		}
			break;
		case R.id.home_rank_more: {
			// No activity is started here. Empty message 24 is sent to the handler that the
			// application returns.
			application = (MyApplication) getApplication();
			mainHandler = application.getHandler();
			mainHandler.sendEmptyMessage(24);
		}
			break;
		}
	}

	/**
	 * Every list result passes through this method, so the network view's visibility follows the
	 * most recently handled response.
	 */
	public void check(String str) {
		if (Model.NET_ERROR.equals(str)) {
			net.setVisibility(View.VISIBLE);
		} else {
			net.setVisibility(View.GONE);
		}
	}

	/**
	 * Each string is written by one loader thread and read on the main thread by the Handler case
	 * for that loader's message code.
	 */
	private String vpContent, weekHotContent, qianliContent,
			mancommendContent, womancommendContent, wholecommendContent,
			clickContent, saleContent, storeContent;

	/**
	 * Fetches the banner list with parameter "202" on a new thread, rewrites the string, prints it
	 * and sends message 1.
	 */
	public void loadingContent() {
		new Thread() {
			public void run() {
				vpContent = Model.getThemReader(CommonUtil
						.GetHomeThemListParams("202"));
				
				vpContent = vpContent.replace("com","com.cn");
				
				System.out.println("===>>"+vpContent);
				handler.sendEmptyMessage(1);
			};
		}.start();
	}

	/**
	 * Each loader follows one pattern: fetch on a new thread, store the string, send a code. Here
	 * recommend id 233 fills weekhotlv through message 2.
	 */
	public void loadingWeekHot() {
		new Thread() {
			public void run() {
				weekHotContent = Model.getRecommend(CommonUtil
						.GetCommendParams(233));
				handler.sendEmptyMessage(2);
			};
		}.start();
	}

	/**
	 * Recommend id 234 fills newbooklv through message 4.
	 */
	public void loadingQianLi() {
		new Thread() {
			public void run() {
				qianliContent = Model.getRecommend(CommonUtil
						.GetCommendParams(234));
				handler.sendEmptyMessage(4);
			};
		}.start();
	}

	/**
	 * Recommend id 235 fills the man section through message 5.
	 */
	public void loadingManCommend() {
		new Thread() {
			public void run() {
				mancommendContent = Model.getRecommend(CommonUtil
						.GetCommendParams(235));
				handler.sendEmptyMessage(5);
			};
		}.start();
	}

	/**
	 * Recommend id 236 fills the woman section through message 6.
	 */
	public void loadingWomanCommend() {
		new Thread() {
			public void run() {
				womancommendContent = Model.getRecommend(CommonUtil
						.GetCommendParams(236));
				handler.sendEmptyMessage(6);
			};
		}.start();
	}

	/**
	 * Recommend id 237 fills the whole-selection section through message 7.
	 */
	public void loadingWholeCommend() {
		new Thread() {
			public void run() {
				wholecommendContent = Model.getRecommend(CommonUtil
						.GetCommendParams(237));
				handler.sendEmptyMessage(7);
			};
		}.start();
	}

	/**
	 * Ranking "clickAll" fills the first tab's lists through message 15.
	 */
	public void loadingClickRank() {
		new Thread() {
			public void run() {
				clickContent = Model.getRanking(CommonUtil
						.GetRankParams("clickAll"));
				handler.sendEmptyMessage(15);
			};
		}.start();
	}

	/**
	 * Ranking "sellingBang" fills the second tab's lists through message 16.
	 */
	public void loadingSaleRank() {
		new Thread() {
			public void run() {
				saleContent = Model.getRanking(CommonUtil
						.GetRankParams("sellingBang"));
				handler.sendEmptyMessage(16);
			};
		}.start();
	}

	/**
	 * Ranking "collectionAll" fills the third tab's lists through message 17.
	 */
	public void loadingStoreRank() {
		new Thread() {
			public void run() {
				storeContent = Model.getRanking(CommonUtil
						.GetRankParams("collectionAll"));
				handler.sendEmptyMessage(17);
			};
		}.start();
	}

	/**
	 * Created in a field initializer during construction on the main thread, so handleMessage runs
	 * there and may touch views. Code 3 drives auto-scroll and 300 ends a refresh; the rest carry
	 * loader results.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 活动
				try {
					check(vpContent);
					// A string that is not a JSON array throws JSONException. Control then
					// continues past the catch into case 3 and starts the loop anyway.
					JSONArray jsonarray = new JSONArray(vpContent);
					// An empty array breaks out of the whole switch, so the banner stays empty and
					// auto-scroll never starts.
					if (jsonarray.length() == 0) {
						break;
					}

					mActivityimages = new ArrayList<ImageView>();
					// The banner uses up to four pages. The loop reads the first four array
					// entries, or fewer when the array is shorter, and pairs entry i with dot i.
					mCount = Math.min(4, jsonarray.length());
					List<View> allDots = new ArrayList<View>();

					// The layout holds four fixed dot views. Only the first mCount are made
					// visible, and the rest keep their layout visibility.
					allDots.add(findViewById(R.id.vActivitydot0));
					allDots.add(findViewById(R.id.vActivitydot1));
					allDots.add(findViewById(R.id.vActivitydot2));
					allDots.add(findViewById(R.id.vActivitydot3));

					mDots = new ArrayList<View>();
					// Clears the whole disc cache of the shared ImageLoader on every banner load,
					// not only the banner images.
					imageLoader.clearDiscCache();
					for (int i = 0; i < mCount; i++) {
						ImageView bannerImage = new ImageView(
								HomeActivity.this);

						JSONObject json = jsonarray.optJSONObject(i);
						idd = json.optString("id");
						imgurl = json.optString("them_img");

						imageLoader.displayImage(imgurl, bannerImage,
								options);

						// Copied into a final local so each click listener keeps its own entry's
						// id while idd is overwritten by the next iteration.
						final String bannerId = idd;
						bannerImage.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent VPBookIntent = new Intent(
										HomeActivity.this, VPBookActivity.class);
								VPBookIntent.putExtra("id", bannerId);
								startActivity(VPBookIntent);
							}
						});
						bannerImage.setScaleType(ScaleType.FIT_XY);
						mActivityimages.add(bannerImage);

						View view = allDots.get(i);
						view.setVisibility(View.VISIBLE);
						mDots.add(view);
					}

					// Marks dot 0 as focused to match MyPageChangeListener's starting oldPosition
					// of 0.
					mDots.get(0).setBackgroundResource(R.drawable.dot_focused);
					mVpActivity
							.setOnPageChangeListener(new MyPageChangeListener());
					mVpActivity.setAdapter(new PVAdapter());

					mVpActivity.setOnTouchListener(new OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:// 按住动作
								mAuto = false; // 触摸时，不滚动
								break;
							case MotionEvent.ACTION_UP:
								mAuto = true;
								break;
							case MotionEvent.ACTION_MOVE:
								mAuto = false;
								break;
							}
							// The pager still handles the touch itself only when this returns
							// false.
							return onTouchEvent(event);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 继续执行case 3，启动自动轮播
			case 3:
				if (mAuto) {
					// The adapter reports Integer.MAX_VALUE pages for more than one image, so
					// adding 1 keeps moving forward, and the position is folded back onto an image
					// by mCount.
					mVpActivity.setCurrentItem(mVpActivity.getCurrentItem() + 1);
				}
				removeMessages(3); // a second load of the banner keeps one loop
				sendMessageDelayed(handler.obtainMessage(3), INTERVAL);
				break;
			case 2:
				try {
					check(weekHotContent);
					JSONArray array = new JSONArray(weekHotContent);
					// The loading view is hidden only after parsing succeeds, so on a
					// JSONException it stays visible.
					weekhotloading.setVisibility(View.GONE);
					weekhotlv.setAdapter(new BookListAdapter(array, HomeActivity.this));
					Utility.setListViewHeightBasedOnChildren(weekhotlv);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					check(qianliContent);
					JSONArray array = new JSONArray(qianliContent);
					newbookloading.setVisibility(View.GONE);
					newbooklv.setAdapter(new BookListAdapter(array, HomeActivity.this));
					Utility.setListViewHeightBasedOnChildren(newbooklv);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Cases 5 to 7 share one parsed array between a BookListTopAdapter and a
			// CommendAdapter. They differ only in their views and the third argument: 0, 1 or 2.
			case 5:
				try {
					check(mancommendContent);
					JSONArray array = new JSONArray(mancommendContent);
					mancommendloading.setVisibility(View.GONE);

					BookListTopAdapter topadapter = new BookListTopAdapter(
							array, HomeActivity.this);
					mancommendtoplv.setAdapter(topadapter);

					CommendAdapter adapter = new CommendAdapter(array,
							HomeActivity.this, 0);
					mancommendlv.setAdapter(adapter);
					Utility.setListViewHeightBasedOnChildren(mancommendlv);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 6:
				try {
					check(womancommendContent);
					JSONArray array = new JSONArray(womancommendContent);
					womancommendloading.setVisibility(View.GONE);

					BookListTopAdapter topadapter = new BookListTopAdapter(
							array, HomeActivity.this);
					womancommendtoplv.setAdapter(topadapter);

					CommendAdapter adapter = new CommendAdapter(array,
							HomeActivity.this, 1);
					womancommendlv.setAdapter(adapter);
					Utility.setListViewHeightBasedOnChildren(womancommendlv);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 7:
				try {
					check(wholecommendContent);
					JSONArray array = new JSONArray(wholecommendContent);
					wholeselectionloading.setVisibility(View.GONE);

					BookListTopAdapter topadapter = new BookListTopAdapter(
							array, HomeActivity.this);
					wholeselectiontoplv.setAdapter(topadapter);

					CommendAdapter adapter = new CommendAdapter(array,
							HomeActivity.this, 2);
					wholeselectionlv.setAdapter(adapter);
					Utility.setListViewHeightBasedOnChildren(wholeselectionlv);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Cases 15 to 17 do the same for the ranking tabs with RankAdapter.
			case 15:
				try {
					check(clickContent);
					JSONArray array = new JSONArray(clickContent);
					listlv1loading.setVisibility(View.GONE);

					BookListTopAdapter topadapter = new BookListTopAdapter(
							array, HomeActivity.this);
					listtoplv1.setAdapter(topadapter);

					listlv1.setAdapter(new RankAdapter(array, HomeActivity.this));
					Utility.setListViewHeightBasedOnChildren(listlv1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 16:
				try {
					check(saleContent);
					// Unlike the other cases, this one hides the loading view before parsing, so
					// it disappears even when parsing fails.
					listlv2loading.setVisibility(View.GONE);
					JSONArray array = new JSONArray(saleContent);

					BookListTopAdapter topadapter = new BookListTopAdapter(
							array, HomeActivity.this);
					listtoplv2.setAdapter(topadapter);

					listlv2.setAdapter(new RankAdapter(array, HomeActivity.this));
					Utility.setListViewHeightBasedOnChildren(listlv2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 17:
				try {
					check(storeContent);
					JSONArray array = new JSONArray(storeContent);
					listlv3loading.setVisibility(View.GONE);

					BookListTopAdapter topadapter = new BookListTopAdapter(
							array, HomeActivity.this);
					listtoplv3.setAdapter(topadapter);

					listlv3.setAdapter(new RankAdapter(array, HomeActivity.this));
					Utility.setListViewHeightBasedOnChildren(listlv3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Sent by onRefresh 2000 ms after the reload starts, whether or not the loads have
			// finished. It stamps the current time and ends the refresh.
			case 300:
				mRefreshableView.setRefreshTime(new SimpleDateFormat(
						"yyyy-MM-dd   HH:mm:ss").format(new Date()));
				mRefreshableView.finishRefresh();
				break;
			}
		};
	};

	/**
	 * The adapter reports Integer.MAX_VALUE pages so the banner can scroll forward without end
	 * (one page for a single image, which cannot stand on two pages at once). Every position is
	 * folded onto one of the mCount images by position % mCount.
	 */
	private class PVAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View view, int position, Object object) {
			// Nothing is removed here. Images stay attached until instantiateItem moves them,
			// which keeps the shared views alive.
			position %= mCount;

		}

		@Override
		public Object instantiateItem(View view, int position) {
			// For example, with mCount 3, position 7 maps to image 1. One image serves many
			// positions, so it may still belong to the pager at another position. It is detached
			// first because addView throws IllegalStateException for a view that already has a
			// parent.
			position %= mCount;
			if (mActivityimages.get(position).getParent() == null)
				((ViewPager) view).addView(mActivityimages.get(position));
			else {
				((ViewGroup) mActivityimages.get(position).getParent())
						.removeView(mActivityimages.get(position));
				((ViewPager) view).addView(mActivityimages.get(position));
			}

			// The returned key is the ImageView itself, so isViewFromObject can match it by
			// identity.
			return mActivityimages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		 @Override
		 public int getCount() {
		 return mCount == 1 ? 1 : Integer.MAX_VALUE;
		 }

	}

	class MyPageChangeListener implements OnPageChangeListener {

		/**
		 * Holds an image index from 0 to mCount - 1, not a pager position.
		 */
		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */
		@Override
		public void onPageSelected(int position) {
			// For example, with mCount 4, selecting position 6 unfocuses the previous dot, focuses
			// dot 6 % 4 = 2 and stores 2.
			mDots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			mDots.get(position % mCount).setBackgroundResource(
					R.drawable.dot_focused);
			oldPosition = position % mCount;
		}

		/**
		 * This method will be invoked when the current page is scrolled,
		 * either as part of a programmatically initiated smooth scroll or a
		 * user initiated touch scroll. positionOffset:Value infromt [0.0,1.0]
		 * positionOffsetPixels:Value in pixels indicating the offset from
		 * position.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Called when the scroll state changes. Useful for discovering when
		 * the user begins dragging, when the pager is automatically settling
		 * to the current page, or when it is fully stopped/idle. state:The new
		 * scroll state.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// Reruns the eight list loaders only. The banner is not reloaded on refresh.
		load();
		handler.sendEmptyMessageDelayed(300, 2000);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending auto-scroll message so case 3 stops reposting itself once the activity
		// is destroyed.
		handler.removeMessages(3);
		super.onDestroy();
	}
}
