/*
 * Checks the ranking screens against the JSON arrays that Model.getRanking returns for named
 * rankings, requested through CommonUtil.GetRankParams. The shows helper compares a ListView with
 * a ranking row by row: place from 1, book name, and one figure column chosen per list. The tests
 * cover the rank tab's four top-three lists and their links, the girls' six lists and their
 * buttons, a top list cut short by altered served data, the tabbed host, and the order of a whole
 * ranking. The tabbed host's embedded pages are captured by the Pages shadow rather than run.
 */
package com.p1001.rank;

import static com.p1001.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.p1001.R;
import com.p1001.TestHost;
import com.p1001.activity.DetailBookActivity;
import com.p1001.activity.ManRankActivity;
import com.p1001.activity.RankActivity;
import com.p1001.activity.RankDetailActivity;
import com.p1001.activity.RankMoreActivity;
import com.p1001.activity.WeekRankActivity;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The rank tab, the boy and girl ranks, and their week / month / all pages. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

	@Rule
	public final TestRule host = TestHost.rule();

	/**
	 * Requests the named ranking the way the screens do, so the expected rows and the widgets
	 * share one source.
	 */
	private static JSONArray ranking(String name) throws Exception {
		return new JSONArray(Model.getRanking(CommonUtil.GetRankParams(name)));
	}

	/** The list shows count rows: place, bk_name and the column's figure of the ranking's entries in order. */
	private static void shows(ListView lv, int count, JSONArray expected, String column) {
		// count is passed in because top lists are cut to three while whole lists show every
		// entry. If count exceeds the ranking's length, optJSONObject yields null and the loop
		// throws.
		assertEquals(count, lv.getAdapter().getCount());
		for (int i = 0; i < count; i++) {
			View r = row(lv, i);
			JSONObject b = expected.optJSONObject(i);
			// Places are 1-based, so row 0 must show "1".
			assertEquals(String.valueOf(i + 1), text(r, R.id.ranklist_item_id));
			assertEquals(b.optString("bk_name"), text(r, R.id.ranklist_item_name));
			assertEquals(b.optString(column), text(r, R.id.ranklist_item_toupiao));
		}
	}

	@Test
	public void rankTabShowsFourTopListsAndOpensWholeListsBooksAndSexRanks() throws Exception {
		RankActivity a = buildActivity(RankActivity.class).setup().get();
		loaded(a, R.id.rank_all_dianjilist_process, R.id.rank_all_shoucanglist_process,
				R.id.rank_all_pinglunlist_process, R.id.rank_all_selllist_process);
		ListView click = a.findViewById(R.id.rank_all_dianjilist);
		JSONArray clickAll = ranking("clickAll");
		// Each top list shows three rows and compares them with its own figure column; for
		// example, the comment list uses num and the selling list uses credits.
		shows(click, 3, clickAll, "bk_visit_all");
		shows(a.findViewById(R.id.rank_all_shoucanglist), 3, ranking("collectionAll"), "bk_collection_week");
		shows(a.findViewById(R.id.rank_all_pinglunlist), 3, ranking("commentAll"), "num");
		shows(a.findViewById(R.id.rank_all_selllist), 3, ranking("sellingBang"), "credits");
		row(click, 0).findViewById(R.id.ranklist_eachitem_lin).performClick();
		started(a, DetailBookActivity.class, "bk_id", clickAll.optJSONObject(0).optString("bk_id"));

		click(a, R.id.rank_all_comment);
		// started returns the captured intent, and the detail screen is built from it, so the
		// screen gets exactly the title and rankstr extras the tab sent.
		RankDetailActivity d = buildActivity(RankDetailActivity.class,
				started(a, RankDetailActivity.class, "title", "评论总榜", "rankstr", "num")).setup().get();
		assertEquals("评论总榜", title(d));
		JSONArray comments = ranking("commentAll");
		// More than three entries are needed so the whole list differs from the top three and row
		// 4 exists.
		assertTrue(comments.length() > 3);
		ListView whole = d.findViewById(R.id.detail_list);
		shows(whole, comments.length(), comments, "num");
		// Row 4 is the fifth entry, so it lies past the top-three cut.
		row(whole, 4).findViewById(R.id.ranklist_eachitem_lin).performClick();
		started(d, DetailBookActivity.class, "bk_id", comments.optJSONObject(4).optString("bk_id"));

		// Both sex buttons open the same activity; only the towhere extra differs.
		click(a, R.id.rank_all_toman);
		started(a, ManRankActivity.class, "towhere", "manrank");
		click(a, R.id.rank_all_towoman);
		started(a, ManRankActivity.class, "towhere", "womanrank");
	}

	@Test
	public void girlRanksShowSixTopListsAndOpenMorePagesOrWholeLists() throws Exception {
		ManRankActivity a = buildActivity(ManRankActivity.class, new Intent().putExtra("towhere", "womanrank"))
				.setup().get();
		assertEquals("女生榜", title(a));
		loaded(a, R.id.rank_man_dianji_list_process, R.id.rank_man_tuijian_list_process,
				R.id.rank_man_shoucang_list_process, R.id.rank_man_changxiao_list_process,
				R.id.rank_man_qianyue_list_process, R.id.rank_man_xinren_list_process);
		int[] lists = { R.id.rank_man_dianji_list, R.id.rank_man_tuijian_list, R.id.rank_man_shoucang_list,
				R.id.rank_man_changxiao_list, R.id.rank_man_qianyue_list, R.id.rank_man_xinren_list };
		// The pairs follow the order of lists: a ranking name, then the figure column shown. Index
		// k links the two arrays, so reordering one without the other breaks every comparison.
		String[][] rankings = { { "clickBangGirlAll", "bk_visit_all" }, { "recommendBangGirlAll", "bk_com_all" },
				{ "collectionBangGirl", "bk_collection_week" }, { "sellingBangGirl", "credits" },
				{ "signBangGirl", "bk_credits" }, { "newBangGirl", "bk_credits" } };
		// Each of the six girls' lists is checked as a top three against its own ranking.
		for (int k = 0; k < lists.length; k++) {
			shows(a.findViewById(lists[k]), 3, ranking(rankings[k][0]), rankings[k][1]);
		}

		click(a, R.id.rank_man_dianji_btn);
		started(a, RankMoreActivity.class, "towhere", "woman", "rank", "click");
		click(a, R.id.rank_man_tuijian_btn);
		started(a, RankMoreActivity.class, "towhere", "woman", "rank", "commend");
		click(a, R.id.rank_man_qianyue_btn);
		// The signing list's whole view gets the ranking itself as the content extra. Comparing
		// both arrays' toString checks the entries and their order.
		Intent i = started(a, RankDetailActivity.class, "title", "女生签约榜", "rankstr", "bk_credits");
		assertEquals(ranking("signBangGirl").toString(), new JSONArray(i.getStringExtra("content")).toString());
		// The title bar closes the screen.
		click(a, R.id.title_lin);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aTopListOfFewerThanThreeBooksShowsThoseBooks() throws Exception {
		// The lambda sets sign to 1 on the first two served books and to 0 on the rest before any
		// screen is built.
		serve(c -> {
			JSONArray books = c.getJSONArray("books");
			for (int i = 0; i < books.length(); i++) {
				books.getJSONObject(i).put("sign", i < 2 ? 1 : 0); // two boys' books signed
			}
		});
		ManRankActivity a = buildActivity(ManRankActivity.class, new Intent().putExtra("towhere", "manrank"))
				.setup().get();
		loaded(a, R.id.rank_man_qianyue_list_process);
		// Two rows, not three: a top list shorter than three shows what there is and no more.
		shows(a.findViewById(R.id.rank_man_qianyue_list), 2, ranking("signBangBoy"), "bk_credits");
	}

	/** Robolectric cannot embed an activity: the host's page requests are recorded, and an empty window shown. */
	@Implements(LocalActivityManager.class)
	public static class Pages {
		/**
		 * Static so the test can read the requests the shadowed manager recorded; the test that
		 * uses it clears it first, so it sees only its own requests.
		 */
		static final List<Intent> started = new ArrayList<Intent>();

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			started.add(intent);
			// Returns the window of a newly created bare Activity, so the host receives a real,
			// empty Window instead of an embedded page.
			return Robolectric.buildActivity(Activity.class).create().get().getWindow();
		}
	}

	/**
	 * Inspects only the most recent recorded request. It must target WeekRankActivity with towhere
	 * "man", rank "commend" and the given more_ranking.
	 */
	private static void page(String more_ranking) {
		Intent i = Pages.started.get(Pages.started.size() - 1);
		assertEquals(WeekRankActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("man", i.getStringExtra("towhere"));
		assertEquals("commend", i.getStringExtra("rank"));
		assertEquals(more_ranking, i.getStringExtra("more_ranking"));
	}

	@Test
	@Config(shadows = Pages.class)
	public void rankMoreHostsWeekMonthAndAllPages() {
		// Clears the shared static list, so page() sees only the requests made by this host.
		Pages.started.clear();
		RankMoreActivity a = buildActivity(RankMoreActivity.class,
				new Intent().putExtra("towhere", "man").putExtra("rank", "commend")).setup().get();
		assertEquals("男生推荐榜", title(a));
		// Opening the host alone requests the week page and marks the week tab selected.
		page("week");
		assertTrue(a.findViewById(R.id.rank_more_week).isSelected());
		click(a, R.id.rank_more_month);
		page("month");
		click(a, R.id.rank_more_all);
		page("all");
		assertTrue(a.findViewById(R.id.rank_more_all).isSelected());
		assertFalse(a.findViewById(R.id.rank_more_week).isSelected());
		// After three tab switches the content frame holds one child, so each switch replaces the
		// page view.
		assertEquals(1, ((FrameLayout) a.findViewById(R.id.rank_more_content)).getChildCount());
		click(a, R.id.title_lin);
		assertTrue(a.isFinishing());
	}

	@Test
	public void weekRankPageShowsTheWholeRankingHighestFirst() throws Exception {
		// Woman, commend and month together are checked below against recommendBangGirl and its
		// bk_com_mouth column.
		WeekRankActivity a = buildActivity(WeekRankActivity.class, new Intent().putExtra("towhere", "woman")
				.putExtra("rank", "commend").putExtra("more_ranking", "month")).setup().get();
		loaded(a, R.id.rank_viewpager_process);
		JSONArray month = ranking("recommendBangGirl");
		assertTrue(month.length() > 3);
		ListView lv = a.findViewById(R.id.rank_viewpager_list);
		shows(lv, month.length(), month, "bk_com_mouth");
		// Each row is compared with the one above it. The figures are parsed as long, so they
		// compare by value; for example, 10 ranks above 9, where as text "10" would sort before
		// "9".
		for (int i = 1; i < month.length(); i++) {
			assertTrue(Long.parseLong(text(row(lv, i - 1), R.id.ranklist_item_toupiao))
					>= Long.parseLong(text(row(lv, i), R.id.ranklist_item_toupiao)));
		}
		row(lv, 2).findViewById(R.id.ranklist_eachitem_lin).performClick();
		started(a, DetailBookActivity.class, "bk_id", month.optJSONObject(2).optString("bk_id"));
	}
}
