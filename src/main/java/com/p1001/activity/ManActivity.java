/*
 * Builds the men's channel screen from four server-loaded sections: an editor pick, a potential
 * list, a completed-works list and a click ranking. load() starts four threads; each writes its
 * own String field and posts its own code (8, 9, 10 or 18). For that section, the main-thread
 * handler updates the shared network-error view, parses the JSON array, hides the section's
 * spinner, binds adapters and resizes the list. Pull-to-refresh reruns load() and posts 300 after
 * a fixed delay to stamp the refresh time. Buttons open category lists or detail screens, or close
 * this screen and notify the main activity's handler.
 */
package com.p1001.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p1001.R;
import com.p1001.adapter.BookListAdapter;
import com.p1001.adapter.BookListTopAdapter;
import com.p1001.adapter.CommendAdapter;
import com.p1001.adapter.RankAdapter;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;
import com.p1001.util.RefreshableView;
import com.p1001.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**** 频道：男生 *****/
public class ManActivity extends Base2Activity implements View.OnClickListener,
		RefreshableView.RefreshListener {

	/** 频道：男生 所需要的的二级控件 **/
	private View net;
	private LinearLayout titlelin;
	private TextView titlename;
	private RefreshableView mRefreshableView;
	private Button xuanhuanbtn, dushibtn, xianxiabtn, quanbubtn, morewhole,
			morerank;
	private ListView zhubianlv, qianlilv, quanbenlv, bidulv;
	private ListView qianlitoplv, quanbentoplv, bidutoplv;

	private View zhubianloading, qianliloading, quanbenloading, biduloading;

	/** 其它变量 **/
	ImageView animationIVV;
	/**
	 * Filled in only when the all-categories button is tapped, just before its handler is used.
	 */
	private MyApplication application = null;
	private MainActivity.MyHandler mainHandler = null;

	/** 加载得到的数据 **/
	private String manzhubianContent, manqianliContent, manwholeContent,
			manmustContent;

	/** ImageLoad相关对象 **/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/** 异步加载数据后增强用户体验界面处理 **/
	private Handler handler = new Handler() {
		// Each code matches one loader thread, and 300 comes from onRefresh. Because the threads
		// run independently, the cases can arrive in any order.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 8:

				try {
					// check runs before parsing, so the error view is updated even if the parse
					// then throws. A parse failure is caught below, which leaves the spinner
					// visible and the list unchanged.
					check(manzhubianContent);
					JSONArray zhubianrecommend = new JSONArray(
							manzhubianContent);

					// Hidden only after a successful parse, so a section that fails keeps its
					// loading view.
					zhubianloading.setVisibility(View.GONE);
					BookListAdapter zhubianAdapter = new BookListAdapter(
							zhubianrecommend, ManActivity.this);
					zhubianlv.setAdapter(zhubianAdapter);
					// Sizes the list from its children, so it must run after setAdapter.
					Utility.setListViewHeightBasedOnChildren(zhubianlv);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 9:
				try {
					check(manqianliContent);
					JSONArray qianlirecommend = new JSONArray(manqianliContent);

					qianliloading.setVisibility(View.GONE);
					// The same parsed array feeds both the top list and the main list of this
					// section.
					BookListTopAdapter qianlitopAdapter = new BookListTopAdapter(
							qianlirecommend, ManActivity.this);
					qianlitoplv.setAdapter(qianlitopAdapter);
					CommendAdapter qianliAdapter = new CommendAdapter(
							qianlirecommend, ManActivity.this, 0);
					qianlilv.setAdapter(qianliAdapter);
					Utility.setListViewHeightBasedOnChildren(qianlilv);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 10:
				try {
					check(manwholeContent);
					JSONArray qwanbenrecommend = new JSONArray(manwholeContent);

					quanbenloading.setVisibility(View.GONE);
					BookListTopAdapter wholetopAdapter = new BookListTopAdapter(
							qwanbenrecommend, ManActivity.this);
					quanbentoplv.setAdapter(wholetopAdapter);
					CommendAdapter wholeAdapter = new CommendAdapter(
							qwanbenrecommend, ManActivity.this, 0);
					quanbenlv.setAdapter(wholeAdapter);
					Utility.setListViewHeightBasedOnChildren(quanbenlv);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 18:
				try {
					check(manmustContent);
					// The ranking section pairs a BookListTopAdapter with a RankAdapter over one
					// array.
					JSONArray jsonRankarry = new JSONArray(manmustContent);

					biduloading.setVisibility(View.GONE);
					BookListTopAdapter rankTopAdapter = new BookListTopAdapter(
							jsonRankarry, ManActivity.this);
					bidutoplv.setAdapter(rankTopAdapter);
					RankAdapter rankAdapter = new RankAdapter(jsonRankarry,
							ManActivity.this);
					bidulv.setAdapter(rankAdapter);
					Utility.setListViewHeightBasedOnChildren(bidulv);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case 300:
				// Runs two seconds after onRefresh and stamps the current time, whether or not the
				// four loads have finished.
				mRefreshableView.setRefreshTime(new SimpleDateFormat(
						"yyyy-MM-dd   HH:mm:ss").format(new Date()));
				mRefreshableView.finishRefresh();
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_man);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imgloader_book_1)
				.showImageForEmptyUri(R.drawable.imgloader_book_1)
				.showImageOnFail(R.drawable.imgloader_book_2)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		initheader();
		initview();
	}

	/** 初始化顶部标题栏 **/
	public void initheader() {

		titlelin = (LinearLayout) findViewById(R.id.title_lin);
		titlename = (TextView) findViewById(R.id.title_name);

		titlelin.setOnClickListener(this);
		titlename.setText("男生频道");
	}

	/** 初始化界面 **/
	public void initview() {
		net = findViewById(R.id.man_net);
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
		zhubianlv = (ListView) findViewById(R.id.man_zhubian_recommend);
		zhubianloading = findViewById(R.id.man_zhubian_recommend_process);

		qianlilv = (ListView) findViewById(R.id.man_newbook);
		qianliloading = findViewById(R.id.man_newbook_process);
		qianlitoplv = (ListView) findViewById(R.id.man_newbook_top);
		quanbenlv = (ListView) findViewById(R.id.man_whole);
		quanbenloading = findViewById(R.id.man_whole_process);
		quanbentoplv = (ListView) findViewById(R.id.man_whole_top);

		bidulv = (ListView) findViewById(R.id.man_haveto);
		biduloading = findViewById(R.id.man_haveto_process);
		bidutoplv = (ListView) findViewById(R.id.man_haveto_top);

		xuanhuanbtn = (Button) findViewById(R.id.to_xuanhuan);
		// Makes the first category button focusable in touch mode and gives it focus when the
		// screen opens.
		xuanhuanbtn.setFocusable(true);
		xuanhuanbtn.setFocusableInTouchMode(true);
		xuanhuanbtn.requestFocus();
		dushibtn = (Button) findViewById(R.id.to_dushi);
		xianxiabtn = (Button) findViewById(R.id.to_xianxia);
		quanbubtn = (Button) findViewById(R.id.to_quanbu);

		morewhole = (Button) findViewById(R.id.man_morewhole);
		morerank = (Button) findViewById(R.id.man_morerank);

		animationIVV = (ImageView) findViewById(R.id.net_img);

		xuanhuanbtn.setOnClickListener(this);
		dushibtn.setOnClickListener(this);
		xianxiabtn.setOnClickListener(this);
		quanbubtn.setOnClickListener(this);
		morewhole.setOnClickListener(this);
		morerank.setOnClickListener(this);

		// Called last, after every view field is found, because the handler cases dereference
		// those views.
		load();

	}

	/** 检测网络连接是否正常、异步加载数据过程中的处理 **/
	public void check(String str) {
		// All four sections share this one view, so the latest result decides its visibility. For
		// example, if the ranking fails after the editor pick succeeded, the error view shows; a
		// later successful section hides it again.
		if (Model.NET_ERROR.equals(str)) {
			net.setVisibility(View.VISIBLE);
		} else {
			net.setVisibility(View.GONE);
		}
	}

	/** 图片“再一次”的点击处理 **/
	public void onAgain(View view) {
		// 重新加载数据
		load();
		// 重新进行图片“再一次”动画的播放
		AnimationDrawable frameAnimation = (AnimationDrawable) animationIVV
				.getDrawable();
		// AnimationDrawable.start does nothing while the animation is running, so it is stopped
		// first to replay it from the first frame.
		if (frameAnimation.isRunning()) {
			frameAnimation.stop();
			frameAnimation.start();
		} else {
			frameAnimation.start();
		}
	}

	/** 调用异步进程进行数据的加载 **/
	public void load() {
		// Each call starts its own thread. Calling load() again, as onRefresh and onAgain do,
		// starts four more threads that overwrite the same fields.
		loadingManZhubian();
		loadingManQianli();
		loadingManWhole();
		loadingManmust();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_xuanhuan:
			Intent xuanhuanIntent = new Intent(ManActivity.this,
					BookListActivity.class);
			// The title and cate_id are passed as string extras to BookListActivity. Each category
			// button differs only in these two values.
			xuanhuanIntent.putExtra("title", "东方玄幻");
			xuanhuanIntent.putExtra("cate_id", "5");
			startActivity(xuanhuanIntent);

			break;
		case R.id.to_dushi:
			Intent dushiIntent = new Intent(ManActivity.this,
					BookListActivity.class);
			dushiIntent.putExtra("title", "都市生活");
			dushiIntent.putExtra("cate_id", "28");
			startActivity(dushiIntent);
			break;
		case R.id.to_xianxia:
			Intent xianxiaIntent = new Intent(ManActivity.this,
					BookListActivity.class);
			xianxiaIntent.putExtra("title", "异术超能");
			xianxiaIntent.putExtra("cate_id", "3");
			startActivity(xianxiaIntent);
			break;
		case R.id.to_quanbu:

			// Closes this screen, then sends 51 to the main activity's handler, which is reached
			// through the application object.
			finish();
			application = ((MyApplication) getApplication());
			mainHandler = application.getHandler();
			mainHandler.sendEmptyMessage(51);
			break;

		case R.id.man_morewhole:

			Intent morewholeIntent = new Intent(ManActivity.this,
					ManWholeActivity.class);
			startActivity(morewholeIntent);
			break;

		case R.id.man_morerank:
			Intent morewrankIntent = new Intent(ManActivity.this,
					ManRankActivity.class);
			// The "manrank" extra is passed to ManRankActivity alongside the launch.
			morewrankIntent.putExtra("towhere", "manrank");
			startActivity(morewrankIntent);

			break;
		case R.id.title_lin:
			finish();
			break;

		}

	}

	/** 男生主编推荐 异步加载 **/
	public void loadingManZhubian() {
		// The thread writes only manzhubianContent and then posts 8. The handler reads the field
		// on the main thread after receiving the message.
		new Thread() {
			public void run() {

				manzhubianContent = Model.getRecommend(CommonUtil
						.GetCommendParams(240));
				handler.sendEmptyMessage(8);

			};

		}.start();
	}

	/** 男生潜力佳作 异步加载 **/
	public void loadingManQianli() {

		new Thread() {
			public void run() {

				manqianliContent = Model.getRecommend(CommonUtil
						.GetCommendParams(241));
				handler.sendEmptyMessage(9);

			};

		}.start();
	}

	/** 男生全本精华 异步加载 **/
	public void loadingManWhole() {
		new Thread() {
			public void run() {

				manwholeContent = Model.getRecommend(CommonUtil
						.GetCommendParams(242));
				handler.sendEmptyMessage(10);

			};

		}.start();
	}

	/** 男生点击排行 异步加载 **/
	public void loadingManmust() {
		new Thread() {
			public void run() {

				manmustContent = Model.getRanking(CommonUtil
						.GetRankParams("clickBangBoy"));
				handler.sendEmptyMessage(18);

			};

		}.start();

	}

	@Override
	public void onRefresh(RefreshableView view) {
		load();
		// The 300 message is delayed a fixed 2000 ms and is not tied to the loads finishing, so
		// the refresh indicator can close before the new data arrives.
		handler.sendEmptyMessageDelayed(300, 2000);
	}

}
