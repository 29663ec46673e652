/*
 * Checks the main screen built with create only. Each of the three tab specs must carry its label
 * and an intent for its screen class. The handler held by the application must switch tabs on
 * messages 24 and 51, and each of three entry views must start its own screen.
 */
package com.p1001.start;

import static com.p1001.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import com.p1001.R;
import com.p1001.activity.BookCityActivity;
import com.p1001.activity.HomeActivity;
import com.p1001.activity.MainActivity;
import com.p1001.activity.MpActivity;
import com.p1001.activity.MyApplication;
import com.p1001.activity.PersonInfoActivity;
import com.p1001.activity.RankActivity;
import com.p1001.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The main screen: its three tabs, its three entries, and the tab switches its handler makes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void tabsEntriesAndMessages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		TabHost tabHost = main.getTabHost();
		String[] tags = { "home", "rank", "search" };
		String[] labels = { "书城", "排行", "搜索" };
		Class<?>[] tabs = { HomeActivity.class, RankActivity.class, SearchActivity.class };
		for (int i = 0; i < tags.length; i++) {
			// Each spec is looked up by its tag and compared by its indicator label and by the
			// class named in its content intent.
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabHost).getSpecByTag(tags[i]));
			assertEquals(labels[i], spec.getIndicatorLabel());
			assertEquals(tabs[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
		}

		// The handler is taken from the application rather than from the activity, and the test
		// drives it by message number.
		MainActivity.MyHandler handler = ((MyApplication) main.getApplication()).getHandler();
		handler.sendEmptyMessage(24);
		// The message is only queued until the main looper is idled; after that, 24 must have
		// selected tab 1 and 51 tab 2.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, tabHost.getCurrentTab());
		handler.sendEmptyMessage(51);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, tabHost.getCurrentTab());

		int[] entries = { R.id.main_shelf, R.id.main_person, R.id.main_ring };
		Class<?>[] screens = { BookCityActivity.class, PersonInfoActivity.class, MpActivity.class };
		for (int i = 0; i < entries.length; i++) {
			// Each entry click must start the screen at the same index of screens.
			click(main, entries[i]);
			started(main, screens[i]);
		}
	}
}
