/*
 * Drives ReadBookActivity the way the book detail and chapter-list screens open it, against the
 * served test books. fromDetail builds a detail screen, waits for its name, optionally shelves the
 * book, clicks a button and returns the intent that results; fromList then goes through the
 * chapter list. Private reader state such as pagefactory, currentCapterIndex, mPageWidget and
 * bookHandler is read with ReflectionHelpers, while drag, tapCentre and key feed touch and key
 * events to the activity. setUp deletes each test book's cache directory so chapters are
 * downloaded afresh in every test. The tests cover chapter crossing, saved progress, the menu's
 * seek, style and brightness controls, and the gates and dialogs for priced chapters.
 */
package com.p1001.reader;

import static com.p1001.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.p1001.R;
import com.p1001.TestHost;
import com.p1001.activity.ArticleMenuActivity;
import com.p1001.activity.BookPageFactory;
import com.p1001.activity.DetailBookActivity;
import com.p1001.activity.LoginActivity;
import com.p1001.activity.PageWidget;
import com.p1001.activity.PayActivity;
import com.p1001.activity.ReadBookActivity;
import com.p1001.activity.WPayDialog;
import com.p1001.db.Bean;
import com.p1001.db.DBManager;
import com.p1001.util.FileManager;
import com.p1001.util.SharedPreUtil;
import com.p1001.util.SharedPreferenceUtil;
import com.p1001.view.PayDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The reader as DetailBookActivity opens it: download, paging across chapters, menu, leaving, priced chapters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pages break where the text really ends
public class ReaderTest {

	private static final String FREE = "1002", NAME = "九霄帝尊记", PRICED = "1001"; // 1001: chapter 1 free, 2 and 3 cost 20
	private static final String LONG = "1005"; // free; its first chapter has some 9,000 bytes

	@Rule
	public final TestRule host = TestHost.rule();

	@Before
	public void setUp() {
		// Without this, files cached by an earlier test would satisfy the existence checks and
		// skip the downloads under test.
		FileManager.delDirectory(new File(FileManager.BOOK_DIR + FREE));
		FileManager.delDirectory(new File(FileManager.BOOK_DIR + PRICED));
		FileManager.delDirectory(new File(FileManager.BOOK_DIR + LONG));
	}

	private Intent fromDetail(String id, int button, boolean shelve) {
		return fromDetail(id, button, shelve, ReadBookActivity.class);
	}

	/** The intent of the screen that a button of the book's detail screen opens once the info shows. */
	private Intent fromDetail(String id, int button, boolean shelve, Class<?> screen) {
		// setup runs the lifecycle through resume, so the detail request starts at once; a
		// non-empty book name signals that the info has arrived.
		DetailBookActivity d = Robolectric.buildActivity(DetailBookActivity.class,
				new Intent().putExtra("bk_id", id)).setup().get();
		waitFor(() -> ((TextView) d.findViewById(R.id.detail_bookname)).length() > 0);
		if (shelve) {
			click(d, R.id.detail_addbookcity);
			// Waiting for the shelve button to disappear makes sure the book is shelved before the
			// reader opens.
			waitFor(() -> d.findViewById(R.id.detail_addbookcity).getVisibility() == View.GONE);
		}
		click(d, button);
		return started(d, screen);
	}

	private static ReadBookActivity open(Intent i) {
		return Robolectric.buildActivity(ReadBookActivity.class, i).setup().get();
	}

	/** The reader's intent from the book's chapter list (目录 on its detail screen), at chapter i. */
	private Intent fromList(String id, int i) {
		ArticleMenuActivity list = Robolectric.buildActivity(ArticleMenuActivity.class,
				fromDetail(id, R.id.detail_finddir, false, ArticleMenuActivity.class)).setup().get();
		// Clicks list position i; the reader is later built from the intent the list starts.
		shadowOf((ListView) list.findViewById(R.id.article_list)).performItemClick(i);
		return started(list, ReadBookActivity.class);
	}

