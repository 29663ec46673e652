/*
 * Robolectric tests of the paged book lists: the man and woman whole-book lists, the VIP list and
 * the whole-book rank. The three paged screens run from the SCREENS table. Each row gives the
 * screen class, its title, its list id and the feed parameters used to read the expected books
 * through Model. A paged list shows ten rows at first. A pull-up appends up to ten more, and a
 * pull-down returns to the first ten. Other tests change the served books with serve to get short
 * lists or no VIP books. They also stop the host to check the net view and its retry.
 */
package com.p1001.city;

import static com.p1001.TestHost.*;
import static com.p1001.city.City.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.p1001.R;
import com.p1001.TestHost;
import com.p1001.activity.DetailBookActivity;
import com.p1001.activity.ManWholeActivity;
import com.p1001.activity.VIPBookActivity;
import com.p1001.activity.WholeMustActivity;
import com.p1001.activity.WomanWholeActivity;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The whole-book lists, the VIP list and the whole-book rank. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	@Rule
	public final TestRule host = TestHost.rule();

	/**
	 * Each row holds the activity class, the expected title, the list view id and the feed
	 * parameters for Model.getSearchInfo.
	 */
	private static final Object[][] SCREENS = {
			{ ManWholeActivity.class, "男生全本", R.id.detail_list, CommonUtil.GetWholeBook("boy") },
			{ WomanWholeActivity.class, "女生全本", R.id.detail_list, CommonUtil.GetWholeBook("girl") },
			{ VIPBookActivity.class, "包月频道", R.id.vipbook_list_lv, CommonUtil.GetVIPBookParams("1") } };

	@Test
	public void tenRowsPullUpTenMorePullDownBackToTen() throws Exception {
		for (Object[] s : SCREENS) {
			JSONArray data = new JSONObject(Model.getSearchInfo((String) s[3])).getJSONArray("data");
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
			assertEquals(s[1], title(a));
			ListView lv = (ListView) a.findViewById((Integer) s[2]);
			waitFor(() -> lv.getAdapter() != null);
			assertEquals(10, rows(lv));
			View first = row(lv, 1);
			assertEquals(data.getJSONObject(0).getString("name"), text(first, R.id.book_name));
			first.findViewById(R.id.eachbook_linear1).performClick();
			// The detail screen gets the book's "id" field from the feed as its bk_id extra.
			started(a, DetailBookActivity.class, "bk_id", data.getJSONObject(0).getString("id"));

			for (int k = 0; k < 2; k++) { // a pull-up after a pull-down shows its ten more
				pullOnRow(lv, true);
				// A pull-up shows at most twenty books. A feed of 14 gives 14 rows, and the
				// pull-down then goes back to 10.
				assertEquals(Math.min(20, data.length()), rows(lv));
				pullOnRow(lv, false);
				assertEquals(10, rows(lv));
			}
		}
	}

	@Test
	public void shortListsShowEveryBookAfterPullDownAndPullUp() throws Exception {
		serve(c -> {
			JSONArray books = c.getJSONArray("books");
			// Setting full and vip to 0 on every odd-indexed book shrinks each feed, and the
			// assertion below requires every list to end up under ten.
			for (int i = 1; i < books.length(); i += 2) {
				books.getJSONObject(i).put("full", 0).put("vip", 0);
			}
		});
		for (Object[] s : SCREENS) {
			int n = new JSONObject(Model.getSearchInfo((String) s[3])).getJSONArray("data").length();
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
			ListView lv = (ListView) a.findViewById((Integer) s[2]);
			waitFor(() -> lv.getAdapter() != null);
			// A short list shows every book at once. Neither pull may add or drop a row.
			assertTrue(n < 10 && n == rows(lv));
			pullOnRow(lv, false);
			assertEquals(n, rows(lv));
			pullOnRow(lv, true);
			assertEquals(n, rows(lv));
			// Reads the activity's private field "list" by reflection, so the check breaks if the
			// field is renamed.
			assertEquals(n, ((List<?>) ReflectionHelpers.getField(a, "list")).size()); // no empty entries past the end
		}
	}

	@Test
	public void vipWithoutVipBooksToastsNotFound() throws Exception {
		serve(c -> {
			JSONArray books = c.getJSONArray("books");
			for (int i = 0; i < books.length(); i++) {
				// With vip 0 on every book, the VIP feed finds nothing and the screen shows its
				// not-found toast.
				books.getJSONObject(i).put("vip", 0);
			}
		});

		VIPBookActivity a = Robolectric.buildActivity(VIPBookActivity.class).setup().get();
		loaded(a, R.id.vipbook_process);
		assertEquals("未找到要搜索的书", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wholeRankListsEveryWholeBookByPlace() throws Exception {
		JSONArray rank = new JSONArray(Model.getRanking(CommonUtil.GetRankParams("fullVisitBang")));
		WholeMustActivity a = Robolectric.buildActivity(WholeMustActivity.class).setup().get();
		assertEquals("全本排行", title(a));
		loaded(a, R.id.detail_list_process);
		ListView lv = (ListView) a.findViewById(R.id.detail_list);
		// The rank list is not paged and holds every ranked book.
		assertEquals(rank.length(), lv.getAdapter().getCount());
		View third = row(lv, 2);
		// The place shown is the position plus one, so the third row shows "3".
		assertEquals("3", text(third, R.id.ranklist_item_id));
		assertEquals(rank.getJSONObject(2).getString("bk_name"), text(third, R.id.ranklist_item_name));
		third.findViewById(R.id.ranklist_eachitem_lin).performClick();
		started(a, DetailBookActivity.class, "bk_id", rank.getJSONObject(2).getString("bk_id"));
	}

	@Test
	public void serverDownShowsNetViewAndRetryLoads() {
		TestHost.stop();
		WholeMustActivity a = Robolectric.buildActivity(WholeMustActivity.class).setup().get();
		View net = a.findViewById(R.id.detail_list_net);
		waitFor(() -> net.getVisibility() == View.VISIBLE);
		// After the failed load, the net view shows while the progress view is still visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.detail_list_process).getVisibility());

		TestHost.start();
		click(a, R.id.net_img);
		loaded(a, R.id.detail_list_process);
		assertEquals(View.GONE, net.getVisibility());
		// The retry must fill the list, not just hide the net view.
		assertTrue(((ListView) a.findViewById(R.id.detail_list)).getAdapter().getCount() > 0);
	}
}
