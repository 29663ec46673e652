/*
 * Robolectric tests of the man, woman and whole channel screens. The man and woman tests share the
 * channel helper, which takes the title, the loading views, the recommendation slot, the rank name
 * and the button ids for each channel. It then checks the editor's three-row list and the two rank
 * lists against data read through Model, and it checks the intent each button starts. The helper
 * installs a recording main-screen handler before it builds the activity, so the message sent by
 * the last button can be checked. The whole channel has no category buttons or message, so it is
 * checked separately.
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
import com.p1001.activity.BookListActivity;
import com.p1001.activity.DetailBookActivity;
import com.p1001.activity.ManActivity;
import com.p1001.activity.ManRankActivity;
import com.p1001.activity.ManWholeActivity;
import com.p1001.activity.WholeActivity;
import com.p1001.activity.WholeMustActivity;
import com.p1001.activity.WomanActivity;
import com.p1001.activity.WomanWholeActivity;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The man, woman and whole channels that Home opens. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	@Rule
	public final TestRule host = TestHost.rule();

	@Test
	public void manChannel() throws Exception {
		channel(ManActivity.class, "男生频道", new int[] { R.id.man_zhubian_recommend_process, R.id.man_newbook_process,
				R.id.man_whole_process, R.id.man_haveto_process }, R.id.man_zhubian_recommend, 240,
				R.id.man_haveto_top, R.id.man_haveto, "clickBangBoy",
				new int[] { R.id.to_xuanhuan, R.id.to_dushi, R.id.to_xianxia },
				new String[] { "东方玄幻", "5", "都市生活", "28", "异术超能", "3" },
				R.id.man_morewhole, ManWholeActivity.class, R.id.man_morerank, "manrank", R.id.to_quanbu);
	}

	@Test
	public void womanChannel() throws Exception {
		channel(WomanActivity.class, "女生频道", new int[] { R.id.woman_zhubian_recommend_process,
				R.id.woman_newbook_process, R.id.woman_whole_process, R.id.woman_haveto_process },
				R.id.woman_zhubian_recommend, 243, R.id.woman_haveto_top, R.id.woman_haveto, "clickBangGirl",
				new int[] { R.id.to_chuanyue, R.id.to_gudai }, new String[] { "穿越时空", "12", "古典架空", "4" },
				R.id.woman_morewhole, WomanWholeActivity.class, R.id.woman_morerank, "womanrank", R.id.to_woman_quanbu);
	}

	/**
	 * cateExtras holds one title and cate_id pair per entry in cates, so it is twice as long.
	 * Button i is checked against entries 2i and 2i+1. For the man channel, the second button,
	 * to_dushi, must send title "都市生活" and cate_id "28".
	 */
	private void channel(Class<? extends Activity> cls, String title, int[] processes, int editorList, int slot,
			int rankTop, int rankList, String ranking, int[] cates, String[] cateExtras, int moreWhole,
			Class<?> wholeList, int moreRank, String towhere, int all) throws Exception {
		// Installed before the activity is built so that every message the screen posts to the
		// main handler is recorded.
		List<Integer> toMain = mainHandler();
		Activity a = Robolectric.buildActivity(cls).setup().get();
		assertEquals(title, title(a));
		loaded(a, processes);

		JSONArray editor = new JSONArray(Model.getRecommend(CommonUtil.GetCommendParams(slot)));
		ListView lv = (ListView) a.findViewById(editorList);
		// The editor list holds exactly three books, whatever the length of the slot's data.
		assertEquals(3, lv.getAdapter().getCount());
		View first = row(lv, 0);
		assertEquals(editor.getJSONObject(0).getString("bk_name"), text(first, R.id.book_name));
		first.findViewById(R.id.eachbook_linear1).performClick();
		started(a, DetailBookActivity.class, "bk_id", editor.getJSONObject(0).getString("bk_id"));
		JSONArray rank = new JSONArray(Model.getRanking(CommonUtil.GetRankParams(ranking)));
		// The rank block splits its data: the top list's first row is rank entry 0, and the list
		// beneath it begins at entry 1.
		assertEquals(rank.getJSONObject(0).getString("bk_name"), text(row((ListView) a.findViewById(rankTop), 0), R.id.book_name));
		assertEquals(rank.getJSONObject(1).getString("bk_name"), text(row((ListView) a.findViewById(rankList), 0), R.id.item_name));

		for (int i = 0; i < cates.length; i++) {
			click(a, cates[i]);
			started(a, BookListActivity.class, "title", cateExtras[2 * i], "cate_id", cateExtras[2 * i + 1]);
		}
		click(a, moreWhole);
		started(a, wholeList);
		click(a, moreRank);
		started(a, ManRankActivity.class, "towhere", towhere);
		// The "all" button finishes the channel. It also posts 51 to the main handler, and
		// idleFor(0) runs the queued message so the list receives it.
		click(a, all);
		assertTrue(a.isFinishing());
		idleFor(0);
		// Exactly one message arrives. A second post, or none, fails the test.
		assertEquals(Arrays.asList(51), toMain);
	}

	@Test
	public void wholeChannel() throws Exception {
		WholeActivity a = Robolectric.buildActivity(WholeActivity.class).setup().get();
		assertEquals("全本频道", title(a));
		loaded(a, R.id.whole_zhubian_recommend_process, R.id.whole_man_process, R.id.whole_woman_process,
				R.id.whole_whole_process);
		// Slot 245 feeds the woman top list in the whole channel.
		JSONArray girls = new JSONArray(Model.getRecommend(CommonUtil.GetCommendParams(245)));
		assertEquals(girls.getJSONObject(0).getString("bk_name"),
				text(row((ListView) a.findViewById(R.id.whole_woman_top), 0), R.id.book_name));
		// As in the other channels, the whole list's first row is entry 1, because entry 0 sits in
		// a top list.
		JSONArray rank = new JSONArray(Model.getRanking(CommonUtil.GetRankParams("fullVisitBang")));
		assertEquals(rank.getJSONObject(1).getString("bk_name"),
				text(row((ListView) a.findViewById(R.id.whole_whole), 0), R.id.item_name));
		click(a, R.id.whole_man_whole);
		started(a, ManWholeActivity.class);
		click(a, R.id.whole_woman_whole);
		started(a, WomanWholeActivity.class);
		click(a, R.id.whole_morerank);
		started(a, WholeMustActivity.class);
		click(a, R.id.title_lin);
		assertTrue(a.isFinishing());
	}
}