	/** What the page widget draws, once its slide has ended and a frame has gone by, is the page engine's current page. */
	private static void showsTheCurrentPage(ReadBookActivity r) {
		// The widget animates turns, so advancing the clock a second before computeScroll ends the
		// slide.
		PageWidget widget = ReflectionHelpers.getField(r, "mPageWidget");
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		widget.computeScroll();
		Bitmap size = ReflectionHelpers.getField(r, "mCurPageBitmap");
		Bitmap shown = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
		widget.draw(new Canvas(shown));
		// The second draw overwrites the first, so shown holds the frame drawn after the slide's
		// last one.
		widget.draw(new Canvas(shown));
		Bitmap page = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
		// The engine draws its current page into a bitmap of the same size, and sameAs compares
		// the two pixel by pixel.
		pages(r).onDraw(new Canvas(page));
		assertTrue(shown.sameAs(page));
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static BookPageFactory pages(ReadBookActivity r) {
		return ReflectionHelpers.getField(r, "pagefactory");
	}

	private static int chapter(ReadBookActivity r) {
		// The explicit <Integer> lets the field unbox to int; chapter indices count from 0.
		return ReflectionHelpers.<Integer>getField(r, "currentCapterIndex");
	}

	private static void touch(Activity a, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The event goes through the activity's dispatch, as a real touch would, so the reader's
		// own touch handling receives it.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A finger drag across the page, leftwards (next page) or rightwards (previous page). */
	private void drag(ReadBookActivity r, boolean left) {
		int w = r.getResources().getDisplayMetrics().widthPixels;
		// The drag runs between 80% and 20% of the width, for example 384 to 96 px on a 480 px
		// screen; the middle move makes it a slide rather than a tap.
		float from = left ? w * 0.8f : w * 0.2f, to = left ? w * 0.2f : w * 0.8f;
		touch(r, MotionEvent.ACTION_DOWN, from, 100);
		touch(r, MotionEvent.ACTION_MOVE, (from + to) / 2, 100);
		touch(r, MotionEvent.ACTION_UP, to, 100);
		// Waits for the loading view, so a drag that crosses into an undownloaded chapter returns
		// only after that chapter loads.
		loaded(r, R.id.loading);
	}

	private void dragUntil(ReadBookActivity r, boolean left, BooleanSupplier done) {
		// Drags at most 60 times and then requires done to hold, so a turn that never arrives
		// fails instead of looping.
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
			drag(r, left);
		}
		assertTrue(done.getAsBoolean());
	}

	private void tapCentre(Activity a) {
		float x = a.getResources().getDisplayMetrics().widthPixels / 2f, y = a.getResources().getDisplayMetrics().heightPixels / 2f;
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		// A down and an up at the centre with no move between them; the menu tests rely on this
		// tap to open the menu.
		touch(a, MotionEvent.ACTION_UP, x, y);
	}

	private static void key(Activity a, int code) {
		// Sends both halves of a press, since some handlers act on down and others on up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private static int pref(String key) {
		// Reads an int setting the reader saved, such as size, line, bgres, light or text_color.
		return SharedPreferenceUtil.getInt(app(), key);
	}

	@Test
	public void readsAcrossChaptersBothWaysAndLeavingSavesProgress() {
		ActivityController<ReadBookActivity> c = Robolectric.buildActivity(ReadBookActivity.class,
				fromDetail(FREE, R.id.detail_enter, true)).setup(); // 最新章节: the last one
		ReadBookActivity r = c.get();
		loaded(r, R.id.loading);
		// The latest chapter's file is on disk, and the reader starts on it at index 2.
		assertTrue(new File(FileManager.getFileName(FREE, "100203")).isFile());
		View guide = r.findViewById(R.id.read_guide);
		// The guide overlay shows on first open, and one click hides it.
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		View screen = r.getWindow().getDecorView();
		assertEquals(NAME, text(screen, R.id.current_read_character));
		// A sticky battery broadcast with level 80 must show as "80%"; idling 30 seconds lets the
		// clock refresh the time to two-digit hours and minutes.
		r.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		idleFor(30000);
		assertEquals("80%", text(screen, R.id.battery_num));
		assertTrue(text(screen, R.id.current_time).matches("\\d\\d:\\d\\d"));

		// Forward swipes on the last chapter end in the last-chapter toast without changing the
		// index.
		dragUntil(r, true, () -> ShadowToast.showedToast("已经是最后一章了..."));
		assertEquals(2, chapter(r));
		dragUntil(r, false, () -> chapter(r) == 1); // lands on the end of the chapter before
		// A swipe back into chapter 1 opens its last page, whose begin is past 0.
		int lastPage = pages(r).getM_mbBufBegin();
		assertTrue(lastPage > 0);
		drag(r, true); // that was its last page
		assertEquals(2, chapter(r));
		// Forward from chapter 1's last page opens chapter 2 at begin 0, and back again returns to
		// the same last-page begin.
		assertEquals(0, pages(r).getM_mbBufBegin());
		drag(r, false);
		assertEquals(1, chapter(r));
		assertEquals(lastPage, pages(r).getM_mbBufBegin());
		// Backward swipes end in the first-chapter toast on chapter 0's first page.
		dragUntil(r, false, () -> ShadowToast.showedToast("已经是第一章了..."));
		assertEquals(0, chapter(r));
		assertEquals(0, pages(r).getM_mbBufBegin());
		showsTheCurrentPage(r); // a refused swipe leaves the page flat for later redraws too
		dragUntil(r, true, () -> chapter(r) == 1);
		// One page into chapter 1, so the progress saved below is a nonzero begin.
		drag(r, true);
		int begin = pages(r).getM_mbBufBegin();
		assertTrue(begin > 0);

		key(r, KeyEvent.KEYCODE_BACK);
		assertTrue(r.isFinishing());
		// Leaving must store chapter 1's id as the shelf's latest chapter and store the begin, as
		// a string, as that chapter's current index.
		Bean saved = new DBManager(r).getBeanFromDB(FREE);
		assertEquals("100202", saved.getBookShelf().getBookLatestChapterId());
		assertEquals(begin + "", saved.getChapters().get(1).getCurrentIndex());
		assertEquals(FREE, SharedPreferenceUtil.getString(r, "history_bk_id"));
		c.destroy(); // the clock's 30 s tick (RESET_TIME, 107) ends with the screen
		assertFalse(ReflectionHelpers.<Handler>getField(r, "bookHandler").hasMessages(107));
	}

	@Test
	public void menuSeeksTurnsPagesAndRestylesTheText() {
		Intent intent = fromDetail(FREE, R.id.detail_startread, false);
		// Keeps the active network info so it can be restored after the reader has opened offline.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		// With no active network the reader shows the unavailable toast and loads no chapter.
		net.setActiveNetworkInfo(null);
		ReadBookActivity r = open(intent);
		assertTrue(ShadowToast.showedToast("当前网络不可用,请检查后重试"));
		click(r, R.id.read_guide);
		key(r, KeyEvent.KEYCODE_MENU); // the menu opened while no chapter has loaded ...
		key(r, KeyEvent.KEYCODE_MENU);
		net.setActiveNetworkInfo(on);
		// Restoring the network and swiping forward downloads the next chapter's file.
		drag(r, true); // the next chapter loads
		assertTrue(new File(FileManager.getFileName(FREE, "100202")).isFile());
		tapCentre(r); // ... works once one has
		assertEquals(View.VISIBLE, r.findViewById(R.id.pop_top).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.pop_bottom).getVisibility());
		BookPageFactory f = pages(r);
		SeekBar seek = r.findViewById(R.id.page_seek);
		click(r, R.id.next_page);
		int second = f.getM_mbBufBegin();
		assertTrue(second > 0);
		// Seek progress is begin as an integer percentage of the byte length; for example, begin
		// 1200 of 6000 gives 20.
		assertEquals(second * 100 / f.getM_mbBufLen(), seek.getProgress());
		click(r, R.id.last_page);
		assertEquals(0, f.getM_mbBufBegin());
		idleFor(100); // lays the menu out
		long t = SystemClock.uptimeMillis();
		// A press at the bar's middle sets progress near 50, which then moves the page.
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getWidth() / 2f, seek.getHeight() / 2f, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, seek.getWidth() / 2f, seek.getHeight() / 2f, 0));
		assertTrue(seek.getProgress() > 30 && seek.getProgress() < 70);
		// The target is the byte at progress + 1 percent; for example, progress 50 of 9000 bytes
		// gives 4590. The page must begin at or before it and less than 60 bytes earlier.
		int mid = f.getM_mbBufLen() * (seek.getProgress() + 1) / 100;
		assertTrue(f.getM_mbBufBegin() <= mid && f.getM_mbBufBegin() > mid - 60);

		click(r, R.id.text_size);
		assertEquals(View.VISIBLE, r.findViewById(R.id.read_setting_text).getVisibility());
		click(r, R.id.textsize_insc);
		click(r, R.id.linewidth_large);
		click(r, R.id.textbg_pinke);
		assertEquals(40, f.getM_fontSize());
		assertEquals(40, pref("size"));
		assertEquals(25, pref("line"));
		assertEquals(R.drawable.textbg_pinke, pref("bgres"));
		click(r, R.id.textbg_more);
		// The default in the more-backgrounds panel saves tbg_blue as bgres.
		click(r, R.id.textbg_default);
		assertEquals(R.drawable.tbg_blue, pref("bgres"));

		click(r, R.id.light);
		assertEquals(View.VISIBLE, r.findViewById(R.id.read_setting_light).getVisibility());
		click(r, R.id.more_dark);
		// more_dark saves the current screen brightness under light.
		assertEquals(com.p1001.util.ApplicationUtil.getScreenBrightness(r), pref("light"));
		// most_dark saves the dark background and grey text and switches the light button's icon
		// to night; most_light below restores the default background and dark text and leaves
		// light_on false.
		click(r, R.id.most_dark);
		assertEquals(R.drawable.textbg_dark, pref("bgres"));
		assertEquals(0xFF9B9B9B, pref("text_color"));
		assertEquals(R.drawable.night, shadowOf(((ImageView) r.findViewById(R.id.light)).getDrawable()).getCreatedFromResId());
		click(r, R.id.most_light);
		assertEquals(R.drawable.textbg_default, pref("bgres"));
		assertEquals(0xFF15270D, pref("text_color"));
		assertFalse(SharedPreferenceUtil.getBoolean(r, "light_on"));

		key(r, KeyEvent.KEYCODE_BACK); // closes the menu, not the book
		assertFalse(r.isFinishing());
		assertEquals(View.GONE, r.findViewById(R.id.pop_bottom).getVisibility());
		int before = f.getM_mbBufBegin();
		drag(r, true);
		int after = f.getM_mbBufBegin();
		assertTrue(after > before);
		tapCentre(r);
		click(r, R.id.text_size);
		click(r, R.id.textsize_desc); // lays out again the page shown, not the one before it
		assertEquals(after, f.getM_mbBufBegin());
		key(r, KeyEvent.KEYCODE_BACK);

		key(r, KeyEvent.KEYCODE_BACK); // a book not on the shelf: leaving asks to shelve it
		assertFalse(r.isFinishing());
		// Confirming the shelve dialog closes the reader and saves the book with its current
		// chapter and the history id.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(r.isFinishing());
		assertEquals("100202", new DBManager(r).getBeanFromDB(FREE).getBookShelf().getBookLatestChapterId());
		assertEquals(FREE, SharedPreferenceUtil.getString(r, "history_bk_id"));
	}

	@Test
	public void menuButtonsTurnTheSamePagesAsSwipesAndShowThem() {
		ReadBookActivity swipe = open(fromList(LONG, 1)); // the long chapter is the one before
		loaded(swipe, R.id.loading);
		click(swipe, R.id.read_guide);
		drag(swipe, false); // onto the long chapter's last page
		assertEquals(0, chapter(swipe));
		BookPageFactory f = pages(swipe);
		// back starts with the last page's begin and gains one begin per backward swipe down to 0;
		// more than 20 entries means the long chapter spans many pages.
		List<Integer> back = new ArrayList<Integer>(Arrays.asList(f.getM_mbBufBegin()));
		while (f.getM_mbBufBegin() > 0) {
			drag(swipe, false);
			back.add(f.getM_mbBufBegin());
		}
		assertTrue(back.size() > 20);
		assertTrue(new File(FileManager.getFileName(LONG, "100502")).delete()); // the next chapter, no longer cached
		List<Integer> forward = new ArrayList<Integer>();
		// Records each begin while still in chapter 0; the loop ends on the swipe that crosses
		// into chapter 1.
		while (chapter(swipe) == 0) {
			forward.add(f.getM_mbBufBegin());
			drag(swipe, true);
		}
		assertEquals(0, f.getM_mbBufBegin()); // downloaded at the turn, shown on its first page
		showsTheCurrentPage(swipe);
		drag(swipe, true);
		int second = f.getM_mbBufBegin(); // the next chapter's second page

		ReadBookActivity menu = open(fromList(LONG, 1)); // the same book, turned by 上一页 and 下一页
		loaded(menu, R.id.loading);
		click(menu, R.id.read_guide);
		// The tap opens the menu whose page buttons are pressed below.
		tapCentre(menu);
		BookPageFactory g = pages(menu);
		for (int begin : back) { // the first lands on the chapter before, where a swipe back lands
			click(menu, R.id.last_page);
			assertEquals(0, chapter(menu));
			assertEquals(begin, g.getM_mbBufBegin());
			showsTheCurrentPage(menu);
		}
		// forward's first entry is chapter 0's first page, where the back loop leaves the menu
		// reader, so the buttons are checked from the second entry on.
		for (int begin : forward.subList(1, forward.size())) {
			click(menu, R.id.next_page);
			assertEquals(begin, g.getM_mbBufBegin());
			showsTheCurrentPage(menu);
		}
		click(menu, R.id.next_page); // across the chapter end, with no swipe before
		// A short idle lets the crossing finish before the chapter and the begin are read.
		idleFor(100);
		assertEquals(1, chapter(menu));
		assertEquals(0, g.getM_mbBufBegin());
		showsTheCurrentPage(menu);
		// Seek progress resets to 0 on the new chapter's first page.
		assertEquals(0, ((SeekBar) menu.findViewById(R.id.page_seek)).getProgress());
		click(menu, R.id.next_page);
		// The button turn reaches the same second page as the swipe turn, so both ways break pages
		// identically.
		assertEquals(second, g.getM_mbBufBegin());
		showsTheCurrentPage(menu);
	}

	@Test
	public void readingOnAfterTheChapterListKeepsTheShelfWhereTheReaderWasLeft() {
		ReadBookActivity r = open(fromDetail(FREE, R.id.detail_startread, false));
		loaded(r, R.id.loading);
		click(r, R.id.read_guide);
		tapCentre(r);
		click(r, R.id.article_menu); // 目录: saves and shelves the book, then closes
		assertTrue(r.isFinishing());
		// The chapter list is built from the intent the closing reader started.
		ArticleMenuActivity menu = Robolectric.buildActivity(ArticleMenuActivity.class, started(r, ArticleMenuActivity.class))
				.setup().get();
		// Choosing position 1 starts a fresh reader, and one forward drag makes its begin nonzero.
		shadowOf((ListView) menu.findViewById(R.id.article_list)).performItemClick(1);
		ReadBookActivity again = open(started(menu, ReadBookActivity.class));
		loaded(again, R.id.loading);
		drag(again, true);
		int begin = pages(again).getM_mbBufBegin();
		assertTrue(begin > 0);
		key(again, KeyEvent.KEYCODE_BACK);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick(); // 加入书架
		Bean saved = new DBManager(again).getBeanFromDB(FREE);
		// The shelf now holds the second reader's position: chapter 100202 and the begin reached
		// there.
		assertEquals("100202", saved.getBookShelf().getBookLatestChapterId());
		assertEquals(begin + "", saved.getChapters().get(1).getCurrentIndex());
	}

	@Test
	public void pricedChapterMeetsTheCarrierGateFirst() throws Exception {
		// Signed in with a balance of 100, but without the book's preference set, the priced
		// chapter first shows WPayDialog.
		signIn();
		server.credit(USER, 100);
		open(fromDetail(PRICED, R.id.detail_enter, false));
		assertTrue(ShadowDialog.getLatestDialog() instanceof WPayDialog);
		View gate = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// With no phone number entered, the code button only shows a warning.
		gate.findViewById(R.id.btnVcode).performClick();
		assertEquals("请输入正确的手机号", text(gate, R.id.warm));
		((EditText) gate.findViewById(R.id.phone)).setText("13800138000");
		gate.findViewById(R.id.btnVcode).performClick(); // its billing gateway is not rebuilt
		waitFor(() -> "获取验证码失败，请重新获取".equals(text(gate, R.id.warm)));
		gate.findViewById(R.id.pay).performClick();
		// Paying without a code shows the missing-order warning, chapter 3's file stays unwritten
		// and the book's preference stays 0.
		assertEquals("订单号不存在，请重新获取验证码", text(gate, R.id.warm));
		assertFalse(new File(FileManager.getFileName(PRICED, "100103")).exists());
		assertEquals(0, pref("book" + PRICED));
	}

	@Test
	public void pricedChapterIsOrderedFromTheBalance() throws Exception {
		String token = signIn();
		server.credit(USER, 100);
		SharedPreferenceUtil.saveInt(app(), "book" + PRICED, 1); // past the carrier gate
		ReadBookActivity r = open(fromDetail(PRICED, R.id.detail_enter, false));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
		View v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The dialog shows a balance of 100, a price of 20 and chapter 3's name. After ordering,
		// the chapter is cached, the pages load and the balance drops to 80.
		assertEquals("100 零一币", text(v, R.id.vip_cs_tv1));
		assertEquals("20 零一币", text(v, R.id.price));
		assertEquals("第三章 夜探禁地", text(v, R.id.chapter_name));
		assertEquals(View.VISIBLE, v.findViewById(R.id.bookisvip_lin).getVisibility());
		assertFalse(new File(FileManager.getFileName(PRICED, "100103")).exists());
		v.findViewById(R.id.order).performClick();
		loaded(r, R.id.loading);
		assertTrue(new File(FileManager.getFileName(PRICED, "100103")).isFile());
		assertTrue(pages(r).getM_mbBufLen() > 0);
		assertEquals("80", userInfo(token).getString("amount"));

		PayDialog bare = new PayDialog(r); // the one-argument form has no chapter to show
		bare.show();
		assertEquals("0 零一币", text(bare.getWindow().getDecorView(), R.id.vip_cs_tv1));
	}

	@Test
	public void shortBalanceAsksForATopUp() throws Exception {
		signIn();
		// A balance of 10 is below the price of 20, so an alert asks for a top-up, and its OK
		// opens PayActivity with paystyle "1".
		server.credit(USER, 10);
		SharedPreferenceUtil.saveInt(app(), "book" + PRICED, 1);
		ReadBookActivity r = open(fromDetail(PRICED, R.id.detail_enter, false));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		View v = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		assertEquals("您的余额已不足,请及时充值", text(v, R.id.dialog_content));
		v.findViewById(R.id.dialog_ok).performClick();
		started(r, PayActivity.class, "paystyle", "1");
	}

	@Test
	public void expiredOrMissingLoginAsksToLogIn() throws Exception {
		for (String token : new String[] { "expired-token", "" }) {
			// Resets the alert shadow on each pass, so the wait below sees only this pass's
			// dialog; both tokens must lead to the login prompt and LoginActivity.
			ShadowAlertDialog.reset();
			new SharedPreUtil(app()).setAccessToken(token);
			SharedPreferenceUtil.saveInt(app(), "book" + PRICED, 1);
			ReadBookActivity r = open(fromDetail(PRICED, R.id.detail_enter, false));
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			View v = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
			assertEquals("很抱歉,该章节为VIP章节,需要登录才能看~", text(v, R.id.dialog_content));
			v.findViewById(R.id.dialog_ok).performClick();
			started(r, LoginActivity.class);
		}
	}
}
