/*
 * Exercises the search tab, its saved history and the results screen. History is read and written
 * through CommonUtil.readInfo and saveInfo on the application context, so seed and saved can set
 * and inspect it directly. A second SearchActivity opened later sees what the first one saved.
 * Expected books come from Model requests built with the same CommonUtil parameters the screens
 * use. The results screen's private list is read by reflection in paged to check which found books
 * it holds after loading more and refreshing.
 */
package com.p1001.rank;

import static com.p1001.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.p1001.R;
import com.p1001.TestHost;
import com.p1001.activity.DetailBookActivity;
import com.p1001.activity.SearchActivity;
import com.p1001.activity.SearchResultActivity;
import com.p1001.common.History;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The search tab, its history, and the search results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Rule
	public final TestRule host = TestHost.rule();

	private static SearchActivity open() {
		return buildActivity(SearchActivity.class).setup().get();
	}

	private static void type(SearchActivity a, String word) {
		((EditText) a.findViewById(R.id.search_searchtext)).setText(word);
	}

	/** The words of the saved history, in its order. */
	private static List<String> saved() {
		List<String> words = new ArrayList<String>();
		// Keeps the stored order, so the assertions can check newest-first placement.
		for (History h : CommonUtil.readInfo(RuntimeEnvironment.getApplication())) {
			words.add(h.getMsg());
		}
		return words;
	}

	/** Five earlier searches, newest first: w5 (5 January) ... w1 (1 January). */
	private static void seed() {
		List<History> list = new ArrayList<History>();
		// d counts down from 5, so w5 is stored first and w1 last.
		for (int d = 5; d >= 1; d--) {
			History h = new History();
			h.msg = "w" + d;
			h.date = "2014-01-0" + d + " 10:00:00";
			list.add(h);
		}
		// Stores the list as the whole history. Calling seed again mid-test therefore resets it,
		// as the second half of the history test needs.
		CommonUtil.saveInfo(RuntimeEnvironment.getApplication(), list);
	}

	/** The screen's list of found books holds the first n of data, in order. */
	private static void paged(SearchResultActivity a, JSONArray data, int n) throws Exception {
		// list is private, so reflection reads it. Each entry is cast to JSONObject and matched by
		// id against data, in order.
		Field f = SearchResultActivity.class.getDeclaredField("list");
		f.setAccessible(true);
		List<?> list = (List<?>) f.get(a);
		assertEquals(n, list.size());
		for (int i = 0; i < n; i++) {
			assertEquals(data.getJSONObject(i).getString("id"), ((JSONObject) list.get(i)).optString("id"));
		}
	}

	@Test
	public void searchTabShowsHotSearchesKeepsTheWordAndSearchesAgainFromHistory() throws Exception {
		SearchActivity a = open();
		loaded(a, R.id.search_hot_list_process);
		ListView hot = a.findViewById(R.id.search_hot_list);
		// Slot 238 is the recommendation list the hot searches show, and only its first six
		// entries are expected.
		JSONArray slot = new JSONArray(Model.getRecommend(CommonUtil.GetCommendParams(238)));
		assertEquals(6, hot.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(slot.optJSONObject(i).optString("bk_name"), text(row(hot, i), R.id.search_book_name));
		}
		row(hot, 2).findViewById(R.id.search_hot_lin).performClick();
		started(a, DetailBookActivity.class, "bk_id", slot.optJSONObject(2).optString("bk_id"));
		assertEquals(View.GONE, a.findViewById(R.id.search_lin_clear).getVisibility());

		type(a, "记");
		// An Enter key press on the text field runs the search just as the button does.
		a.findViewById(R.id.search_searchtext).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		started(a, SearchResultActivity.class, "keywords", "记");
		// The word becomes the only history entry, and the clear row appears because the history
		// is no longer empty.
		assertEquals(Arrays.asList("记"), saved());
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_lin_clear).getVisibility());
		assertEquals("记", text(row(a.findViewById(R.id.search_historylist), 0), R.id.search_history_msg));

		// A new screen must read the saved history back when it is created.
		SearchActivity b = open();
		assertEquals(View.VISIBLE, b.findViewById(R.id.search_lin_clear).getVisibility());
		ListView history = b.findViewById(R.id.search_historylist);
		View first = row(history, 0);
		assertEquals("记", text(first, R.id.search_history_msg));
		// Clicking history position 0 searches that entry's word again.
		history.performItemClick(first, 0, 0);
		started(b, SearchResultActivity.class, "keywords", "记");

		// pull-down reloads the hot list and closes after 2 s with the time
		loaded(b, R.id.search_hot_list_process);
		ListAdapter before = ((ListView) b.findViewById(R.id.search_hot_list)).getAdapter();
		View refresh = b.findViewById(R.id.refresh_root);
		// The adapter is compared by identity, so the reload must install a new adapter object for
		// the wait to end.
		pullDown(refresh, 1000);
		waitFor(() -> ((ListView) b.findViewById(R.id.search_hot_list)).getAdapter() != before);
		// Idling two seconds lets the header close and write its last-update label.
		idleFor(2000);
		assertTrue(text(refresh, R.id.refresh_header_time).startsWith("上次更新："));
	}

	@Test
	public void hotSearchesFewerThanSixShowThoseBooks() throws Exception {
		// Slot 238 is served with only two book ids, so the hot list has two rows, and the second
		// is book 1001.
		serve(c -> c.getJSONObject("recommend").put("238", new JSONArray().put("1025").put("1001")));
		SearchActivity a = open();
		loaded(a, R.id.search_hot_list_process);
		ListView hot = a.findViewById(R.id.search_hot_list);
		assertEquals(2, hot.getAdapter().getCount());
		assertEquals("苍穹剑主", text(row(hot, 1), R.id.search_book_name));
	}

	@Test
	public void historyKeepsFiveNewestFirstMovesARepeatToTheTopClearsAndRefusesAnEmptyWord() {
		seed();
		SearchActivity a = open();
		ListView history = a.findViewById(R.id.search_historylist);
		assertEquals(5, history.getAdapter().getCount());
		type(a, "w3");
		click(a, R.id.searchbar_searchbtn);
		started(a, SearchResultActivity.class, "keywords", "w3");
		// Searching a word already in the history moves it to the front, keeps the others in their
		// order and still leaves five.
		assertEquals(Arrays.asList("w3", "w5", "w4", "w2", "w1"), saved());

		seed();
		type(a, "新词");
		click(a, R.id.searchbar_searchbtn);
		started(a, SearchResultActivity.class, "keywords", "新词");
		// A new word goes first and the oldest, w1, is dropped, so five entries remain.
		assertEquals(Arrays.asList("新词", "w5", "w4", "w3", "w2"), saved());

		// Emptying the field leaves the history list as it was.
		type(a, "");
		assertEquals("新词", text(row(history, 0), R.id.search_history_msg));
		click(a, R.id.search_clear);
		assertEquals(Arrays.asList(), saved());
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.search_lin_clear).getVisibility());

		// Whitespace-only input counts as no word: a toast appears, no screen starts and nothing
		// is saved.
		type(a, "  ");
		click(a, R.id.searchbar_searchbtn);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(Arrays.asList(), saved());
	}

	@Test
	public void resultsShowTenThenTenMoreOpenABookOrSayNotFound() throws Exception {
		SearchResultActivity a = buildActivity(SearchResultActivity.class, new Intent().putExtra("keywords", "记"))
				.setup().get();
		loaded(a, R.id.vipbook_process);
		assertEquals("搜索结果", title(a));
		JSONArray data = new JSONObject(Model.getSearchInfo(CommonUtil.GetKeywordParams("记"))).getJSONArray("data");
		assertTrue(data.length() > 10);
		ListView lv = a.findViewById(R.id.vipbook_list_lv);
		// The list carries a footer, so its adapter is a HeaderViewListAdapter; the wrapped
		// adapter's count is the books alone.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
		assertEquals(10, adapter.getWrappedAdapter().getCount());
		View book = adapter.getWrappedAdapter().getView(9, null, lv);
		assertEquals(data.getJSONObject(9).getString("name"), text(book, R.id.book_name));
		book.findViewById(R.id.eachbook_linear1).performClick();
		started(a, DetailBookActivity.class, "bk_id", data.getJSONObject(9).getString("id"));

		// The footer is the last adapter position, and clicking it asks for the next ten.
		adapter.getView(adapter.getCount() - 1, null, lv).performClick(); // the footer: load more
		idleFor(2000);
		// Math.min caps the count at the data's length; for example, 15 results give 15 rows, not
		// 20.
		assertEquals(Math.min(20, data.length()), rows(lv));
		// With false the pull brings the list back to ten rows; with true it loads the second ten
		// again.
		pullOnRow(lv, false);
		assertEquals(10, rows(lv));
		paged(a, data, 10); // a refresh starts again at the first book
		pullOnRow(lv, true);
		assertEquals(Math.min(20, data.length()), rows(lv));
		paged(a, data, Math.min(20, data.length()));

		SearchResultActivity none = buildActivity(SearchResultActivity.class,
				new Intent().putExtra("keywords", "没有这个词")).setup().get();
		// A word with no results gives a toast, and then the not-found view replaces the list.
		waitToast("没有这本书");
		assertEquals(View.VISIBLE, none.findViewById(R.id.vipbook_notfind).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.vipbook_list_lv).getVisibility());
	}
}
