/*
 * Robolectric tests of the book detail screen, which is opened with a bk_id extra and checked
 * through its views, the local database and the intents it starts. Each test opens the screen
 * through open, which returns only once the book name is shown, so later asserts see loaded data.
 * bean then reads the Bean that a started screen received. The tests cover adding and removing a
 * shelf entry, the read, chapter-list and latest-chapter buttons, a book with an empty chapter
 * list, the network error view and its retry, and picking a chapter from the list screen.
 */
package com.p1001.shelf;

import static com.p1001.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.p1001.R;
import com.p1001.TestHost;
import com.p1001.activity.ArticleMenuActivity;
import com.p1001.activity.DetailBookActivity;
import com.p1001.activity.ReadBookActivity;
import com.p1001.common.Model;
import com.p1001.db.Bean;
import com.p1001.db.ChapterBean;
import com.p1001.db.DBManager;

import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Rule
	public final TestRule host = TestHost.rule();

	/**
	 * Builds the detail screen through its full lifecycle for bkId, then waits until the name view
	 * equals name; this wait is the only sign that the book's data arrived, so callers assert the
	 * other fields only after it.
	 */
	private static DetailBookActivity open(String bkId, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailBookActivity.class).putExtra("bk_id", bkId);
		DetailBookActivity a = Robolectric.buildActivity(DetailBookActivity.class, intent).setup().get();
		waitFor(() -> name.equals(text(a, R.id.detail_bookname)));
		return a;
	}

	/**
	 * Reads the serialized Bean stored under the "Bean" key of the intent that from started for
	 * screen.
	 */
	private static Bean bean(Activity from, Class<?> screen) {
		return (Bean) started(from, screen).getSerializableExtra("Bean");
	}

	@Test
	public void detailShowsTheBookAndAddsOrRemovesIt() {
		DetailBookActivity a = open("1001", "苍穹剑主");
		assertEquals("墨染青山", text(a, R.id.detail_author));
		assertEquals("东方玄幻", text(a, R.id.detail_fenlei));
		assertEquals("已完结", text(a, R.id.detail_lianzai));
		assertEquals(View.VISIBLE, a.findViewById(R.id.detail_huiyuan).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.detail_process).getVisibility());
		View add = a.findViewById(R.id.detail_addbookcity);
		DBManager db = new DBManager(a);

		// Adding is asynchronous, so the test waits for the add button to hide before reading the
		// database; the shelf row and all three chapters must exist by then, and the
		// latest-chapter label must equal the last stored chapter, index 2 of 3.
		add.performClick();
		waitFor(() -> add.getVisibility() == View.GONE);
		assertTrue(db.shelfIsExist("1001"));
		List<ChapterBean> chapters = db.chapterFind("1001");
		assertEquals(3, chapters.size());
		assertEquals(chapters.get(2).getChaptername(), text(a, R.id.detail_zuixin));

		// Removal is checked without a wait: the add button is back, and the shelf row and every
		// chapter of 1001 are already gone.
		click(a, R.id.detail_removebookcity);
		assertEquals(View.VISIBLE, add.getVisibility());
		assertFalse(db.shelfIsExist("1001"));
		assertTrue(db.chapterFind("1001").isEmpty());

		// The title bar's back area finishes the screen.
		click(a, R.id.title_lin);
		assertTrue(a.isFinishing());
	}

	@Test
	public void detailOpensTheReaderTheListAndTheLatestChapter() {
		DetailBookActivity a = open("1011", "我的青春回忆录");
		assertEquals("连载中", text(a, R.id.detail_lianzai));
		assertEquals(View.GONE, a.findViewById(R.id.detail_huiyuan).getVisibility());

		// Start reading hands the reader a Bean positioned at the first chapter, while the
		// latest-chapter button later positions it at the third.
		click(a, R.id.detail_startread);
		Bean read = bean(a, ReadBookActivity.class);
		assertEquals("1011", read.getBookid());
		assertEquals(read.getChapters().get(0).getChapterid(), read.getBookShelf().getBookLatestChapterId());

		// The chapter list screen receives all three chapters.
		click(a, R.id.detail_finddir);
		assertEquals(3, bean(a, ArticleMenuActivity.class).getChapters().size());

		click(a, R.id.book_detail_rea);
		Bean latest = bean(a, ReadBookActivity.class);
		assertEquals(latest.getChapters().get(2).getChapterid(), latest.getBookShelf().getBookLatestChapterId());
	}

	@Test
	public void bookWithoutChaptersOffersNothingToRead() throws Exception {
		// Book 1011 is served with an empty chapter array, so the screen shows the
		// incomplete-chapters toast and none of the six buttons may act.
		ShelfTest.serveChapters("1011", new JSONArray());
		DetailBookActivity a = open("1011", "我的青春回忆录");
		waitToast("该书章节不全");
		for (int button : new int[] { R.id.detail_startread, R.id.detail_finddir, R.id.detail_enter,
				R.id.book_detail_rea, R.id.detail_addbookcity, R.id.detail_removebookcity }) {
			click(a, button);
		}
		// After a short idle, no screen was started, no dialog opened and the add button is still
		// shown, which shows that every click was ignored.
		idleFor(100);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, a.findViewById(R.id.detail_addbookcity).getVisibility());
	}

	/** A finger taps the window at the middle of the view; whatever stands there on top takes it. */
	private static void tapWhereDrawn(Activity a, int id) {
		// Unlike performClick, this tap goes through the decor view's hit testing, so a view drawn
		// over the target receives it instead; the point is the view's window location plus half
		// its width and height.
		View v = a.findViewById(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// A down event and an up event, each stamped with the current uptime, make one tap; idling
		// after each lets queued work run.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long t = SystemClock.uptimeMillis();
			a.getWindow().getDecorView().dispatchTouchEvent(
					MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
			idleFor(200);
		}
	}

	@Test
	public void detailShowsTheNetworkViewAndRetries() {
		// The server address is saved and replaced with one the test expects to fail, so the
		// network view appears; it is restored before the retry so that the retry can succeed.
		String server = Model.SERVER;
		Model.SERVER = "http://127.0.0.1:1/";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailBookActivity.class).putExtra("bk_id", "1001");
		DetailBookActivity a = Robolectric.buildActivity(DetailBookActivity.class, intent).setup().get();
		View net = a.findViewById(R.id.detail_net);
		waitFor(() -> net.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.detail_process).getVisibility());
		for (int button : new int[] { R.id.detail_startread, R.id.detail_addbookcity }) {
			tapWhereDrawn(a, button); // the network view stands over the book's page
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		// Neither tap reached the book's page: nothing was started and the add button is still
		// visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.detail_addbookcity).getVisibility());

		Model.SERVER = server;
		// The retry image reloads with the restored server; once the name arrives, the network
		// view must be hidden.
		click(a, R.id.net_img);
		waitFor(() -> "苍穹剑主".equals(text(a, R.id.detail_bookname)));
		assertEquals(View.GONE, net.getVisibility());
	}

	@Test
	public void chapterListOpensThePickedChapter() {
		DetailBookActivity a = open("1001", "苍穹剑主");
		click(a, R.id.detail_finddir);
		// The list screen is built from the intent the detail screen actually started, so it gets
		// the same extras.
		ArticleMenuActivity menu = Robolectric
				.buildActivity(ArticleMenuActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("苍穹剑主", text(menu, R.id.title_name));
		ListView list = (ListView) menu.findViewById(R.id.article_list);
		assertEquals(3, list.getCount());

		// Picking row 1 must open the reader at that chapter: the row text is the chapter name,
		// the shelf's latest chapter id and name are set to it, and the list screen finishes.
		shadowOf(list).performItemClick(1);
		Bean read = bean(menu, ReadBookActivity.class);
		ChapterBean picked = read.getChapters().get(1);
		assertEquals(picked.getChaptername(), list.getItemAtPosition(1));
		assertEquals(picked.getChapterid(), read.getBookShelf().getBookLatestChapterId());
		assertEquals(picked.getChaptername(), read.getBookShelf().getBookLatestChaptername());
		assertTrue(menu.isFinishing());
	}
}
