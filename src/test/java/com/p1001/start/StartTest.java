/*
 * Robolectric tests that start the Welcome activity and check which screen it opens next, under
 * different stored state. Each test first sets preferences through the app's own helpers: the
 * first-launch flag, an access token or a stored version. It then calls launch, which builds
 * Welcome, idles for 1000 ms, waits for a started activity and takes that intent off the
 * application's queue. Because launch removes the intent it returns, one test can call it several
 * times, each call reading the screen chosen by that run. The guide test also drives WelcomePages
 * from the intent that launch returned.
 */
package com.p1001.start;

import static com.p1001.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.p1001.R;
import com.p1001.TestHost;
import com.p1001.activity.BookCityDFirstActivity;
import com.p1001.activity.MainActivity;
import com.p1001.activity.Welcome;
import com.p1001.activity.WelcomePages;
import com.p1001.common.Model;
import com.p1001.util.SharedPreUtil;
import com.p1001.util.SharedPreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start from the launcher: Welcome's branches, the guide and the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final TestRule host = TestHost.rule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts Welcome and returns the screen it opens. */
	private Intent launch() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		idleFor(1000);
		// Peeking leaves the intent queued for getNextStartedActivity below. That call removes it,
		// so a later launch in the same test sees only the activity its own Welcome started.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(welcome.isFinishing());
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Clears the first-launch flag so Welcome is expected to skip the guide. The helper is
	 * returned so a test can also store a token in it.
	 */
	private SharedPreUtil notFirstLaunch() {
		SharedPreUtil share = new SharedPreUtil(app);
		share.setWelcomFirst(false);
		return share;
	}

	@Test
	public void firstLaunchShowsGuideWhoseLastPageOpensMain() {
		Intent guide = launch();
		assertEquals(WelcomePages.class.getName(), guide.getComponent().getClassName());
		// The first launch alone must already have cleared the first-launch flag.
		assertFalse(new SharedPreUtil(app).getWelcomFirst());

		WelcomePages pages = Robolectric.buildActivity(WelcomePages.class, guide).setup().get();
		ViewPager pager = (ViewPager) pages.findViewById(R.id.welcome_pager);
		// The count minus one is the last page's zero-based index; with 3 pages the pager moves to
		// item 2 before the start button is clicked.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		click(pages, R.id.welcome_start);
		System.out.println("start: Welcome -> WelcomePages (" + pager.getAdapter().getCount() + " pages) -> MainActivity");
		started(pages, MainActivity.class);
	}

	@Test
	public void withoutTokenOpensMain() {
		notFirstLaunch();
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void acceptedTokenOpensShelfAndRejectedOneOrAnErrorPageMain() throws Exception {
		signIn();
		SharedPreUtil share = notFirstLaunch();
		assertEquals(BookCityDFirstActivity.class.getName(), launch().getComponent().getClassName());

		// The same stored preferences, now with a token the server rejects, must lead to
		// MainActivity instead of the shelf.
		share.setAccessToken("no-such-token");
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

		Model.SERVER += "img/"; // the answer is a picture, not JSON
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void unreachableServerToastsAndOpensMain() {
		// A token is stored so that Welcome's check against the stopped server is the path under
		// test, not the no-token branch.
		notFirstLaunch().setAccessToken("any");
		TestHost.stop();
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newVersionClearsReaderPreferences() {
		// The stored 0.9 differs from the version Welcome writes (1.0, asserted below), so the
		// size of 50 must be reset to 0. The second run finds 1.0 already stored, so a newly saved
		// 50 must survive.
		SharedPreferenceUtil.saveString(app, "version", "0.9");
		SharedPreferenceUtil.saveInt(app, "size", 50);
		Robolectric.buildActivity(Welcome.class).setup();
		assertEquals(0, SharedPreferenceUtil.getInt(app, "size"));
		assertEquals("1.0", SharedPreferenceUtil.getString(app, "version"));
		SharedPreferenceUtil.saveInt(app, "size", 50);
		Robolectric.buildActivity(Welcome.class).setup();
		assertEquals(50, SharedPreferenceUtil.getInt(app, "size"));
	}
}
