/*
 * Runs a full-screen chapter reader. onCreate builds the page view, the two page bitmaps and the
 * touch handling, and onResume then opens the shelf's latest chapter from its local file or
 * fetches it over the network. ArticleThread workers download chapter text, write it to external
 * storage and report to the main thread through bookHandler messages. Those messages also chain
 * background caching of nearby chapters, switch chapters, and raise payment, login and error
 * dialogs. Reading position is kept in each ChapterBean's current index and the shelf's latest
 * chapter, and is written back when the reader leaves.
 */
package com.p1001.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.p1001.R;
import com.p1001.common.Model;
import com.p1001.common.PageStyleBean;
import com.p1001.db.Bean;
import com.p1001.db.ChapterBean;
import com.p1001.db.DBManager;
import com.p1001.util.ApplicationUtil;
import com.p1001.util.CommonUtil;
import com.p1001.util.FileManager;
import com.p1001.util.NetWorkUtil;
import com.p1001.util.SDCard;
import com.p1001.util.SharedPreUtil;
import com.p1001.util.SharedPreferenceUtil;
import com.p1001.util.TextUtil;
import com.p1001.util.TimeUtil;
import com.p1001.view.MyBatterry;
import com.p1001.view.PayDialog;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读电子书主界面
 *
 * 分为两部分：
 *       1、弹出的设置菜单，数据读取、章节切换、付费等业务逻辑在该类里面
 *       2、文本内容层，由BookPageFactory 负责文件读取、分页和绘制，
 *          由PageWidget 负责滑动、翻页的动画处理
 */
public class ReadBookActivity extends Activity implements View.OnClickListener {

    /**
     * Found lazily in initPop; both stay null until the menu is first shown, which is why
     * dismissPop checks them before animating.
     */
    private View topPop;
    private View bottomPop;
    /**
     * Shared by the page seek bar and the brightness seek bar; it tells them apart by the bar's
     * id.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChange;
    private ImageView menu;
    private LinearLayout parent;
    private PageWidget mPageWidget;
    /**
     * Full-screen ARGB_8888 bitmaps: the factory draws the current page into one and the next page
     * into the other through the matching canvases, and PageWidget animates between the pair.
     */
    private Bitmap mCurPageBitmap, mNextPageBitmap;
    private Canvas mCurPageCanvas, mNextPageCanvas;
    private BookPageFactory pagefactory;
    /**
     * True while the top and bottom menus are visible; touch paging is ignored while it is set.
     */
    private boolean isPopShowing = false;

    private Bean bookInfo;

    /**
     * Selects which of the two background sets the four background buttons apply; toggled by the
     * more-backgrounds button.
     */
    private boolean isClickedMore = false;
    /**
     * Gates both touch paging and opening the menu; set true in initPage and again whenever a
     * chapter download succeeds.
     */
    private boolean canRead = true;
    /**
     * Index into bookInfo's chapter list of the chapter on screen; changed by chapter switches and
     * by onResume.
     */
    private int currentCapterIndex;
    /**
     * Index of the chapter the background caching chain looks at next; see the CACHE_NEXT_PAGE
     * case in bookHandler.
     */
    private int loadIndex;
    /**
     * Balance text written by needBuy's worker thread and handed to PayDialog when NEED_PAY is
     * handled.
     */
    private String sum;
    private int screenHeight;
    private int screenWidh;

    private ChapterBean currentChapter;

    /**
     * Message codes for bookHandler; worker threads and touch handling post these so that view and
     * page-factory work runs on the main thread.
     */
    private final int CACHE_NEXT_PAGE = 100;
    private final int START_READ = 101;
    private final int DISMISS_LOADING = 102;
    private final int READ_NEXT = 103;
    private final int READ_LAST = 104;
    private final int NEED_PAY = 105;
    private final int LESS_SUM = 106;
    private final int RESET_TIME = 107;
    private final int ERROR = 108;
    private final int TIME_OUT = 109;

    private View.OnClickListener listener;

    private View processView;
    private TextView articleName;

    private LinearLayout read_guide;
    private TextView currentTime;
    private TextView batteryNum;

    private MyBatterry battery;
    private int batteryLevel;
    private String access_token;
    /**
     * When true, the next onResume reopens the shelf's latest chapter; set on first start and
     * whenever another screen is launched from this one.
     */
    private boolean isJumpOut;
    private DBManager dbManager;
    private PayDialog payDialog;
    /**
     * Time of the last ACTION_DOWN seen by onTouchEvent, used to tell a short tap from a longer
     * press.
     */
    private long downMillis;
    private View loading;
    /**
     * Buffer offset of the page start, refreshed at each drag start and at each repaint in
     * postInvalidateUI.
     */
    int begin;
    /**
     * True from the first horizontal move of a drag until ACTION_UP, so pages turn once per
     * gesture and the tap handler does not open the menu.
     */
    private boolean isMoving = false;

    /**
     * While true, page seek bar changes count as set by code and do not move the reading position;
     * the seek bar's touch listener clears it.
     */
    private boolean isAutoChange = true;
    private View.OnClickListener textSettingListener;
    private View textSettingView;
    private View lightSettingView;
    private ImageView textSetting;
    private ImageView lightSetting;
    private ImageView mostlightiv;
    private ImageView mostdarkiv;

    private BatteryReceiver batteryReceiver;
    private Handler bookHandler;
    private TextView tBgDefault;
    private TextView tBgGray;
    private TextView tBgGreen;
    private TextView tBgPinke;
    private AlertDialog loginNote;
    private AlertDialog chargeNote;

    /**
     * Set once the brightness panel has been opened, which is when mostlightiv and mostdarkiv are
     * assigned; the background buttons call showLighter only after that.
     */
    boolean afterlight = false;

