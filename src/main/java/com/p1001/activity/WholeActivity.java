/*
 * Builds the whole-books channel page from four server lists: a zhubian list, a man list, a woman
 * list and a ranking. Each list is fetched on its own worker thread. That thread stores the raw
 * text in a field and sends a fixed message code. The main-thread handler then checks for a
 * network error, parses the text as a JSON array, hides that section's loading view and fills its
 * list views. Replies can arrive in any order. Pull-to-refresh and the retry view re-run the same
 * four loads, and buttons open the longer lists in other screens.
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

public class WholeActivity extends Base2Activity implements View.OnClickListener, RefreshableView.RefreshListener {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;// 图片加载的配置
    private LinearLayout titlelin;
    private TextView titlename;
    private ListView zhubianlv;
    private String wholezhubianContent;
    /**
     * Runs on the main thread. Codes: 10 man list, 13 woman list, 14 zhubian list, 23 ranking, 300
     * end of pull-to-refresh. When a reply does not parse as a JSON array, the exception is
     * printed, the section's loading view stays visible and its old adapters are kept.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10:
                    try {
                        // The net view is shared by all four sections, so its visibility follows
                        // whichever reply the handler checked last.
                        check(wholemanContent);
                        JSONArray array = new JSONArray(wholemanContent);
                        manwholeloading.setVisibility(View.GONE);

                        // The top list and the main list are built from the same array.
                        BookListTopAdapter bookListTopAdapter = new BookListTopAdapter(array, WholeActivity.this);
                        manwholetoplv.setAdapter(bookListTopAdapter);

                        CommendAdapter adapter = new CommendAdapter(array, WholeActivity.this, 0);
                        manwholelv.setAdapter(adapter);
                        // Called only after setAdapter, so it works from the new adapter's rows.
                        Utility.setListViewHeightBasedOnChildren(manwholelv);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 13:
                    try {
                        check(wholewomanContent);
                        JSONArray array = new JSONArray(wholewomanContent);
                        womanwholeloading.setVisibility(View.GONE);

                        BookListTopAdapter bookListTopAdapter = new BookListTopAdapter(array, WholeActivity.this);
                        womanwholetoplv.setAdapter(bookListTopAdapter);

                        // Same as case 10, except the last CommendAdapter argument is 1 instead of
                        // 0.
                        CommendAdapter adapter = new CommendAdapter(array, WholeActivity.this, 1);
                        womanwholelv.setAdapter(adapter);
                        Utility.setListViewHeightBasedOnChildren(womanwholelv);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 14:
                    try {
                        check(wholezhubianContent);
                        JSONArray array = new JSONArray(wholezhubianContent);
                        zhubianloading.setVisibility(View.GONE);
                        // This section has no top list and uses a single BookListAdapter.
                        BookListAdapter adapter = new BookListAdapter(array, WholeActivity.this);
                        zhubianlv.setAdapter(adapter);

                        Utility.setListViewHeightBasedOnChildren(zhubianlv);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 23:
                    try {
                        check(wholerankContent);
                        JSONArray array = new JSONArray(wholerankContent);
                        wholerankloading.setVisibility(View.GONE);

                        BookListTopAdapter bookListTopAdapter = new BookListTopAdapter(array, WholeActivity.this);
                        wholeranktoplv.setAdapter(bookListTopAdapter);

                        // Ranking rows use RankAdapter over the same array the top list received.
                        RankAdapter adapter = new RankAdapter(array, WholeActivity.this);
                        wholeranklv.setAdapter(adapter);

                        Utility.setListViewHeightBasedOnChildren(wholeranklv);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 300:
                    // Records when this refresh ended, then closes the pull-to-refresh header.
                    mRefreshableView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss").format(new Date()));
                    mRefreshableView.finishRefresh();
                    break;
            }

            ;
        }

        ;
    };
    private ListView manwholetoplv;
    private ListView manwholelv;
    private String wholemanContent;
    private ListView womanwholetoplv;
    private ListView womanwholelv;
    private String wholewomanContent;
    private ListView wholeranklv;
    private String wholerankContent;
    private ListView wholeranktoplv;
    private Button moremanwholebtn;
    private Button morewomanwholebtn;
    private Button morewholerankbtn;
    private RefreshableView mRefreshableView;
    private View zhubianloading;
    private View manwholeloading;
    private View womanwholeloading;
    private View wholerankloading;
    private View net;
    ImageView animationIVV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_whole);

        // RGB_565 stores two bytes per pixel instead of four, which halves bitmap memory but drops
        // alpha.
        options = new DisplayImageOptions.Builder()// 图片加载的配置
                .showImageOnLoading(R.drawable.imgloader_book_1)// 加载过程中显示的图片
                .showImageForEmptyUri(R.drawable.imgloader_book_1)// url地址为空显示的图片
                .showImageOnFail(R.drawable.imgloader_book_2)// 图片加载失败显示的图片
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // initheader runs before initview, which starts the four loads. Every view the handler
        // touches is found during onCreate, before any reply can be handled on this thread.
        initheader();
        initview();
        // Found after the loads start; onAgain, its only user in this class, runs only on a later
        // click.
        animationIVV = (ImageView) findViewById(R.id.net_img);

    }

    //网络加载异常
    public void check(String str) {
        // Only an exact match with Model.NET_ERROR shows the error view; any other text hides it.
        if (Model.NET_ERROR.equals(str)) {
            net.setVisibility(View.VISIBLE);

        } else {
            net.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads every section, then plays the drawable on net_img. Stopping before start restarts a
     * running animation from its first frame, because start alone leaves it running where it is.
     * The cast requires that image's drawable to be an AnimationDrawable.
     */
    public void onAgain(View view) {
        load();

        AnimationDrawable animationDrawable = (AnimationDrawable) animationIVV.getDrawable();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable.start();
        } else {
            animationDrawable.start();
        }
    }

    public void initheader() {
        net = findViewById(R.id.whole_net);
        mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
        mRefreshableView.setRefreshListener(WholeActivity.this);
        titlelin = (LinearLayout) findViewById(R.id.title_lin);
        titlename = (TextView) findViewById(R.id.title_name);
        titlelin.setOnClickListener(this);
        titlename.setText("全本频道");
    }

    @Override
    public void onClick(View v) {
        // Three buttons open the longer man, woman and ranking lists on top of this screen; the
        // title bar closes this one.
        switch (v.getId()) {
            case R.id.whole_man_whole:
                Intent morewholeIntent = new Intent(WholeActivity.this, ManWholeActivity.class);
                startActivity(morewholeIntent);
                break;
            case R.id.whole_woman_whole:
                Intent morewomanwholeIntent = new Intent(WholeActivity.this, WomanWholeActivity.class);
                startActivity(morewomanwholeIntent);
                break;
            case R.id.whole_morerank:
                Intent wholeIntent = new Intent(WholeActivity.this,
                        WholeMustActivity.class);
                startActivity(wholeIntent);
                break;
            case R.id.title_lin:
                finish();
                break;
        }
    }

    /**
     * Starts four independent threads at once, and nothing orders their replies. Calling it again
     * while loads are pending starts four more.
     */
    public void load() {
        loadingWholeZhubian();
        loadingWholeMan();
        loadingWholeWoman();
        loadingWholerank();
    }

    public void initview() {
        zhubianlv = (ListView) findViewById(R.id.whole_zhubian_recommend);
        zhubianloading = findViewById(R.id.whole_zhubian_recommend_process);
        manwholelv = (ListView) findViewById(R.id.whole_man);
        manwholeloading = findViewById(R.id.whole_man_process);
        manwholetoplv = (ListView) findViewById(R.id.whole_man_top);
        womanwholelv = (ListView) findViewById(R.id.whole_woman);
        womanwholeloading = findViewById(R.id.whole_woman_process);
        womanwholetoplv = (ListView) findViewById(R.id.whole_woman_top);
        wholeranklv = (ListView) findViewById(R.id.whole_whole);
        wholerankloading = findViewById(R.id.whole_whole_process);
        wholeranktoplv = (ListView) findViewById(R.id.whole_whole_top);
        moremanwholebtn = (Button) findViewById(R.id.whole_man_whole);
        morewomanwholebtn = (Button) findViewById(R.id.whole_woman_whole);
        morewholerankbtn = (Button) findViewById(R.id.whole_morerank);
        moremanwholebtn.setOnClickListener(this);
        morewomanwholebtn.setOnClickListener(this);
        morewholerankbtn.setOnClickListener(this);

        // First load of all four sections, once every list view and loading view is bound.
        load();
    }

    public void loadingWholeZhubian() {
        new Thread() {
            public void run() {
                // Written on this worker thread and read by the handler only after message 14
                // arrives, so the value is already in place.
                wholezhubianContent = Model
                        .getRecommend(CommonUtil.GetCommendParams(246));
                handler.sendEmptyMessage(14);
            }

        }.start();
    }

    public void loadingWholeMan() {
        new Thread() {
            public void run() {
                wholemanContent = Model
                        .getRecommend(CommonUtil.GetCommendParams(242));
                handler.sendEmptyMessage(10);
            }

        }.start();
    }

    public void loadingWholeWoman() {
        new Thread() {
            public void run() {
                wholewomanContent = Model
                        .getRecommend(CommonUtil.GetCommendParams(245));
                handler.sendEmptyMessage(13);
            }

        }.start();
    }

    public void loadingWholerank() {
        new Thread() {
            public void run() {
                wholerankContent = Model
                        .getRanking(CommonUtil.GetRankParams("fullVisitBang"));
                handler.sendEmptyMessage(23);
            }

        }.start();
    }

    @Override
    public void onRefresh(RefreshableView view) {
        // Reloads all sections, then closes the refresh header after a fixed two seconds, whether
        // or not the replies have arrived.
        load();
        // 300: 结束下拉刷新
        handler.sendEmptyMessageDelayed(300, 2000);
    }
}
