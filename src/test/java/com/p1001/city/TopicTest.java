/*
 * Drives the topic screen for id "1" and the past-topics screen under Robolectric, and checks each
 * screen against the JSON that Model returns for the same request parameters. The expected data is
 * fetched first. The activity is then built and set up, and its widgets are read only after loaded
 * returns for the screen's progress view. Each click is checked by the intent the activity starts
 * and that intent's extras. The first row of the past-topics list leads back to a topic screen
 * opened with that topic's id.
 */
package com.p1001.city;

import static com.p1001.TestHost.*;
import static com.p1001.city.City.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.p1001.R;
import com.p1001.TestHost;
import com.p1001.activity.DetailBookActivity;
import com.p1001.activity.VPBookActivity;
import com.p1001.activity.VPHistoryActivity;
import com.p1001.common.Model;
import com.p1001.util.ApplicationUtil;
import com.p1001.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A topic (专题), opened from the Home banner, and its past topics. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	@Rule
	public final TestRule host = TestHost.rule();

	@Test
	public void topicShowsPictureIntroBooksAndPastTopics() throws Exception {
		// Uses the same parameters the screen sends for topic 1, so the expected intro, books and
		// lists come from the same served reply as the widgets.
		JSONObject topic = new JSONObject(Model.getThemReader(CommonUtil.GetEveryThemDetailParams("1")));
		VPBookActivity a = Robolectric.buildActivity(VPBookActivity.class, new Intent().putExtra("id", "1")).setup().get();
		assertEquals("专题", title(a));
		loaded(a, R.id.vpbook_qianli_process);
		// The picture's height is 40% of the screen width, truncated by the int cast; for example,
		// a 480-pixel-wide screen gives 192.
		assertEquals((int) (0.4f * ApplicationUtil.getScreenWidth(a)), a.findViewById(R.id.vpbook_img_id).getLayoutParams().height);
		assertEquals(topic.getString("them_intro"), text(a, R.id.vpbook_content));
		JSONArray books = topic.getJSONArray("them_books");
		ListView lv = (ListView) a.findViewById(R.id.vpbook_qianli);
		assertEquals(books.length(), lv.getAdapter().getCount());
		View first = row(lv, 0);
		assertEquals(books.getJSONObject(0).getString("bk_name"), text(first, R.id.book_name));
		first.findViewById(R.id.eachbook_linear1).performClick();
		// A click on the row's first linear area must start the detail screen with that book's
		// bk_id as the extra.
		started(a, DetailBookActivity.class, "bk_id", books.getJSONObject(0).getString("bk_id"));
		JSONArray lists = topic.getJSONArray("them_lists");
		ListView lv2 = (ListView) a.findViewById(R.id.vpbook_recommend);
		assertEquals(lists.getJSONObject(0).getString("bk_name"), text(row(lv2, 0), R.id.book_name));
		click(a, R.id.vpbook_findhistory);
		started(a, VPHistoryActivity.class);

		// The list fetched with parameter "201" is the data the history screen is expected to
		// show, row for row.
		JSONArray past = new JSONArray(Model.getThemReader(CommonUtil.GetHomeThemListParams("201")));
		VPHistoryActivity h = Robolectric.buildActivity(VPHistoryActivity.class).setup().get();
		assertEquals("往期专题", title(h));
		loaded(h, R.id.detail_list_process);
		ListView hl = (ListView) h.findViewById(R.id.detail_list);
		assertEquals(past.length(), hl.getAdapter().getCount());
		View old = row(hl, 0);
		assertEquals(past.getJSONObject(0).getString("them_title"), text(old, R.id.history_content));
		// The date view is expected to hold only the first ten characters of them_date.
		assertEquals(past.getJSONObject(0).getString("them_date").substring(0, 10), text(old, R.id.history_date));
		old.findViewById(R.id.historyvp_liin).performClick();
		started(h, VPBookActivity.class, "id", past.getJSONObject(0).getString("id"));
	}
}
