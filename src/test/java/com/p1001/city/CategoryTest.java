/*
 * Robolectric tests of BookListActivity, a category screen whose title and cate_id come from its
 * intent and whose four tabs each embed a page of books. Robolectric cannot host one activity
 * inside another, so the EmbeddedPages shadow of LocalActivityManager builds each page as a
 * separate activity and hands back its window. It caches each page in a static map by the id the
 * host gives, and setUp clears that map between tests. For each tab the test checks which tab is
 * selected, the extras the page received, and that the page's window view fills the content frame.
 * It also compares the page's rows with the feed that Model returns for the same parameters.
 */
package com.p1001.city;

import static com.p1001.TestHost.*;
import static com.p1001.city.City.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.p1001.R;
import com.p1001.TestHost;
import com.p1001.activity.BookListActivity;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The category list that the channels open: its title, its four tabs and each tab's page of books. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CategoryTest.EmbeddedPages.class)
public class CategoryTest {

	/**
	 * Host set-up: Robolectric cannot launch an activity inside another, so each embedded page is
	 * started as a screen of its own, with the intent its host gives, and its window handed back.
	 */
	@Implements(LocalActivityManager.class)
	public static class EmbeddedPages {
		/**
		 * Keyed by the page id the host passes. It is static so the test can reach the pages, and
		 * it outlives each test, which is why setUp clears it.
		 */
		static final Map<String, Activity> pages = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// A repeated id returns the page already built, so clicking the same tab twice does
			// not build a second activity.
			if (!pages.containsKey(id)) {
				// The page class comes from the intent's component name. asSubclass throws
				// ClassCastException if that class is not an Activity.
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// The page is taken through create, start and resume with the intent its host
				// built, so it reads the same extras it would read when embedded.
				pages.put(id, Robolectric.buildActivity(cls, intent).create().start().resume().get());
			}
			return pages.get(id).getWindow();
		}
	}

	@Rule
	public final TestRule host = TestHost.rule();

	@Before
	public void setUp() {
		EmbeddedPages.pages.clear();
	}

	@Test
	public void titleAndFourTabsEachShowingItsBooks() throws Exception {
		BookListActivity a = Robolectric.buildActivity(BookListActivity.class,
				new Intent().putExtra("title", "东方玄幻").putExtra("cate_id", "5")).setup().get();
		assertEquals("东方玄幻", title(a));
		// These three arrays run in parallel: tab i opens page id i, whose books come from feed i,
		// all for category 5.
		int[] tabs = { R.id.booklist_first, R.id.booklist_second, R.id.booklist_third, R.id.booklist_forth };
		String[] pages = { "first", "second", "third", "forth" };
		String[] feeds = { CommonUtil.GetCateUpdateParams("5"), CommonUtil.GetCateMoodsParams("5"),
				CommonUtil.GetCateFullParams("5"), CommonUtil.GetCateFreeParams("5") };
		FrameLayout content = (FrameLayout) a.findViewById(R.id.booklist_content);
		for (int i = 0; i < tabs.length; i++) {
			click(a, tabs[i]);
			for (int t = 0; t < tabs.length; t++) {
				// Exactly one tab is selected, and it is the tab just clicked.
				assertEquals(t == i, a.findViewById(tabs[t]).isSelected());
			}
			Activity page = EmbeddedPages.pages.get(pages[i]);
			assertEquals("5", page.getIntent().getStringExtra("cate_id"));
			assertEquals(pages[i], page.getIntent().getStringExtra("viewpager_id"));
			// The host must place the page's window view as the content frame's first child.
			// Otherwise the page would be built but never shown.
			assertSame(page.getWindow().getDecorView(), content.getChildAt(0));

			// The expected books are read through Model with the same parameters the page uses.
			JSONArray data = new JSONObject(Model.getSearchInfo(feeds[i])).getJSONArray("data");
			loaded(page, R.id.book_list_process);
			ListView lv = (ListView) page.findViewById(R.id.book_list_lv);
			// A page shows at most ten books. A feed of 25 books gives 10 rows, and a feed of 4
			// gives 4.
			assertEquals(Math.min(10, data.length()), rows(lv));
			View first = row(lv, 1);
			assertEquals(data.getJSONObject(0).getString("name"), text(first, R.id.book_name));
			// The category label on each row is the title passed to the host, not a value from the
			// feed.
			assertEquals("东方玄幻", text(first, R.id.book_fenlei));
			pullOnRow(lv, false); // a pull-down shows the same books again
			assertEquals(Math.min(10, data.length()), rows(lv));
		}
		click(a, R.id.title_lin);
		assertTrue(a.isFinishing());
	}
}
