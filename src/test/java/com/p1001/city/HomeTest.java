/*
 * Robolectric tests of HomeActivity, the book-city front page. A page is ready once the eight
 * loading views in PROCESSES have been handled by loaded. The tests cover the topic banner, which
 * shows one dot per topic and turns one page every five seconds, and the recommendation and rank
 * blocks compared with data read through Model. They also check the entry buttons and the "more"
 * rank button, which starts no screen and posts 24 to the main handler. Other tests stop the host
 * for a failed start and retry, change the served data with serve to get short slots, and save a
 * reading history to show the continue-reading bar. RefusedBar makes the window manager throw when
 * the bar is added, so the test can check that the screen survives.
 */
package com.p1001.city;

import static com.p1001.TestHost.*;
import static com.p1001.city.City.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.ListView;
import android.widget.TextView;

import cn.w.song.widget.navigation.PressNavigationBar;

import com.p1001.R;
import com.p1001.TestHost;
import com.p1001.activity.DetailBookActivity;
import com.p1001.activity.HomeActivity;
import com.p1001.activity.ManActivity;
import com.p1001.activity.MyViewPager;
import com.p1001.activity.ReadBookActivity;
import com.p1001.activity.VIPBookActivity;
import com.p1001.activity.VPBookActivity;
import com.p1001.activity.WholeActivity;
import com.p1001.activity.WomanActivity;
import com.p1001.common.Model;
import com.p1001.db.Bean;
import com.p1001.db.BookShelfBean;
import com.p1001.db.ChapterBean;
import com.p1001.db.DBManager;
import com.p1001.util.CommonUtil;
import com.p1001.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public final TestRule host = TestHost.rule();

	/**
	 * One loading view for each block that loads on its own: week hot, new books, man, woman,
	 * whole selection and the three rank lists.
	 */
	private static final int[] PROCESSES = { R.id.home_weekhot_process, R.id.home_newbook_process,
			R.id.home_man_recommend_process, R.id.home_woman_recommend_process, R.id.home_whole_selection_process,
			R.id.home_three_list1_process, R.id.home_three_list2_process, R.id.home_three_list3_process };

	@Test
	public void homeShowsBannerSectionsRanksAndEntries() throws Exception {
		List<Integer> toMain = mainHandler();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		loaded(home, PROCESSES);
		MyViewPager banner = (MyViewPager) home.findViewById(R.id.vpActivity);
		waitFor(() -> banner.getAdapter() != null);
		// The default data has four current topics, so all four dots are shown.
		for (int dot : new int[] { R.id.vActivitydot0, R.id.vActivitydot1, R.id.vActivitydot2, R.id.vActivitydot3 }) {
			assertEquals(View.VISIBLE, home.findViewById(dot).getVisibility());
		}
		int page = banner.getCurrentItem();
		// Five seconds of idle time turn the banner exactly one page.
		idleFor(5000);
		assertEquals(page + 1, banner.getCurrentItem());
		banner.getChildAt(0).performClick();
		String topic = started(home, VPBookActivity.class).getStringExtra("id");
		// The test accepts any of the four topic ids and does not tie a child view to one topic.
		assertTrue(topic, Arrays.asList("1", "2", "3", "4").contains(topic));

		JSONArray hot = new JSONArray(Model.getRecommend(CommonUtil.GetCommendParams(233)));
		ListView weekhot = (ListView) home.findViewById(R.id.home_weekhot);
		// Slot 233 feeds the week-hot list, which shows three books.
		assertEquals(3, weekhot.getAdapter().getCount());
		View first = row(weekhot, 0);
		assertEquals(hot.getJSONObject(0).getString("bk_name"), text(first, R.id.book_name));
		first.findViewById(R.id.eachbook_linear1).performClick();
		started(home, DetailBookActivity.class, "bk_id", hot.getJSONObject(0).getString("bk_id"));

		JSONArray woman = new JSONArray(Model.getRecommend(CommonUtil.GetCommendParams(236)));
		ListView womanTop = (ListView) home.findViewById(R.id.home_woman_recommend_top);
		ListView womanList = (ListView) home.findViewById(R.id.home_woman_recommend);
		assertEquals(woman.getJSONObject(0).getString("bk_name"), text(row(womanTop, 0), R.id.book_name));
		// In the woman block the top list shows entry 0's name, and the list beneath shows entry
		// 1's "title" field, not its book name.
		assertEquals(woman.getJSONObject(1).getString("title"), text(row(womanList, 0), R.id.channel_content));

		// The rank block: the tab touched shows its own list; tab text in the given colour.
		PressNavigationBar tabs = (PressNavigationBar) home.findViewById(R.id.home_pressNavigationBar);
		// Child 1 of the navigation bar is the sales tab. Its text colour must match the home_tab
		// colour resource.
		TextView saleTab = (TextView) tabs.getChildAt(1);
		assertEquals("销量榜", saleTab.getText().toString());
		assertEquals(home.getResources().getColor(R.color.home_tab), saleTab.getCurrentTextColor());
		// Releasing a touch on a tab selects it. Only the second rank list stays visible, and the
		// first and third are hidden.
		touch(saleTab, MotionEvent.ACTION_UP, 5);
		assertEquals(View.GONE, home.findViewById(R.id.home_three_list1_lin).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_three_list2_lin).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_three_list3_lin).getVisibility());
		JSONArray sale = new JSONArray(Model.getRanking(CommonUtil.GetRankParams("sellingBang")));
		ListView saleTop = (ListView) home.findViewById(R.id.home_three_list2_top);
		ListView saleList = (ListView) home.findViewById(R.id.home_three_list2);
		assertEquals(sale.getJSONObject(0).getString("bk_name"), text(row(saleTop, 0), R.id.book_name));
		View second = row(saleList, 0);
		assertEquals(sale.getJSONObject(1).getString("bk_name"), text(second, R.id.item_name));
		// Clicking the first row under the top list opens rank entry 1, the second book in the
		// sales rank.
		second.findViewById(R.id.item_linear).performClick();
		started(home, DetailBookActivity.class, "bk_id", sale.getJSONObject(1).getString("bk_id"));

		// These two arrays run in parallel. Each channel has two entries, the top link and the
		// block's enter button, and to_baoyue opens VIPBookActivity.
		int[] entries = { R.id.to_man, R.id.home_man_enter, R.id.to_woman, R.id.home_woman_enter, R.id.to_whole,
				R.id.home_whole_enter, R.id.to_baoyue };
		Class<?>[] screens = { ManActivity.class, ManActivity.class, WomanActivity.class, WomanActivity.class,
				WholeActivity.class, WholeActivity.class, VIPBookActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(home, entries[i]);
			started(home, screens[i]);
		}
		// The "more" rank button starts no activity. Its only effect is message 24 on the main
		// handler, delivered once idleFor(0) runs the queue.
		click(home, R.id.home_rank_more);
		idleFor(0);
		assertEquals(Arrays.asList(24), toMain);
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void retryAfterAFailedStartShowsTheBannerTurningOnePagePerFiveSeconds() {
		// The host is stopped before the screen is built, so the first load fails and the net view
		// appears.
		TestHost.stop();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View net = home.findViewById(R.id.home_net);
		waitFor(() -> net.getVisibility() == View.VISIBLE);
		TestHost.start();
		// After the host restarts, the retry control must load every block and start the banner
		// timer that the failed start skipped.
		click(home, R.id.net_img);
		loaded(home, PROCESSES);
		MyViewPager banner = (MyViewPager) home.findViewById(R.id.vpActivity);
		waitFor(() -> banner.getAdapter() != null);
		assertEquals(View.GONE, net.getVisibility());
		int page = banner.getCurrentItem();
		idleFor(5000);
		assertEquals(page + 1, banner.getCurrentItem());
	}

	@Test
	public void pullDownReloadsAndClosesAfterTwoSeconds() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		loaded(home, PROCESSES);
		View refresh = home.findViewById(R.id.refresh_root);
		// A 400-pixel pull shows the refreshing header text. Two seconds later the header returns
		// to its pull prompt, and its time line starts with the last-update label.
		pullDown(refresh, 400);
		assertEquals("正在刷新…", text(refresh, R.id.refresh_header_text));
		idleFor(2000);
		assertEquals("下拉可以刷新", text(refresh, R.id.refresh_header_text));
		assertTrue(text(refresh, R.id.refresh_header_time).startsWith("上次更新："));
	}

	@Test
	public void oneTopicAndShortSlotsShowWhatTheyHold() throws Exception {
		// The served data is changed before the screen is built. Every topic after the first is
		// marked not current, slot 233 gets two ids, slot 235 gets one and slot 236 gets none.
		serve(c -> {
			JSONArray topics = c.getJSONArray("topics");
			for (int i = 1; i < topics.length(); i++) {
				topics.getJSONObject(i).put("current", 0);
			}
			c.getJSONObject("recommend").put("233", new JSONArray("[\"1001\",\"1002\"]")).put("235", new JSONArray("[\"1001\"]"))
					.put("236", new JSONArray());
		});
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		loaded(home, PROCESSES);
		MyViewPager banner = (MyViewPager) home.findViewById(R.id.vpActivity);
		waitFor(() -> banner.getAdapter() != null);
		// With one current topic only the first dot shows.
		assertEquals(View.VISIBLE, home.findViewById(R.id.vActivitydot0).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.vActivitydot1).getVisibility());
		idleFor(10000); // the one picture stays on the page shown
		// The first child's left edge still equals the current item times the width, so the pager
		// has not moved.
		assertEquals(banner.getCurrentItem() * banner.getWidth(), banner.getChildAt(0).getLeft());
		assertEquals(2, ((ListView) home.findViewById(R.id.home_weekhot)).getAdapter().getCount());
		// With one id in slot 235, the man block's top list has one row and its list none. The
		// empty woman slot leaves even the top list empty.
		assertEquals(1, ((ListView) home.findViewById(R.id.home_man_recommend_top)).getAdapter().getCount());
		assertEquals(0, ((ListView) home.findViewById(R.id.home_man_recommend)).getAdapter().getCount());
		assertEquals(0, ((ListView) home.findViewById(R.id.home_woman_recommend_top)).getAdapter().getCount());
	}

	/** Host set-up: the window manager refuses the continue bar's window. */
	@Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
	public static class RefusedBar extends ShadowWindowManagerImpl {
		/**
		 * Throws only for a view that contains float_id, which is the continue bar. Every other
		 * window goes to the normal shadow, so the activity's own window is still recorded.
		 */
		@Override
		@Implementation
		public void addView(View view, ViewGroup.LayoutParams params) {
			if (view.findViewById(R.id.float_id) != null) {
				throw new WindowManager.BadTokenException("refused");
			}
			super.addView(view, params);
		}
	}

	@Test
	@Config(shadows = RefusedBar.class)
	public void refusedContinueBarLeavesHomeRunning() {
		// A saved history makes Home try to show the bar, which RefusedBar then refuses.
		saveHistory();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idleFor(10000);
		// After ten seconds Home is still running, and only one window is recorded, so the refused
		// bar left nothing behind.
		assertTrue(!home.isFinishing() && windows(home).size() == 1);
	}

	@Test
	public void savedHistoryShowsContinueBarThatOpensReader() {
		saveHistory();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TextView bar = null;
		// Finds the first recorded window that holds the bar's text view.
		for (View w : windows(home)) {
			bar = bar != null ? bar : (TextView) w.findViewById(R.id.float_id);
		}
		// The bar's text is built from the book title and chapter name in the Bean that
		// saveHistory stores.
		assertEquals("继续阅读：苍穹剑主  第二章 断剑重光", bar.getText().toString());
		bar.performClick();
		// The click opens the reader with the saved Bean, here book 1001.
		assertEquals("1001", ((Bean) started(home, ReadBookActivity.class).getSerializableExtra("Bean")).getBookid());
		idleFor(10000);
		// After ten seconds the bar's window is no longer recorded, so the bar removes itself.
		assertTrue(!windows(home).contains(bar.getParent()));
	}

	/**
	 * Stores book 1001 on the shelf in the database and saves it as the last Bean through
	 * SharedPreferenceUtil. Together these give Home a reading history to offer.
	 */
	private static void saveHistory() {
		Context context = RuntimeEnvironment.getApplication();
		Bean read = new Bean("1001", new BookShelfBean("1001", "苍穹剑主", "墨染青山", "", "", "", "100102",
				"第二章 断剑重光", "0", "", "1"), new ArrayList<ChapterBean>());
		new DBManager(context).addToShelf(read);
		SharedPreferenceUtil.saveBean(context, read);
	}

	private static List<View> windows(HomeActivity home) {
		// Views added through the activity's window manager, as recorded by the shadow.
		return ((ShadowWindowManagerImpl) Shadows.shadowOf(home.getWindowManager())).getViews();
	}
}