    /**
     * The call order matters: initPage sets isJumpOut and finds parent, drawPage needs parent and
     * creates pagefactory and mPageWidget, setParamter configures both, and getData loads
     * bookInfo. No chapter is opened here; the first onResume does that because isJumpOut is
     * already true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //------------界面初始化 开始-----------------------------------//
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.read_book_content);
        // finish() only schedules closing, so the rest of onCreate still runs when the card is
        // missing.
        checkSD();
        //------------界面初始化 结束----------------//

        // 设置分页的相关参数
        initPage();
        drawPage();
        setParamter();
        getData();

    }

    /**
     * 判断本地sd卡是否可以正常访问
     */
    public void checkSD() {
        if (!SDCard.ExistSDCard()) {
            Toast.makeText(this, "SD卡不存在或无法访问", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     *  恢复保存在Bundle中的书籍信息
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the restored bean, carrying the progress written by
        // onSaveInstanceState, replaces the one getData read from the intent.
        bookInfo = (Bean)savedInstanceState.getSerializable("Bean");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 通过bundle来保存变量，重启的时候会传入bundle作为onCreate的参数
     */
    protected void onSaveInstanceState(Bundle outState) {

        // Copies the on-screen chapter and its page start into bookInfo before it is serialized,
        // so a recreated activity resumes at the same page.
        bookInfo.getBookShelf().setBookLatestChapterId(currentChapter.getChapterid());
        bookInfo.getBookShelf().setBookLatestChaptername(currentChapter.getChaptername());
        bookInfo.getBookShelf().setHasnewchapter("0");
        bookInfo.getChapters().get(currentCapterIndex).setCurrentIndex(pagefactory.getM_mbBufBegin()+""); // 记录当前的起始页
        bookInfo.getChapters().get(currentCapterIndex).setChange(true);

        outState.putSerializable("Bean", bookInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * 当前activity从跳转到其他的activity中回到页面时候，将自动调用此方法
     *
     */
    protected void onResume(){

        // Taken on the first resume after onCreate and after returning from the pay, login or
        // membership screens. The chapter is located by id because the list index itself is not
        // stored; an id not in the list yields index 0.
        if(isJumpOut){
            currentCapterIndex = getCapterIndexById(bookInfo.getBookShelf().getBookLatestChapterId());
            loadIndex = currentCapterIndex;
            Log.i("--Main--", "currentCapterIndex:" + currentCapterIndex);

            if(-1 != currentCapterIndex){
                // Opens the chapter from its file or starts a download; when downloading, the page
                // is painted later by START_READ.
                readCurrentC();
                pagefactory.onDraw(mCurPageCanvas); // 将内容更新到layer上面
            }
        }

        // Cleared so that ordinary resumes keep the current page instead of reloading the chapter.
        isJumpOut = false;
        super.onResume();
    }

    /**
     * 阅读界面的数据初始化 包括：
     * -- 阅读内容的引导说明
     * -- 时间、电池电量、书名的显示（电量通过BatteryReceiver 广播获取）
     * -- 消息处理、对话框按钮和进度条的监听
     */
    private void initPage() {
        // Must run before drawPage, which adds the page view to the parent found here. The handler
        // and listeners created here read bookInfo, which getData sets later, so none of them may
        // act before onCreate finishes; the first RESET_TIME is delayed 30 seconds.
        isJumpOut = true;
        canRead = true;

        read_guide = (LinearLayout)findViewById(R.id.read_guide);
        //阅读内容界面的说明信息
        SharedPreUtil share = new SharedPreUtil(this);

        // The guide overlay shows only on the first read; the flag is cleared at once so later
        // openings hide it.
        if(share.getReadFirst()){
            read_guide.setVisibility(View.VISIBLE);
            share.setReadFirst(false);
        }else{
            read_guide.setVisibility(View.GONE);
        }

        read_guide.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                read_guide.setVisibility(View.GONE);
            }
        });

        // 本页面的整体Layout
        parent = (LinearLayout)findViewById(R.id.read_book_content);
        //正在加载
        loading = findViewById(R.id.loading);
        //显示书名
        articleName = (TextView)findViewById(R.id.current_read_character);
        //设置当前时间的view 如：10:02
        currentTime = (TextView)findViewById(R.id.current_time);
        //设置batteryNum 电池的电量
        batteryNum = (TextView)findViewById(R.id.battery_num);
        //电池的电量进度条
        battery = (MyBatterry)findViewById(R.id.progress_id1);
        //设置电池的电量状态 广播
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // Unregistered in onDestroy; the receiver feeds batteryLevel and refreshes the status
        // line.
        this.registerReceiver(batteryReceiver, filter);
        //bookHandler
        bookHandler =  new Handler(){

            @Override
            public void handleMessage(Message msg) {
                if (pagefactory == null) return; // 已销毁：丢弃迟到的消息
                switch(msg.what){
                    case START_READ:
                        // Posted by a download the user is waiting for; it opens the freshly
                        // written file and paints both bitmaps.
                        setFile();
                        pagefactory.onDraw(mCurPageCanvas);
                        pagefactory.onDraw(mNextPageCanvas); // 翻页时才下载完的章节也要显示出来
                        mPageWidget.postInvalidate();
                        break;
                    case DISMISS_LOADING:
                        loading.setVisibility(View.GONE);
                        break;
                    case CACHE_NEXT_PAGE:
                        // One link of the background caching chain. Free chapters are always
                        // cached; paid ones only when the book's bought token equals the current
                        // access token and loadIndex is at most two past the current chapter, e.g.
                        // current 5 allows up to 7. An empty token becomes "loaded", which stops
                        // downloadSuccess from continuing the chain. Any other case posts nothing,
                        // so the chain ends.
                        if(loadIndex < bookInfo.getChapters().size() && loadIndex >= 0){

                            ChapterBean temp = bookInfo.getChapters().get(loadIndex);
                            if(temp.getChapterprice().equals("0")){
                                cache(temp);
                            }else if(bookInfo.getBookShelf().getBuyedToken().equals(access_token)
                                    && loadIndex -2 <= currentCapterIndex){
                                cache(temp);
                            }else if(TextUtil.stringIsNull(bookInfo.getBookShelf().getBuyedToken())){
                                bookInfo.getBookShelf().setBuyedToken("loaded");
                                loadIndex --;
                            }
                        }else{
                            //读到最后，该存储书籍信息了
                            bookInfo.getBookShelf().setBuyedToken("loaded");
                        }

                        break;
                    case READ_NEXT:
                        // Posted by a drag past the last page, or called directly by the next-page
                        // button. The old chapter's page start is saved and the next chapter
                        // starts at offset 0 before currentCapterIndex moves, and the shelf's
                        // latest chapter follows. The callers check that a next chapter exists;
                        // this case does not.
                        synchronized (ReadBookActivity.class) {
                            // 来当换到下一章时候，先将原章节的起始结束位置记录
                            ChapterBean bean = bookInfo.getChapters().get(currentCapterIndex);
                            bean.setCurrentIndex(pagefactory.getM_mbBufBegin() + "");
                            bookInfo.getChapters().get(currentCapterIndex).setChange(true);
                            //跳转至下一章的阅读内容
                            ChapterBean nextChapter = bookInfo.getChapters().get(currentCapterIndex + 1);
                            bookInfo.getChapters().get(currentCapterIndex + 1).setCurrentIndex("0");
                            bookInfo.getChapters().get(currentCapterIndex + 1).setChange(true);
                            bookInfo.getBookShelf().setBookLatestChapterId(nextChapter.getChapterid());
                            bookInfo.getBookShelf().setBookLatestChaptername(nextChapter.getChaptername());
                            currentCapterIndex = currentCapterIndex + 1;
                            // Opens the new chapter; nextPage and the draw into the next canvas
                            // then prepare the page the widget slides in.
                            readCurrentC();
                            try {
                                pagefactory.nextPage();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
                            pagefactory.onDraw(mNextPageCanvas);

                            ReadBookActivity.class.notify();
                        }

                        break;
                    case READ_LAST:
                        //从后一章跳转至前一章时，若前一章从头开始，则定位到其末页
                        synchronized (ReadBookActivity.class) {
                            // Posted by a right drag on the first page of any chapter after index
                            // 0. A saved offset of "0" is replaced by the negated last-page size,
                            // which setFile later passes to openbook as the start. Both canvases
                            // are redrawn so the widget shows the new chapter.
                            ChapterBean lastChapter = bookInfo.getChapters().get(currentCapterIndex - 1);
                            if(lastChapter.getCurrentIndex().equals("0")){
                                ChapterBean bean = bookInfo.getChapters().get(currentCapterIndex - 1);
                                bean.setCurrentIndex(-pagefactory.getLastPageSize() + "");
                                bookInfo.getChapters().get(currentCapterIndex - 1).setChange(true);
                                pagefactory.setCN(false);
                            }

                            bookInfo.getBookShelf().setBookLatestChapterId(lastChapter.getChapterid());
                            bookInfo.getBookShelf().setBookLatestChaptername(lastChapter.getChaptername());
                            currentCapterIndex = currentCapterIndex -1;

                            readCurrentC();

                            pagefactory.onDraw(mCurPageCanvas);
                            try {
                                pagefactory.nextPage();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
                            pagefactory.setCN(false);
                            pagefactory.onDraw(mNextPageCanvas);

                            ReadBookActivity.class.notify();
                        }

                        break;
                    case RESET_TIME:
                        // Refreshes the clock and battery line and reposts itself every 30
                        // seconds; onDestroy removes the pending message.
                        resetTime();
                        sendEmptyMessageDelayed(RESET_TIME, 30000);
                        break;
                    case NEED_PAY:
                        //如果需要付款，则弹出付款对话框
                        boolean upper_vip = bookInfo.getBookShelf().getBookisvip().equals("1") ? true: false;
                        payDialog = new PayDialog(ReadBookActivity.this, sum, bookInfo.getBookShelf().getBookName(), currentChapter,upper_vip);
                        payDialog.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {

                                    case R.id.order:

                                        //购买按钮
                                        bookInfo.getBookShelf().setBuyedToken(access_token);
                                        // Ordering first stores the current access token as the
                                        // book's bought token, so later paid chapters pass the
                                        // token checks in loadChapterContent and the caching
                                        // chain.
                                        new ArticleThread(bookInfo.getBookid(), currentChapter.getChapterid(), true, true).start();
                                        payDialog.dismiss();
                                        break;
                                    case R.id.vip_cs_lijichongzhi:
                                        //立即充值
                                        Intent intent = new Intent(ReadBookActivity.this, PayActivity.class);
                                        intent.putExtra("paystyle", "1");
                                        startActivity(intent);
                                        // isJumpOut makes onResume reopen the latest chapter when
                                        // the user returns from the pay screen.
                                        isJumpOut = true;
                                        payDialog.dismiss();
                                        break;
                                    case R.id.read_open:
                                        Intent openVipIntent = new Intent(ReadBookActivity.this, OpenVipActivity.class);
                                        startActivity(openVipIntent);
                                        isJumpOut = true;
                                        payDialog.dismiss();
                                        break;
                                }
                            }
                        });

                        payDialog.show();

                        break;
                    case LESS_SUM:
                        lessSum();
                        break;
                    case ERROR:
                        // Shown for failed downloads meant for immediate reading; forward dragging
                        // stays off until readCurrentC opens a cached chapter again.
                        loading.setVisibility(View.GONE);
                        // 禁止向后翻页
                        if(mPageWidget != null){
                            mPageWidget.setRightDragEnable(false);
                        }
                        Toast.makeText(ReadBookActivity.this, "数据加载出错,请稍后重试...", Toast.LENGTH_LONG).show();
                        break;
                    // Forces sign-in: paging forward is disabled and a non-cancelable dialog
                    // offers login or leaving the book.
                    case TIME_OUT:
                        loading.setVisibility(View.GONE);
                        mPageWidget.setRightDragEnable(false);
                        loginOut();
                        Toast.makeText(ReadBookActivity.this, "您的帐号在其他手机设备登录,需要您重新登录验证", Toast.LENGTH_LONG).show();
                        break;
                }

                super.handleMessage(msg);
            }
            //循环缓存的功能
            private void cache(ChapterBean temp) {
                // Downloads the chapter at loadIndex when its file is missing; that thread
                // continues the chain itself when it finishes. When the file exists, the chapter
                // is marked cached (flagged changed only when that is new) and the next index is
                // posted at once, so a run of cached chapters is walked without delay.
                boolean isVIP = true;
                if(!FileManager.existFile(FileManager.getFileName(bookInfo.getBookid(),temp.getChapterid()))) {
                    // Price "0" means free; any other trimmed price is fetched as VIP content.
                    isVIP = temp.getChapterprice().trim().equals("0") ? false : true;
                    new ArticleThread(bookInfo.getBookid(),temp.getChapterid(),isVIP,false).start();
                } else {
                    if(!"1".equals(bookInfo.getChapters().get(loadIndex).getIsCached())){
                        bookInfo.getChapters().get(loadIndex).setChange(true);
                        bookInfo.getChapters().get(loadIndex).setIsCached("1");
                        loadIndex ++;
                        bookHandler.sendEmptyMessage(CACHE_NEXT_PAGE);
                    }else{
                        loadIndex ++;
                        bookHandler.sendEmptyMessage(CACHE_NEXT_PAGE);
                    }
                }

            }


        };

        // Answers the add-to-shelf question from stopRead: yes saves the book and the home
        // history, no removes an existing shelf entry; both close the reader.
        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.dialog_ok:

                        dbManager.addToShelf(bookInfo);
                        setHomeHistory(bookInfo);
                        finish();
                        break;
                    case R.id.dialog_no:
                        if(dbManager.shelfIsExist(bookInfo.getBookid())){
                            dbManager.shelfDelete(Integer.valueOf(bookInfo.getBookid()));
                        }
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        seekBarChange = new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                switch (seekBar.getId()) {
                    case R.id.page_seek:
                        // Only user drags move the page; when showPop or the paging buttons set
                        // the progress, isAutoChange is true and nothing happens.
                        if(!isAutoChange){

                            // Jumps to progress+1 percent of the chapter buffer, e.g. length 20000
                            // and progress 49 give offset 10000; positions of 95 and above are
                            // ignored.
                            if(progress < 95){
                                synchronized (ReadBookActivity.class) {
                                    pagefactory.setM_mbBufBegin(pagefactory.getM_mbBufLen() * (progress + 1) / 100);
                                    pagefactory.setCN(false);
                                    postInvalidateUI();
                                    ReadBookActivity.class.notify();
                                }
                            }
                        }

                        break;
                    case R.id.light_process:
                        // Maps the 0–100 slider to 0–255 brightness, e.g. 50 gives 127 by integer
                        // division, and stores it as the "light" preference that getNotes reads on
                        // the next start.
                        ApplicationUtil.setScreenBrightness(progress*255/100, ReadBookActivity.this);
                        ApplicationUtil.setScreenBrightness(progress*255/100, ReadBookActivity.this);
                        SharedPreferenceUtil.saveInt(ReadBookActivity.this, "light", progress*255/100);
                        break;
                    default:
                        break;
                }

            }
        };
        // Starts the 30-second clock refresh; each RESET_TIME reposts itself.
        bookHandler.sendEmptyMessageDelayed(RESET_TIME, 30000);
    }

    /**
     * Refreshes the status line from the system clock, the book name and the last battery level;
     * reached from RESET_TIME and from every battery broadcast.
     */
    private void resetTime() {
        currentTime.setText(TimeUtil.parseDateToString(TimeUtil.dfHour, new Date(System.currentTimeMillis())));
        articleName.setText(bookInfo.getBookShelf().getBookName());
        battery.setProgress(batteryLevel);
        batteryNum.setText(batteryLevel+"%");
    }

    /**
     * Stores the bean through SharedPreferenceUtil.saveBean when the reader is left with the book
     * on the shelf.
     */
    public void setHomeHistory(Bean bean){
        SharedPreferenceUtil.saveBean(this, bean);
    }

    /**
     * GC回收内存
     */
    protected void onDestroy() {
        // The handler queue is cleared and pagefactory nulled before the bitmaps go, so any
        // message a worker posts afterwards hits the null check in handleMessage and is dropped.
        // Each bitmap is recycled at most once thanks to the isRecycled check.
        unregisterReceiver(batteryReceiver);
        bookHandler.removeCallbacksAndMessages(null);
        pagefactory = null;
        mPageWidget = null;
        if (mCurPageBitmap != null) {
            if (!mCurPageBitmap.isRecycled()) {
                mCurPageBitmap.recycle();
                mCurPageBitmap = null;
                System.gc();
            }
        }
        if (mNextPageBitmap != null) {
            if (!mNextPageBitmap.isRecycled()) {
                mNextPageBitmap.recycle();
                mNextPageBitmap = null;
                System.gc();
            }
        }
        finish();
        super.onDestroy();
    }


    /**
     * Looks the menu views up once. The seek bar position is set only for a nonzero buffer length,
     * which also avoids dividing by zero; the listeners are attached in that same case.
     */
    private void initPop() {
        if (topPop == null) {
            topPop = findViewById(R.id.pop_top);
            TextView titleName = (TextView) topPop
                    .findViewById(R.id.title_name);
            titleName.setText(bookInfo.getBookShelf().getBookName());
            topPop.findViewById(R.id.read_titlebar).setOnClickListener(this);
        }
        if (bottomPop == null) {
            bottomPop = findViewById(R.id.pop_bottom);
            processView = bottomPop.findViewById(R.id.read_setting_process);
            textSettingView = bottomPop.findViewById(R.id.read_setting_text);
            lightSettingView = bottomPop.findViewById(R.id.read_setting_light);
            menu = (ImageView) bottomPop.findViewById(R.id.article_menu);
            textSetting = (ImageView) bottomPop.findViewById(R.id.text_size);
            lightSetting = (ImageView) bottomPop.findViewById(R.id.light);

            // "light_on" false selects the day icon and day text color, true the night ones,
            // matching what showLighter and showDark save.
            if(!SharedPreferenceUtil.getBoolean(this, "light_on")){
                lightSetting.setImageResource(R.drawable.light);
                setTextColor(true);
            }else{
                lightSetting.setImageResource(R.drawable.night);
                setTextColor(false);
            }

            if (pagefactory.getM_mbBufLen() != 0) {
                ((SeekBar)bottomPop.findViewById(R.id.page_seek)).setProgress(pagefactory
                        .getM_mbBufBegin()
                        * 100 / pagefactory.getM_mbBufLen());
                setListeners(bottomPop);
            }
        }
    }

    /**
     * isAutoChange is set first so the setProgress below does not move the reading position. Each
     * opening returns to the progress panel with the text and brightness panels hidden; progress
     * is begin*100/length, e.g. 2500 of 10000 shows 25.
     */
    public void showPop() {


        if (topPop == null || bottomPop == null) {
            initPop();
        }

        isAutoChange = true;

        //从上方滑入屏幕
        Animation animInTop = AnimationUtils.loadAnimation(this,
                R.anim.pop_in);
        topPop.setAnimation(animInTop);
        Animation animInBottom = AnimationUtils.loadAnimation(this,R.anim.bottom_pop_in);
        bottomPop.setAnimation(animInBottom);
        topPop.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomPop.setLayoutParams(layout);
        bottomPop.setVisibility(View.VISIBLE);
        processView.setVisibility(View.VISIBLE);

        if (pagefactory.getM_mbBufLen() != 0) {
            ((SeekBar)bottomPop.findViewById(R.id.page_seek)).setProgress(pagefactory
                    .getM_mbBufBegin()
                    * 100 / pagefactory.getM_mbBufLen());
            lightSettingView.setVisibility(View.GONE);
            textSettingView.setVisibility(View.GONE);
            setListeners(bottomPop);
        }
    }

    /**
     * Does nothing before the menu was first built; callers clear isPopShowing themselves.
     */
    public void dismissPop() {
        if (topPop != null && bottomPop != null) {
            //从屏幕上退出
            Animation animOutTop = AnimationUtils.loadAnimation(this,
                    R.anim.pop_out);
            topPop.setAnimation(animOutTop);
            Animation animOutBottom = AnimationUtils.loadAnimation(this,R.anim.bottom_pop_out);
            bottomPop.setAnimation(animOutBottom);
            topPop.setVisibility(View.GONE);
            bottomPop.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化PoP下的各个View控件
     * @param view
     */
    private void setListeners(View view) {

        //button相关
        menu.setOnClickListener(this);
        textSetting.setOnClickListener(this);
        lightSetting.setOnClickListener(this);

        //seekbar相关
        ((SeekBar)view.findViewById(R.id.page_seek)).setOnSeekBarChangeListener(seekBarChange);
        view.findViewById(R.id.next_page).setOnClickListener(this);
        view.findViewById(R.id.last_page).setOnClickListener(this);

        // Attached again on every showPop. Returning false lets the bar still handle the touch;
        // the listener only marks the following progress changes as user-made.
        view.findViewById(R.id.page_seek).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isAutoChange = false;
                return false;
            }
        });
    }

    /**
     * Handles clicks from the menus and the brightness panel; the text panel's buttons use
     * textSettingListener instead, except the more-backgrounds button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.read_titlebar:
                stopRead();
                break;
            case R.id.article_menu:
                // Opens the chapter list with the whole bean, then records progress, updates or
                // adds the shelf entry, and closes this reader.
                Intent intent = new Intent(ReadBookActivity.this, ArticleMenuActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Bean", bookInfo);
                intent.putExtras(bundle);
                startActivity(intent);

                //保存阅读进度并加入书架
                bookInfo.getBookShelf().setBookLatestChapterId(currentChapter.getChapterid());
                bookInfo.getBookShelf().setBookLatestChaptername(currentChapter.getChaptername());
                bookInfo.getBookShelf().setHasnewchapter("0");
                bookInfo.getChapters().get(currentCapterIndex).setCurrentIndex(pagefactory.getM_mbBufBegin()+"");
                bookInfo.getChapters().get(currentCapterIndex).setChange(true);

                if(bookInfo.isFromDb()){
                    dbManager.updateShelf(bookInfo);
                }else{
                    dbManager.addToShelf(bookInfo);
                }
                finish();
                break;
            case R.id.text_size:
                processView.setVisibility(View.GONE);
                lightSettingView.setVisibility(View.GONE);
                textSettingView.setVisibility(View.VISIBLE);
                // Rebuilt and rebound every time the text panel opens. Each background choice
                // applies its bitmap, repaints and stores the drawable id under "bgres";
                // isClickedMore picks the second set of drawables. Every click ends in
                // postInvalidateUI, so a new font size or spacing is repaginated from the same
                // start offset.
                textSettingListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.textbg_default: //默认背景
                                if (isClickedMore) {
                                    setTextColor(true);
                                    pagefactory
                                            .setBgBitmap(BitmapFactory
                                                    .decodeResource(
                                                            ReadBookActivity.this
                                                                    .getResources(),
                                                            R.drawable.tbg_blue));
                                    postInvalidateUI();
                                    SharedPreferenceUtil
                                            .saveInt(
                                                    ReadBookActivity.this,
                                                    "bgres",
                                                    R.drawable.tbg_blue);
                                } else {
                                    setTextColor(true);
                                    pagefactory
                                            .setBgBitmap(BitmapFactory
                                                    .decodeResource(
                                                            ReadBookActivity.this
                                                                    .getResources(),
                                                            R.drawable.textbg_default));
                                    postInvalidateUI();
                                    SharedPreferenceUtil
                                            .saveInt(
                                                    ReadBookActivity.this,
                                                    "bgres",
                                                    R.drawable.textbg_default);
                                }
                                // mostlightiv exists only after the brightness panel has been
                                // opened, so showLighter is guarded by afterlight.
                                if(afterlight){
                                    showLighter();
                                }
                                break;
                            case R.id.textbg_pinke:
                                if (isClickedMore) {
                                    setTextColor(true);
                                    pagefactory
                                            .setBgBitmap(BitmapFactory
                                                    .decodeResource(
                                                            ReadBookActivity.this
                                                                    .getResources(),
                                                            R.drawable.tbg_he));
                                    postInvalidateUI();
                                    SharedPreferenceUtil
                                            .saveInt(
                                                    ReadBookActivity.this,
                                                    "bgres",
                                                    R.drawable.tbg_he);
                                } else {
                                    setTextColor(true);
                                    pagefactory
                                            .setBgBitmap(BitmapFactory
                                                    .decodeResource(
                                                            ReadBookActivity.this
                                                                    .getResources(),
                                                            R.drawable.textbg_pinke));
                                    postInvalidateUI();
                                    SharedPreferenceUtil
                                            .saveInt(
                                                    ReadBookActivity.this,
                                                    "bgres",
                                                    R.drawable.textbg_pinke);
                                }
                                if(afterlight){
                                    showLighter();
                                }
                                break;
                            case R.id.textbg_green:
                                if (isClickedMore) {
                                    setTextColor(true);
                                    pagefactory
                                            .setBgBitmap(BitmapFactory
                                                    .decodeResource(
                                                            ReadBookActivity.this
                                                                    .getResources(),
                                                            R.drawable.tbg_zi));
                                    postInvalidateUI();
                                    SharedPreferenceUtil
                                            .saveInt(
                                                    ReadBookActivity.this,
                                                    "bgres",
                                                    R.drawable.tbg_zi);
                                } else {
                                    // The plain green background is the only one in the first set
                                    // that uses the night text color.
                                    setTextColor(false);
                                    pagefactory
                                            .setBgBitmap(BitmapFactory
                                                    .decodeResource(
                                                            ReadBookActivity.this
                                                                    .getResources(),
                                                            R.drawable.textbg_green));
                                    postInvalidateUI();
                                    SharedPreferenceUtil
                                            .saveInt(
                                                    ReadBookActivity.this,
                                                    "bgres",
                                                    R.drawable.textbg_green);
                                }
                                if(afterlight){
                                    showLighter();
                                }
                                break;
                            case R.id.textbg_gray:
                                if (isClickedMore) {
                                    setTextColor(true);
                                    pagefactory
                                            .setBgBitmap(BitmapFactory
                                                    .decodeResource(
                                                            ReadBookActivity.this
                                                                    .getResources(),
                                                            R.drawable.tbg_lv));
                                    postInvalidateUI();
                                    SharedPreferenceUtil
                                            .saveInt(
                                                    ReadBookActivity.this,
                                                    "bgres",
                                                    R.drawable.tbg_lv);
                                } else {
                                    setTextColor(true);
                                    pagefactory
                                            .setBgBitmap(BitmapFactory
                                                    .decodeResource(
                                                            ReadBookActivity.this
                                                                    .getResources(),
                                                            R.drawable.textbg_gray));
                                    postInvalidateUI();
                                    SharedPreferenceUtil
                                            .saveInt(
                                                    ReadBookActivity.this,
                                                    "bgres",
                                                    R.drawable.textbg_gray);
                                }
                                if(afterlight){
                                    showLighter();
                                }
                                break;
                            case R.id.linewidth_large:
                                pagefactory.setM_nLineSpaceing(25);
                                SharedPreferenceUtil.saveInt(
                                        ReadBookActivity.this, "line", 25);
                                break;
                            case R.id.linewidth_medium:
                                pagefactory.setM_nLineSpaceing(20);
                                SharedPreferenceUtil.saveInt(
                                        ReadBookActivity.this, "line", 20);
                                break;
                            case R.id.linewidth_small:
                                pagefactory.setM_nLineSpaceing(15);
                                SharedPreferenceUtil.saveInt(
                                        ReadBookActivity.this, "line", 15);
                                break;
                            case R.id.textsize_insc:
                                //字体放大
                                if (pagefactory.getM_fontSize() <= 80) {
                                    // Steps of 5 while the size is at most 80, so from the default
                                    // 35 the largest reachable size is 85.
                                    pagefactory.setM_fontSize(pagefactory
                                            .getM_fontSize() + 5);
                                    SharedPreferenceUtil.saveInt(
                                            ReadBookActivity.this, "size",
                                            pagefactory.getM_fontSize());
                                }
                                break;
                            case R.id.textsize_desc:
                                //字体缩小
                                if (pagefactory.getM_fontSize() > 20) {
                                    // Steps of 5 while the size is above 20, so from the default
                                    // 35 the smallest reachable size is 20.
                                    pagefactory.setM_fontSize(pagefactory
                                            .getM_fontSize() - 5);
                                    SharedPreferenceUtil.saveInt(
                                            ReadBookActivity.this, "size",
                                            pagefactory.getM_fontSize());
                                }
                                break;
                        }
                        postInvalidateUI();
                    }
                };

                tBgDefault = (TextView) textSettingView.findViewById(R.id.textbg_default);
                tBgGray = (TextView) textSettingView.findViewById(R.id.textbg_gray);
                tBgGreen = (TextView) textSettingView.findViewById(R.id.textbg_green);
                tBgPinke = (TextView) textSettingView.findViewById(R.id.textbg_pinke);

                textSettingView.findViewById(R.id.linewidth_large).setOnClickListener(
                        textSettingListener);
                textSettingView.findViewById(R.id.linewidth_medium)
                        .setOnClickListener(textSettingListener);
                textSettingView.findViewById(R.id.linewidth_small).setOnClickListener(
                        textSettingListener);
                textSettingView.findViewById(R.id.textbg_pinke).setOnClickListener(
                        textSettingListener);
                textSettingView.findViewById(R.id.textbg_gray).setOnClickListener(
                        textSettingListener);
                textSettingView.findViewById(R.id.textbg_green).setOnClickListener(
                        textSettingListener);
                textSettingView.findViewById(R.id.textbg_default).setOnClickListener(
                        textSettingListener);
                // The more-backgrounds button goes to the activity's own onClick, which swaps the
                // four button icons.
                textSettingView.findViewById(R.id.textbg_more).setOnClickListener(
                        this);
                textSettingView.findViewById(R.id.textsize_insc).setOnClickListener(
                        textSettingListener);
                textSettingView.findViewById(R.id.textsize_desc).setOnClickListener(
                        textSettingListener);
                break;
            // Shows the brightness panel, binds its controls and sets the sun and moon icons from
            // the saved "light_on" flag; afterlight is set for the text panel's sake.
            case R.id.light:
                processView.setVisibility(View.GONE);
                textSettingView.setVisibility(View.GONE);
                lightSettingView.setVisibility(View.VISIBLE);
                lightSettingView.findViewById(R.id.auto_light).setOnClickListener(this);
                ((SeekBar)lightSettingView.findViewById(R.id.light_process)).setOnSeekBarChangeListener(seekBarChange);
                lightSettingView.findViewById(R.id.more_light).setOnClickListener(this);
                lightSettingView.findViewById(R.id.more_dark).setOnClickListener(this);
                mostlightiv = (ImageView) lightSettingView.findViewById(R.id.most_light);
                mostdarkiv = (ImageView) lightSettingView.findViewById(R.id.most_dark);
                if(!SharedPreferenceUtil.getBoolean(this, "light_on")){
                    mostlightiv.setImageResource(R.drawable.lighter_on);
                    mostdarkiv.setImageResource(R.drawable.moun);
                }else{
                    mostlightiv.setImageResource(R.drawable.lighter);
                    mostdarkiv.setImageResource(R.drawable.moun_on);
                }
                mostlightiv.setOnClickListener(this);
                mostdarkiv.setOnClickListener(this);
                afterlight = true;
                break;
            case R.id.more_light:
                //点击按钮增加亮度
                int brightness = ApplicationUtil.getScreenBrightness(this);
                // Steps system brightness by 1 on the 0–255 scale, e.g. 254 becomes 255, and
                // refuses once 255 is reached.
                if(brightness >= 255){
                    Toast.makeText(this, "亮度已调至最亮", Toast.LENGTH_LONG).show();
                    break;
                }
                ApplicationUtil.setScreenBrightness(++brightness, this);
                //保存
                ApplicationUtil.saveScreenBrightness(brightness, this);
                SharedPreferenceUtil.saveInt(this, "light", brightness);
                break;
            case R.id.more_dark:
                //点击按钮减少亮度
                int brightness_dark = ApplicationUtil.getScreenBrightness(this);
                // The lower stop is 1, so the darkest reachable value through this button is 1,
                // not 0.
                if(brightness_dark <= 1){
                    Toast.makeText(this, "亮度已调至最暗", Toast.LENGTH_LONG).show();
                    break;
                }
                ApplicationUtil.setScreenBrightness(--brightness_dark, this);
                //保存
                ApplicationUtil.saveScreenBrightness(brightness_dark, this);
                SharedPreferenceUtil.saveInt(this, "light", brightness_dark);
                break;
            case R.id.auto_light:
                //==1表示自动模式
                ApplicationUtil.setScreenMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, this);
                int currentBrightness = ApplicationUtil.getScreenBrightness(this);
                // The slider shows brightness on its 0–100 scale, e.g. 128 shows as 50.
                int l = ApplicationUtil.getScreenBrightness(this);
                ((SeekBar)lightSettingView.findViewById(R.id.light_process)).setProgress(l*100/255);
                SharedPreferenceUtil.saveInt(this, "light", currentBrightness);
                break;
            case R.id.most_light:
                //仅在夜间背景下切换回日间模式
                if(SharedPreferenceUtil.getInt(this, "bgres") != R.drawable.textbg_dark){
                    // Any other saved background means day mode is already in effect, so nothing
                    // changes.
                    break;
                }else{
                    showLighter();
                    //切换为日间的文字颜色
                    setTextColor(true);
                    //恢复默认背景
                    int bg_default = R.drawable.textbg_default;
                    pagefactory
                            .setBgBitmap(BitmapFactory
                                    .decodeResource(
                                            this
                                                    .getResources(),
                                            bg_default));
                    postInvalidateUI();
                    SharedPreferenceUtil
                            .saveInt(
                                    this,
                                    "bgres",
                                    bg_default);
                }
                break;
            // Switches to night: dark background, night text color and "light_on" true, all
            // persisted so the next start restores them.
            case R.id.most_dark:
                showDark();
                setTextColor(false);
                //将背景更换为黑色背景
                pagefactory
                        .setBgBitmap(BitmapFactory
                                .decodeResource(
                                        ReadBookActivity.this
                                                .getResources(),
                                        R.drawable.textbg_dark));
                postInvalidateUI();
                SharedPreferenceUtil
                        .saveInt(
                                ReadBookActivity.this,
                                "bgres",
                                R.drawable.textbg_dark);
                break;
            case R.id.textbg_more:

                // Toggles between the two background sets; the flag chosen here decides which
                // drawables the text panel's buttons apply.
                if (!isClickedMore) {
                    //展开更多背景

                    isClickedMore = true;
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.min2), null, null);
                    tBgDefault.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.textbg_blue), null, null);
                    tBgGray.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.textbg_lv), null, null);
                    tBgGreen.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.textbg_zi), null, null);
                    tBgPinke.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.textbg_he), null, null);
                } else {
                    //关闭更多设置项

                    isClickedMore = false;
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.more_bg), null, null);
                    tBgDefault.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.default_bg), null, null);
                    tBgGray.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.gray_bg), null, null);
                    tBgGreen.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.green_bg), null, null);
                    tBgPinke.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.pinke_bg), null, null);
                }
                break;
            //seekbar
            case R.id.last_page:

                isAutoChange = true; // 按钮自己设置进度条，不按进度条再翻页

                try {
                    // Moves the factory back one page within the current chapter; the first-page
                    // check below decides whether the chapter changes.
                    pagefactory.prePage();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //已到本章第一页时，跳转到上一章
                if (pagefactory.isfirstPage()) {
                    // On the first page the previous chapter is opened as READ_LAST does, but
                    // without the bitmap swap; postInvalidateUI below repaints it.
                    if(currentCapterIndex > 0){
                        ChapterBean lastChapter = bookInfo.getChapters().get(currentCapterIndex - 1);
                        //与向后滑动(READ_LAST)相同：从头开始的前一章定位到其末页
                        if(lastChapter.getCurrentIndex().equals("0")){
                            bookInfo.getChapters().get(currentCapterIndex - 1).setCurrentIndex(-pagefactory.getLastPageSize() + "");
                            bookInfo.getChapters().get(currentCapterIndex - 1).setChange(true);
                        }
                        bookInfo.getBookShelf().setBookLatestChapterId(lastChapter.getChapterid());
                        bookInfo.getBookShelf().setBookLatestChaptername(lastChapter.getChaptername());
                        currentCapterIndex = currentCapterIndex -1;

                        readCurrentC();

                        pagefactory.setCN(false);

                        ((SeekBar)bottomPop.findViewById(R.id.page_seek)).setProgress(100 - Integer.valueOf(currentChapter.getCurrentIndex())* 100 /pagefactory.getM_mbBufLen());

                    }else{
                        Toast.makeText(this, "已经是第一章了...", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pagefactory.onDraw(mCurPageCanvas);
                }
                // The progress set here overrides the one set in the chapter branch above, so the
                // bar ends at begin*100/length.
                postInvalidateUI();
                ((SeekBar)bottomPop.findViewById(R.id.page_seek)).setProgress(pagefactory
                        .getM_mbBufBegin()
                        * 100 / pagefactory.getM_mbBufLen());
                break;
            case R.id.next_page:
                isAutoChange = true;
                // The current page is drawn before nextPage so the bitmap holds the page being
                // left.
                pagefactory.onDraw(mCurPageCanvas);
                try {
                    pagefactory.nextPage();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (pagefactory.islastPage()) {
                    // Calling handleMessage directly runs READ_NEXT synchronously, so the new
                    // chapter is open before the repaint and progress update below; a posted
                    // message would run after them.
                    if(currentCapterIndex < bookInfo.getChapters().size() -1){
                        bookHandler.handleMessage(bookHandler.obtainMessage(READ_NEXT)); // 下一章：先换章，下面再按其首页重绘
                        ((SeekBar)bottomPop.findViewById(R.id.page_seek)).setProgress(0);
                    }else{
                        Toast.makeText(this, "已经是最后一章了...", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pagefactory.onDraw(mCurPageCanvas);
                }

                postInvalidateUI();
                ((SeekBar)bottomPop.findViewById(R.id.page_seek)).setProgress(pagefactory
                        .getM_mbBufBegin()
                        * 100 / pagefactory.getM_mbBufLen());

                break;
            default:
                break;
        }
    }
    /**
     * Persists the day or night flag first and then reads the color back from preferences, so the
     * factory uses the color stored with the flag.
     */
    public void setTextColor(boolean light) {
        if(light){
            SharedPreferenceUtil.saveColor(this, true);
        }else{
            SharedPreferenceUtil.saveColor(this, false);
        }
        pagefactory
                .setM_textColor(SharedPreferenceUtil.getColor(this));
    }

    /**
     * Day state: sun highlighted, moon plain, menu icon light, and "light_on" saved as false. It
     * needs the brightness panel's views, so callers check afterlight or run from that panel.
     */
    public void showLighter(){
        mostlightiv.setImageResource(R.drawable.lighter_on);
        lightSetting.setImageResource(R.drawable.light);
        mostdarkiv.setImageResource(R.drawable.moun);
        SharedPreferenceUtil.saveBoolean(ReadBookActivity.this, "light_on", false);
    }

    /**
     * Night counterpart of showLighter, saving "light_on" as true.
     */
    public void showDark(){
        mostlightiv.setImageResource(R.drawable.lighter);
        mostdarkiv.setImageResource(R.drawable.moun_on);
        lightSetting.setImageResource(R.drawable.night);
        SharedPreferenceUtil.saveBoolean(ReadBookActivity.this, "light_on", true);
    }

    /**
     * 获取当前传递过来的bean信息，并显示书名
     */
    private void getData() {

        // Runs last in onCreate; the handler, the listeners and onResume all read bookInfo after
        // this point.
        bookInfo = (Bean) this.getIntent().getSerializableExtra("Bean");
        articleName.setText(bookInfo.getBookShelf().getBookName());
        dbManager = new DBManager(this);
    }

    /**
     * 读取当前章节：已缓存则直接打开，否则从网络加载
     */
    private void readCurrentC() {

        // The access token is re-read on each call because the login screen opened by loginOut may
        // have changed it. A cached file enables forward dragging and opens at once; otherwise
        // forward dragging is disabled until the download posts START_READ.
        access_token = new SharedPreUtil(this).getAccessToken();
        currentChapter = bookInfo.getChapters().get(currentCapterIndex);
        Log.i("--Main--", currentChapter.toString());
        if(FileManager.existFile(FileManager.getFileName(bookInfo.getBookid(), currentChapter.getChapterid()))){
            mPageWidget.setRightDragEnable(true);
            loading.setVisibility(View.GONE);
            setFile();
            if(!"1".equals(bookInfo.getChapters().get(currentCapterIndex).getIsCached())){
                bookInfo.getChapters().get(currentCapterIndex).setChange(true);
                bookInfo.getChapters().get(currentCapterIndex).setIsCached("1");
            }

            if(!bookInfo.getBookShelf().getBuyedToken().equals("access_token")){
                // Restarts the caching chain two chapters before the current one after 100 ms.
                loadIndex = currentCapterIndex -2;
                bookHandler.sendEmptyMessageDelayed(CACHE_NEXT_PAGE,100);
            }

        }else{
            mPageWidget.setRightDragEnable(false);
            loadChapterContent(currentChapter);
        }

    }
    /**
     * Non-cancelable dialog: going to login sets isJumpOut so onResume reloads the chapter with
     * the new token; declining leaves through stopRead. Width is the screen width minus 100 px and
     * height half of that, e.g. 720 gives 620 by 310.
     */
    public void loginOut(){
        View.OnClickListener login = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.dialog_ok: //到登陆界面

                        Intent intent = new Intent(ReadBookActivity.this , LoginActivity.class);
                        startActivity(intent);
                        loginNote.dismiss();
                        isJumpOut = true;
                        break;
                    case R.id.dialog_no:
                        stopRead();
                        break;
                    default:
                        break;
                }
            }
        };

        loginNote = new AlertDialog.Builder(this).create();

        loginNote.show();
        Window window = loginNote.getWindow();
        window.setContentView(R.layout.change_dialog);

        TextView contenttv = (TextView)window.findViewById(R.id.dialog_content);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = ApplicationUtil.getScreenWidth(this) - 100;
        lp.height = (int)(lp.width * 0.5);
        window.setAttributes(lp);

        Button ok = (Button)window.findViewById(R.id.dialog_ok);
        Button no = (Button)window.findViewById(R.id.dialog_no);
        contenttv.setText("很抱歉,该章节为VIP章节,需要登录才能看~");
        ok.setText("现在去");
        no.setText("算了吧");
        ok.setOnClickListener(login);
        no.setOnClickListener(login);
        loginNote.setCanceledOnTouchOutside(false);
        loginNote.setCancelable(false);
    }

    /**
     * 当阅读内容超越已经加载的内容之后，需要加载更多内容来满足阅读需要
     * 此次需要进行处理：网络检查/加载中...界面/
     */
    private void loadChapterContent(final ChapterBean chapter) {

        // Decides how a missing chapter is fetched. Free chapters download directly. A paid
        // chapter shows WPayDialog while the per-book preference "book"+id is 0, and result code 1
        // stores 1 there and downloads. Otherwise, if the bought token differs from the access
        // token, needBuy checks the balance; if it matches, the chapter downloads. Each download
        // here uses isReadNow true, so its result is shown.
        boolean isVIP;
        if(NetWorkUtil.isNetworkAvailable(this)){
            loading.setVisibility(View.VISIBLE);
            isVIP = chapter.getChapterprice().trim().equals("0") ? false : true;
            if(bookInfo.getBookShelf().getBookisvip().equals("1")){
            }
            if(isVIP && SharedPreferenceUtil.getInt(this, "book"+bookInfo.getBookid())==0){
                final boolean z = isVIP;
                WPayDialog dialog = new WPayDialog(this, 1, new WPayDialog.PayDialogListener() {

                    @Override
                    public void result(int code) {
                        if (code == 1) {
                            SharedPreferenceUtil.saveInt(ReadBookActivity.this,
                                    "book" + bookInfo.getBookid(), 1);
                            new ArticleThread(bookInfo.getBookid(),
                                    chapter.getChapterid(), z, true).start();
                        }

                    }
                });
                dialog.show();
            }else if(isVIP && !bookInfo.getBookShelf().getBuyedToken().equals(access_token)){
                needBuy(isVIP);
            }else{
                new ArticleThread(bookInfo.getBookid(),
                        chapter.getChapterid(), isVIP, true).start();
            }

        }else{
            loading.setVisibility(View.GONE);
            Toast.makeText(this, "当前网络不可用,请检查后重试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 初始化PageWidget
     */
    private void drawPage() {

        //首先获取当前设备的屏幕大小
        screenHeight = ApplicationUtil.getScreenHeight(this);
        screenWidh = ApplicationUtil.getScreenWidth(this);

        mPageWidget = new PageWidget(this);
        mPageWidget.setScreen(screenWidh, screenHeight);


        // The widget and the factory are both sized to the full screen, and the bitmaps below
        // match it, e.g. 720×1280 at 4 bytes per pixel is about 3.7 MB each.
        pagefactory = new BookPageFactory(screenWidh, screenHeight);

        pagefactory.setM_textColor(SharedPreferenceUtil.getColor(this));
        int width = screenWidh;
        int height = screenHeight;
        // Releases bitmaps from an earlier call before allocating new ones.
        if (mCurPageBitmap != null) {
            if (!mCurPageBitmap.isRecycled()) {
                mCurPageBitmap.recycle();
                mCurPageBitmap = null;
                System.gc();
            }
        }
        if (mNextPageBitmap != null) {
            if (!mNextPageBitmap.isRecycled()) {
                mNextPageBitmap.recycle();
                mNextPageBitmap = null;
                System.gc();
            }
        }

        mCurPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mNextPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCurPageCanvas = new Canvas(mCurPageBitmap);
        mNextPageCanvas = new Canvas(mNextPageBitmap);

        // Both slots start on the same bitmap; the first real pair is set during paging or
        // repaint.
        mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);

        parent.addView(mPageWidget);
    }

    /**
     * 设置分页的相关参数：
     *   包括：背景、字体大小、行间距、系统亮度
     */
    private void setParamter() {

        // Applies the stored page style from getNotes to the factory and the system brightness,
        // then installs the touch handler that turns drags into page and chapter changes.
        PageStyleBean notes = getNotes();
        pagefactory.setBgBitmap(BitmapFactory.decodeResource(this.getResources(),notes.getTextBgRes()));

        //字号
        pagefactory.setM_fontSize(notes.getTextSize());
        //行间距
        pagefactory.setM_nLineSpaceing(notes.getLineSpace());
        //亮度
        ApplicationUtil.setScreenBrightness(notes.getLight(),this);
        ApplicationUtil.saveScreenBrightness(notes.getLight(),this);

        mPageWidget.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                boolean ret = false;
                if (v == mPageWidget) {
                    float x = e.getX();
                    float y = e.getY();
                    Log.i("--Main--","touch point x = " + x + ",y = " + y);

                    //点在屏幕中央时不处理，交由onTouchEvent弹出菜单
                    if (e.getAction() == MotionEvent.ACTION_DOWN
                            && x > screenWidh*3/7 && x < screenWidh*4/7
                            && y > screenHeight*3/7 && y < screenHeight*4/7) {
                        // The center box spans 3/7 to 4/7 of each dimension, e.g. x between 300
                        // and 400 on a 700 px wide screen; a press there is returned unconsumed so
                        // the activity's onTouchEvent can toggle the menu.
                        return false;
                    }

                    //翻页处理
                    if(!isPopShowing && canRead){
                        // The widget tracks the drag and its animation; the work below runs once
                        // per gesture, on the first move more than 5 px away from the press point.
                        ret = mPageWidget.doTouchEvent(e);
                        if(e.getAction() == MotionEvent.ACTION_MOVE){

                            if(!isMoving && (e.getX() - mPageWidget.downX >5 || e.getX() - mPageWidget.downX <-5)){
                                isMoving = true;
                                //当前读到的位置
                                begin = pagefactory.getM_mbBufBegin();
                                // Any running animation is stopped and the page being left is
                                // drawn into the current bitmap before the factory moves.
                                mPageWidget.abortAnimation();
                                pagefactory.onDraw(mCurPageCanvas);
                                if(mPageWidget.DragToRight(e.getX())){
                                    try {
                                        pagefactory.prePage();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                    if (pagefactory.isfirstPage()) {
                                        // At the first chapter the drag is refused and consumed,
                                        // with left dragging disabled.
                                        if(currentCapterIndex <= 0){
                                            Toast.makeText(ReadBookActivity.this, "已经是第一章了...", Toast.LENGTH_SHORT).show();
                                            mPageWidget.setLeftDragEnable(false);
                                            return true;
                                        }
                                        // The chapter switch runs later on the handler; READ_LAST
                                        // redraws both canvases.
                                        bookHandler.sendEmptyMessage(READ_LAST);
                                    } else {
                                        mPageWidget.setLeftDragEnable(true);
                                        pagefactory.onDraw(mNextPageCanvas);
                                    }
                                }else{
                                    try {
                                        pagefactory.nextPage();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                    if (pagefactory.islastPage()) {
                                        // At the last chapter right dragging is disabled and the
                                        // gesture is consumed.
                                        if(currentCapterIndex >= bookInfo.getChapters().size() -1){
                                            mPageWidget.setRightDragEnable(false);
                                            Toast.makeText(ReadBookActivity.this, "已经是最后一章了...", Toast.LENGTH_SHORT).show();
                                            return true;
                                        }

                                        // 读下一章
                                        bookHandler.sendEmptyMessage(READ_NEXT);
                                    } else {
                                        mPageWidget.setRightDragEnable(true);
                                        pagefactory.onDraw(mNextPageCanvas);
                                    }
                                }

                            }

                        }
                        // Rebinds the bitmaps on every event so the widget always pairs the
                        // current and next page.
                        mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);

                        if (e.getAction() == MotionEvent.ACTION_UP) {
                            isMoving = false;
                        }
                    }
                }
                return ret;
            }


        });
    }

    /**
     * 加载相关的Book数据
     */
    protected void setFile(){

        // The chapter's saved current index is the start offset passed to openbook: 0 for a fresh
        // chapter and negative for one entered from its end.
        try {
            int start = Integer.valueOf(currentChapter.getCurrentIndex());
            pagefactory.openbook(FileManager.getFileName(bookInfo.getBookid(),
                    currentChapter.getChapterid()), currentChapter.getChaptername(), start);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "缓存不存在或已被破坏,请重新加载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取电子阅读器的相关性质值
     * @return
     */
    private PageStyleBean getNotes() {

        // A stored 0 counts as unset, so defaults apply: current system brightness, line spacing
        // 5, the default background and font size 35. A brightness of 0 saved from the slider
        // therefore also falls back to the system value.
        PageStyleBean notes = new PageStyleBean();
        notes.setLight(SharedPreferenceUtil.getInt(this, "light")==0?ApplicationUtil.getScreenBrightness(this):SharedPreferenceUtil.getInt(this, "light"));
        notes.setLineSpace(SharedPreferenceUtil.getInt(this, "line")==0?5:SharedPreferenceUtil.getInt(this, "line"));
        notes.setTextBgRes(SharedPreferenceUtil.getInt(this, "bgres")==0?R.drawable.textbg_default:SharedPreferenceUtil.getInt(this, "bgres"));
        notes.setTextSize(SharedPreferenceUtil.getInt(this, "size")==0?35:SharedPreferenceUtil.getInt(this, "size"));

        return notes;
    }

    /**
     * 按键监听：
     * menu按键弹出或关闭pop，
     * 返回按键关闭pop，或保存进度并退出阅读。
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){

            // Back closes the menu if it is open; otherwise it saves progress and leaves.
            // Returning true keeps the system from finishing the activity directly.
            case KeyEvent.KEYCODE_BACK:
                if (isPopShowing) {
                    //弹出框显示状态
                    dismissPop();
                    isPopShowing = false;
                } else {
                    stopRead();
                }
                return true;
            // Menu toggles the menu, opening it only when canRead; the key is then passed on to
            // the superclass.
            case KeyEvent.KEYCODE_MENU:
                if(isPopShowing){
                    dismissPop();
                    isPopShowing = false;
                }else{
                    if(canRead){ // 当canRead 为true 的时候才允许弹出pop
                        isPopShowing = true;
                        showPop();
                    }
                }
                break;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * 保存阅读进度并退出阅读
     */
    protected void stopRead(){
        //书籍来自数据库时更新书架和阅读历史
        bookInfo.getBookShelf().setBookLatestChapterId(currentChapter.getChapterid());
        bookInfo.getBookShelf().setBookLatestChaptername(currentChapter.getChaptername());
        bookInfo.getBookShelf().setHasnewchapter("0");
        bookInfo.getChapters().get(currentCapterIndex).setCurrentIndex(pagefactory.getM_mbBufBegin()+"");
        bookInfo.getChapters().get(currentCapterIndex).setChange(true);
        // Shelf books are updated and closed at once; others get a yes or no dialog whose
        // listener, set in initPage, saves or deletes and then finishes.
        if(bookInfo.isFromDb()){
            dbManager.updateShelf(bookInfo);
            setHomeHistory(bookInfo);
            finish();
        }else{
            // 书架上没有的书，退出时询问是否加入书架(listener 处理确定与取消)
            AlertDialog shelfNote = CommonUtil.showChangeDialog(this, "是否将本书加入书架?");
            shelfNote.findViewById(R.id.dialog_ok).setOnClickListener(listener);
            shelfNote.findViewById(R.id.dialog_no).setOnClickListener(listener);
        }
    }

    /**
     * Linear scan comparing ids with equals; the first match wins and no match gives 0, the first
     * chapter.
     */
    public int getCapterIndexById(String chapter_id) {
        int i = 0;
        while(i < bookInfo.getChapters().size()){
            if(chapter_id.equals(bookInfo.getChapters().get(i).getChapterid())){
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Runs the account query on a worker thread and reports through bookHandler. An empty amount
     * counts as 0. Error code 2003 posts TIME_OUT; otherwise balance and price are compared as
     * integers, e.g. amount 50 and price 30 post NEED_PAY while amount 20 posts LESS_SUM. A reply
     * that is not JSON posts nothing.
     */
    private void needBuy(final boolean isVIP) {
        new Thread() {

            @Override
            public void run() {
                String userInfoContent = Model.getUserInfo(CommonUtil.GetUserInfoParams(
                        access_token, "201"));
                System.out.println("userInfo---" + userInfoContent);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(userInfoContent);
                    user_is_vip = jsonObject.optString("is_vip").equals("1");
                    sum = jsonObject.optString("amount");
                    sum = TextUtil.stringIsNull(sum) ? "0" : sum;
                    if(jsonObject.optString("error_code").equals("2003")) {
                        bookHandler.sendEmptyMessage(TIME_OUT);
                    }else{
                        if(Integer.valueOf(sum) >= Integer.valueOf(currentChapter.getChapterprice())){
                            bookHandler.sendEmptyMessage(NEED_PAY);
                        }else{
                            bookHandler.sendEmptyMessage(LESS_SUM);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }
    /**
     * Written by the needBuy and userisVIP worker threads from the is_vip field.
     */
    boolean user_is_vip = false;
    /**
     * Same query as needBuy, but it only updates user_is_vip, or posts TIME_OUT on error code
     * 2003.
     */
    private void userisVIP() {
        new Thread() {

            @Override
            public void run() {
                String userInfoContent = Model.getUserInfo(CommonUtil.GetUserInfoParams(
                        access_token, "201"));
                System.out.println("userInfo---" + userInfoContent);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(userInfoContent);
                    if(jsonObject.optString("error_code").equals("2003")) {
                        bookHandler.sendEmptyMessage(TIME_OUT);
                    }else{
                        user_is_vip = jsonObject.optString("is_vip").equals("1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * Balance dialog: recharge opens PayActivity with paystyle "1" and sets isJumpOut so the
     * chapter reloads on return; declining leaves through stopRead. Sized like loginOut's dialog.
     */
    private void lessSum(){
        View.OnClickListener charge = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.dialog_ok:

                        Intent intent = new Intent(ReadBookActivity.this,PayActivity.class);
                        intent.putExtra("paystyle", "1");
                        startActivity(intent);
                        isJumpOut = true;
                        break;
                    case R.id.dialog_no:
                        stopRead();
                        break;
                    default:
                        break;
                }
            }
        };
        chargeNote = new AlertDialog.Builder(this).create();

        chargeNote.show();
        Window window = chargeNote.getWindow();
        window.setContentView(R.layout.change_dialog);

        TextView contenttv = (TextView)window.findViewById(R.id.dialog_content);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = ApplicationUtil.getScreenWidth(this) - 100;
        lp.height = (int)(lp.width * 0.5);
        window.setAttributes(lp);

        Button ok = (Button)window.findViewById(R.id.dialog_ok);
        Button no = (Button)window.findViewById(R.id.dialog_no);
        contenttv.setText("您的余额已不足,请及时充值");
        ok.setText("现在去");
        no.setText("算了吧");
        ok.setOnClickListener(charge);
        no.setOnClickListener(charge);

    }

    /*
     * 按begin位置重新分页并重绘当前页
     */
    public void postInvalidateUI() {
        // Setting the end to the begin offset makes currentPage lay out a page from the same
        // start, so a font, spacing or position change keeps the first character in place. Both
        // canvases receive that page before the widget is redrawn.
        begin = pagefactory.getM_mbBufBegin();
        pagefactory.setM_mbBufEnd(begin);
        mPageWidget.abortAnimation();
        try {
            pagefactory.currentPage();
        } catch (IOException e) {
            Log.e("--Main--", "postInvalidateUI->IOException error", e);
        }
        pagefactory.onDraw(mCurPageCanvas);
        pagefactory.onDraw(mNextPageCanvas);

        mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
        mPageWidget.postInvalidate();
    }

    /*
     * 触碰事件：短按时弹出或关闭pop
     */
    public boolean onTouchEvent(MotionEvent event) {

        // Receives touches the page view did not consume, such as presses in the center box. An up
        // within 500 ms of the down and without a drag toggles the menu, e.g. down at 1000 ms and
        // up at 1300 ms counts as a tap.
        boolean ret = true;
        Log.i("--Main--", "beidianjile ");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //记录按下时间  用于判断是否短按
            mPageWidget.abortAnimation();
            downMillis = System.currentTimeMillis();
        } else if (!isMoving && event.getAction() == MotionEvent.ACTION_UP
                && downMillis > System.currentTimeMillis() - 500) {
            if (isPopShowing) {
                //弹出框显示状态
                dismissPop();
                isPopShowing = false;
            } else {
                if(canRead){
                    mPageWidget.abortAnimation();
                    isPopShowing = true;
                    showPop();
                }
            }
        }else{
            ret = super.onTouchEvent(event);
        }
        return ret;
    }
    /**
     * Downloads one chapter off the main thread. isReadNow marks a chapter the user is waiting
     * for: only then are empty replies and most error codes reported, while background caching
     * downloads fail silently, which ends the caching chain.
     */
    class ArticleThread extends Thread{

        String bk_id;
        String c_id;
        boolean isVIP;
        boolean isReadNow;
        public ArticleThread(String bk_id,String c_id, boolean isVIP, boolean isReadNow){
            this.bk_id=bk_id;
            this.c_id = c_id;
            this.isVIP = isVIP;
            this.isReadNow = isReadNow;
        }
        @Override
        public void run() {

            String reply = Model.getBookContent(CommonUtil.GetBookContentParams(bk_id, c_id,isVIP, access_token));
            Log.i("--Main--", "返回的章节内容是:" + reply);
            if(TextUtil.stringIsNull(reply)){
                if(isReadNow)
                    bookHandler.sendEmptyMessage(ERROR);
            }else{
                String content;
                JSONObject jsonObject;
                String error_code;
                try {
                    jsonObject = new JSONObject(reply);
                    content = jsonObject.optString("content");
                    error_code = jsonObject.optString("error_code");

                } catch (JSONException e) {
                    // A reply that is not valid JSON posts ERROR even for background downloads.
                    bookHandler.sendEmptyMessage(ERROR);
                    return;
                }
                // 2000 saves the content; 2003 and 2006 post LESS_SUM and 2005 posts TIME_OUT,
                // each only for immediate reads.
                if("2000".equals(error_code)){
                    downloadSuccess(content,c_id);
                }else if("2003".equals(error_code) && isReadNow){
                    bookHandler.sendEmptyMessage(LESS_SUM);
                }else if("2005".equals(error_code) && isReadNow){
                    bookHandler.sendEmptyMessage(TIME_OUT);
                }else if("2006".equals(error_code) && isReadNow){
                    bookHandler.sendEmptyMessage(LESS_SUM);
                }else{
                    if(isReadNow)
                        bookHandler.sendEmptyMessage(ERROR);
                }
            }

        }



        /**
         * 将章节内容写入本地缓存文件
         */
        private void downloadSuccess(String content,String currentId) {
            // Writes the chapter to its file and marks it cached. It needs external storage with
            // more than 1 MiB (1048576 bytes) free; otherwise only an immediate read reports
            // ERROR. The file starts with the chapter name between # marks, a newline and a tab,
            // then the text.
            canRead = true;

            // sd卡可用且剩余空间大于1M
            if(SDCard.ExistSDCard() && SDCard.getSDFreeSize() >  1024 *1024 && content != null){
                if(!FileManager.existDir("/mnt/sdcard/1001P/book/")){
                    FileManager.createDirectory("/mnt/sdcard/1001P/book/");
                }
                if(!FileManager.existDir("/mnt/sdcard/1001P/book/" + bk_id +"/")){
                    FileManager.createDirectory("/mnt/sdcard/1001P/book/" + bk_id +"/");
                }
                //将bk_id chapterid 作为名称 存入相关位置
                String filePath = FileManager.getFileName(bk_id, currentId);

                // The chapter is looked up by id, so an unknown id lands on index 0.
                ChapterBean chapte = bookInfo.getChapters().get(getCapterIndexById(currentId));

                FileManager.write("#"+chapte.getChaptername()+
                        "#\n\t"+content, filePath,"utf-8");
                int index = getCapterIndexById(currentId);
                bookInfo.getChapters().get(index).setChange(true);
                bookInfo.getChapters().get(index).setIsCached("1");
                if(isReadNow){
                    // START_READ is queued before DISMISS_LOADING, so the page is opened and drawn
                    // before the spinner hides.
                    bookHandler.sendEmptyMessage(START_READ);
                    bookHandler.sendEmptyMessage(DISMISS_LOADING);
                }
                // Continues the caching chain with the next index after 500 ms unless the token
                // has been set to "loaded", which ends it.
                if(!bookInfo.getBookShelf().getBuyedToken().equals("loaded")){
                    loadIndex ++;
                    bookHandler.sendEmptyMessageDelayed(CACHE_NEXT_PAGE, 500);
                }
            }else if(isReadNow){
                bookHandler.sendEmptyMessage(ERROR);
            }
        }


    }

    /**
     * Keeps batteryLevel from the broadcast's level extra, 0 when absent, and redraws the status
     * line.
     */
    class  BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 判断它是否是为电量变化的Broadcast Action
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // 获得当前电量
                batteryLevel = intent.getIntExtra("level", 0);
                resetTime();
            }
        }
    }

}
