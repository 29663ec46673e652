/*
 * Robolectric tests of the two bookshelf screens and of DBManager's shelf and chapter tables. A
 * first visit seeds the shelf from recommendation slot 239, and firstVisit checks the shown count
 * and the stored ids against the server's answer for that slot. readBooksAndDropOneChapter then
 * marks two books as read and deletes 1011's newest stored chapter, so a later update check has
 * something new to find. serveChapters changes what the server returns for one book, and badge
 * reads one badge's visibility from a freshly built item view. The last test uses DBManager alone
 * to check duplicates, saved progress and deletion.
 */
package com.p1001.shelf;

import static com.p1001.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.p1001.R;
import com.p1001.TestHost;
import com.p1001.activity.BookCityActivity;
import com.p1001.activity.BookCityDFirstActivity;
import com.p1001.activity.MainActivity;
import com.p1001.activity.ReadBookActivity;
import com.p1001.common.Model;
import com.p1001.db.Bean;
import com.p1001.db.BookShelfBean;
import com.p1001.db.ChapterBean;
import com.p1001.db.DBHelper;
import com.p1001.db.DBManager;
import com.p1001.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	/**
	 * Created again before each test and used to check what the screens stored.
	 */
	private DBManager db;

	@Rule
	public final TestRule host = TestHost.rule();

	@Before
	public void setUp() {
		db = new DBManager(RuntimeEnvironment.getApplication());
	}

	/** First visit: the shelf fills with the books of recommendation slot 239. */
	private <T extends Activity> T firstVisit(Class<T> screen) throws Exception {
		// The slot's ids are fetched from the server directly into a set; after the grid shows
		// that many items, each stored shelf book must remove one id, so a book stored twice or
		// missing from the slot fails the assertion.
		T a = Robolectric.buildActivity(screen).setup().get();
		JSONArray slot = new JSONArray(Model.getRecommend(CommonUtil.GetCommendParams(239)));
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < slot.length(); i++) {
			ids.add(slot.getJSONObject(i).getString("bk_id"));
		}
		AbsListView grid = (AbsListView) a.findViewById(R.id.suolue_gridview);
		waitFor(() -> grid.getCount() == ids.size());
		for (BookShelfBean book : db.shelfFindAll()) {
			assertTrue(ids.remove(book.getBookId()));
		}
		return a;
	}

	/** The server again, its book bkId with these chapters (null: its info has no chapters array). */
	static void serveChapters(String bkId, JSONArray chapters) throws Exception {
		// The callback edits the server's content: it puts the given chapters on every entry of
		// the books array whose id equals bkId.
		serve(c -> {
			JSONArray books = c.getJSONArray("books");
			for (int i = 0; i < books.length(); i++) {
				if (books.getJSONObject(i).getString("id").equals(bkId)) {
					books.getJSONObject(i).put("chapters", chapters);
				}
			}
		});
	}

	/** What the reader leaves behind: 1011 read, and the server has a chapter the shelf lacks; 1031 read and current. */
	private void readBooksAndDropOneChapter() {
		// Setting hasnewchapter to 0 marks both books as read; 1031 keeps all its chapters, so it
		// must stay unmarked after the next check.
		for (String id : new String[] { "1011", "1031" }) {
			Bean bean = db.getBeanFromDB(id);
			bean.getBookShelf().setHasnewchapter("0");
			db.updateShelf(bean);
		}
		// The row with the highest rowid for 1011 is taken as its newest chapter; deleting it
		// leaves two stored chapters against the server's three, so the next check should mark
		// 1011 and store the third chapter again.
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"delete from bookchapter where rowid=(select max(rowid) from bookchapter where book_id='1011')");
	}

	/**
	 * Finds bkId's row by position and builds a new item view without a convertView, so the badge
	 * reflects the adapter's current data; a book that is not shown fails with an AssertionError.
	 */
	private static int badge(AbsListView view, String bkId, int badgeId) {
		for (int i = 0; i < view.getCount(); i++) {
			if (((BookShelfBean) view.getItemAtPosition(i)).getBookId().equals(bkId)) {
				return view.getAdapter().getView(i, null, view).findViewById(badgeId).getVisibility();
			}
		}
		throw new AssertionError(bkId + " not shown");
	}

	@Test
	public void shelfSeedsOnFirstVisitAndMarksNewChaptersLater() throws Exception {
		firstVisit(BookCityActivity.class);
		readBooksAndDropOneChapter();

		// The second visit runs the update check, and the toast marks its end; after it, 1011
		// shows the new badge, 1031 does not, and 1011 has three chapters again.
		BookCityActivity again = Robolectric.buildActivity(BookCityActivity.class).setup().get();
		waitToast("执行完毕");
		AbsListView grid = (AbsListView) again.findViewById(R.id.suolue_gridview);
		assertEquals(View.VISIBLE, badge(grid, "1011", R.id.suolue_item_isnew));
		assertEquals(View.INVISIBLE, badge(grid, "1031", R.id.suolue_item_isnew));
		assertEquals(3, db.chapterFind("1011").size());
	}

	@Test
	public void firstShelfChecksForUpdatesAndBackOpensMain() throws Exception {
		firstVisit(BookCityDFirstActivity.class);
		readBooksAndDropOneChapter();

		// Here edit mode is switched on before the check answers, and the test waits on the badge
		// itself; the selection mark must still show on 1011 afterwards, so the refresh keeps edit
		// mode.
		BookCityDFirstActivity again = Robolectric.buildActivity(BookCityDFirstActivity.class).setup().get();
		click(again, R.id.title_other); // edit mode, before the check's answers come
		AbsListView grid = (AbsListView) again.findViewById(R.id.suolue_gridview);
		waitFor(() -> badge(grid, "1011", R.id.suolue_item_isnew) == View.VISIBLE); // the screen shows its own check
		assertEquals(3, db.chapterFind("1011").size());
		assertEquals("0", db.getBeanFromDB("1031").getBookShelf().getHasnewchapter());
		assertEquals(View.VISIBLE, badge(grid, "1011", R.id.suolue_item_xuanzhong));

		// On this screen, back also starts the main screen besides finishing.
		click(again, R.id.title_lin);
		started(again, MainActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void shelvesPassOverBooksWithoutChapters() throws Exception {
		// With 1011's chapter array empty, the first-run shelf shows the incomplete-chapters toast
		// and stores only the other five books.
		serveChapters("1011", new JSONArray());
		BookCityDFirstActivity first = Robolectric.buildActivity(BookCityDFirstActivity.class).setup().get();
		waitToast("该书章节不全");
		AbsListView grid = (AbsListView) first.findViewById(R.id.suolue_gridview);
		waitFor(() -> grid.getCount() == 5);
		assertFalse(db.shelfIsExist("1011"));

		// The update check is then given a first book with no chapters array and a last book
		// missing its newest chapter; the test expects the last book to get back to three
		// chapters, so a bad book must not stop the rest.
		List<BookShelfBean> shelf = db.shelfFindAll();
		String last = shelf.get(4).getBookId();
		serveChapters(shelf.get(0).getBookId(), null); // checked first by the update check
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"delete from bookchapter where rowid=(select max(rowid) from bookchapter where book_id=?)", new Object[] { last });
		Robolectric.buildActivity(BookCityDFirstActivity.class).setup();
		waitFor(() -> db.chapterFind(last).size() == 3); // checked last
		// The other shelf screen must also finish its check, shown by the toast, despite the bad
		// book.
		Robolectric.buildActivity(BookCityActivity.class).setup();
		waitToast("执行完毕");
	}

	@Test
	public void styleIsRememberedAndEditModeDeletesOneOrAll() throws Exception {
		BookCityActivity first = firstVisit(BookCityActivity.class);
		// Switching to list style hides the grid, and a new screen must open in list style, so the
		// choice is stored.
		click(first, R.id.bookcity_style_list);
		assertEquals(View.GONE, first.findViewById(R.id.suolue_gridview).getVisibility());

		BookCityActivity a = Robolectric.buildActivity(BookCityActivity.class).setup().get();
		waitToast("执行完毕");
		ListView list = (ListView) a.findViewById(R.id.suolue_listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.suolue_gridview).getVisibility());
		assertEquals(6, list.getCount());

		String firstId = ((BookShelfBean) list.getItemAtPosition(0)).getBookId();
		// A row click opens the reader with the book loaded from the database, with all three
		// chapters.
		shadowOf(list).performItemClick(0);
		Bean bean = (Bean) started(a, ReadBookActivity.class).getSerializableExtra("Bean");
		assertEquals(firstId, bean.getBookid());
		assertTrue(bean.isFromDb());
		assertEquals(3, bean.getChapters().size());

		// In edit mode, the first row's selection mark deletes that book once the dialog's OK is
		// clicked: its shelf row and chapters go, the list drops from six to five, and a row click
		// then starts nothing.
		click(a, R.id.title_other);
		assertEquals(View.VISIBLE, a.findViewById(R.id.suolue_lin1).getVisibility());
		View mark = list.getAdapter().getView(0, null, list).findViewById(R.id.bookcity_list_xuanzhong);
		assertEquals(View.VISIBLE, mark.getVisibility());
		mark.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertFalse(db.shelfIsExist(firstId));
		assertTrue(db.chapterFind(firstId).isEmpty());
		assertEquals(5, list.getCount());
		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(a).getNextStartedActivity());

		// Clearing asks through the same dialog and empties both the shelf and the list.
		click(a, R.id.suolue_qingkong);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(db.shelfFindAll().isEmpty());
		assertEquals(0, list.getCount());
	}

	@Test
	public void dbKeepsOneCopyOfEachChapterAndTheProgress() {
		// Book 7 with chapters c1 to c3 is added twice, and the shelf still holds one row and
		// three chapters, so adding an existing book must not duplicate it.
		ArrayList<ChapterBean> chapters = new ArrayList<ChapterBean>();
		for (int i = 1; i <= 3; i++) {
			chapters.add(new ChapterBean("7", "c" + i, "第" + i + "章", "0", "100", "0", "0"));
		}
		Bean book = new Bean("7", new BookShelfBean("7", "书", "作者", "", "第3章", "2014-08-01 10:00", "c1", "第1章",
				"1", "", "0"), chapters);
		db.addToShelf(book);
		db.addToShelf(book);
		assertEquals(1, db.shelfFindAll().size());
		assertEquals(3, db.chapterFind("7").size());

		// Progress is saved on the second chapter (position 120, cached, marked changed), and the
		// shelf gets a latest chapter, a read flag and a token.
		Bean saved = db.getBeanFromDB("7");
		assertTrue(saved.isFromDb());
		ChapterBean second = saved.getChapters().get(1);
		second.setCurrentIndex("120");
		second.setIsCached("1");
		second.setChange(true);
		saved.getBookShelf().setBookLatestChapterId("c2");
		saved.getBookShelf().setHasnewchapter("0");
		saved.getBookShelf().setBuyedToken("token");
		db.updateShelf(saved);

		// A shelf update passes every chapter of the server's list again.
		for (ChapterBean c : chapters) {
			db.chapterSave(c);
		}
		// A fourth chapter and the shelf's update label and time follow; the checks below expect
		// the order c1 to c4, the second chapter's progress and the shelf's own fields kept,
		// hasnewchapter back to 1, and the new label stored.
		db.chapterSave(new ChapterBean("7", "c4", "第4章", "0", "100", "0", "0"));
		db.shelfUpdateParams("7", "第4章", "2014-08-02 10:00");

		Bean again = db.getBeanFromDB("7");
		StringBuilder order = new StringBuilder();
		for (ChapterBean c : again.getChapters()) {
			order.append(c.getChapterid());
		}
		assertEquals("c1c2c3c4", order.toString());
		assertEquals("120", again.getChapters().get(1).getCurrentIndex());
		assertEquals("1", again.getChapters().get(1).getIsCached());
		BookShelfBean shelf = again.getBookShelf();
		assertEquals("c2", shelf.getBookLatestChapterId());
		assertEquals("token", shelf.getBuyedToken());
		assertEquals("1", shelf.getHasnewchapter());
		assertEquals("第4章", shelf.getBookUpdateDir());

		// shelfDelete takes the numeric id and removes the book's chapters too; getBeanFromDB for
		// a missing book still returns a Bean with that id, but not marked as from the database.
		db.shelfDelete(7);
		assertFalse(db.shelfIsExist("7"));
		assertTrue(db.chapterFind("7").isEmpty());
		Bean missing = db.getBeanFromDB("7");
		assertEquals("7", missing.getBookid());
		assertFalse(missing.isFromDb());
	}
}
