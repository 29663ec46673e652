/*
 * Robolectric tests that drive MpActivity's ringtone chart and the VideoPlayer screen it opens.
 * The chart arrives in pages of ten rows: the last adapter row appends the next ten, and a
 * downward drag on the list reloads only the first page. Playing a row depends on two pieces of
 * state that outlive a single test: the static ringback month code in RingbackManagerInterface,
 * and a subscription kept by the process-wide preference helper. setUp clears the stored key and
 * tearDown puts the code back to 2, so the tests can run in any order. VideoPlayer gets its
 * address in the "fileUrl" extra, hides its loading view once prepared, and finishes when playback
 * completes.
 */
package com.p1001.account;

import static com.p1001.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.p1001.R;
import com.p1001.TestHost;
import com.p1001.activity.MpActivity;
import com.p1001.activity.VideoPlayer;
import com.p1001.util.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

	@Rule
	public final TestRule host = TestHost.rule();

	@Before
	public void setUp() {
		// The preference helper is one instance per process: forget a subscription an earlier test stored.
		SharedPreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).removeValue("p1001zj");
	}

	@After
	public void tearDown() {
		// The month code is static, so a test that set 1 would otherwise change how play behaves
		// in the tests that run after it.
		RingbackManagerInterface.setOwnRingMonthCode(2);
	}

	/**
	 * Counts only data rows by subtracting header and footer views from the adapter count. For
	 * example, 12 adapter items with one header and one footer give 10. It returns 0 while no
	 * adapter is bound, so waitRows can poll before the first page arrives.
	 */
	private static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Lets the background page arrive and the screen's update run. */
	private static void waitRows(ListView lv, int n) {
		waitFor(() -> {
			idleFor(200);
			return rows(lv) == n;
		});
	}

	private static void touch(ListView lv, int action, float y) {
		// Down time and event time are both the current uptime, x is fixed at 10 and meta state is
		// 0. The event goes straight to onTouchEvent, so the list handles it without the
		// activity's dispatch.
		lv.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	private static MpActivity openChart() {
		// setup() takes the activity through its lifecycle up to visible, which starts the chart
		// request.
		MpActivity a = Robolectric.buildActivity(MpActivity.class).setup().get();
		waitRows(a.findViewById(R.id.vipbook_list_lv), 10);
		return a;
	}

	@Test
	public void chartShowsTenSongsThenMoreAndRefreshesToTheFirstPage() {
		MpActivity a = openChart();
		ListView lv = a.findViewById(R.id.vipbook_list_lv);
		// The progress view must be gone once the first ten rows are bound.
		assertEquals(View.GONE, a.findViewById(R.id.vipbook_process).getVisibility());
		// Adapter positions begin with the header views, so the first song sits at position
		// getHeaderViewsCount().
		MusicInfo first = (MusicInfo) lv.getAdapter().getItem(lv.getHeaderViewsCount());
		assertEquals("铃音1", first.getSongName());

		// The last adapter position is the row that loads more, not a song.
		int last = lv.getAdapter().getCount() - 1;
		lv.getAdapter().getView(last, null, lv).performClick(); // 查看更多
		waitRows(lv, 20);
		// Header count plus 19 is the twentieth song, which shows the second page was appended
		// after the first.
		assertEquals("铃音20", ((MusicInfo) lv.getAdapter().getItem(lv.getHeaderViewsCount() + 19)).getSongName());

		// A press at y 10, moves to 200 and 400, and a release at 400 make a 390-pixel downward
		// drag. The list treats it as a pull to refresh, and the refresh shows only the first page
		// again.
		touch(lv, MotionEvent.ACTION_DOWN, 10);
		touch(lv, MotionEvent.ACTION_MOVE, 200);
		touch(lv, MotionEvent.ACTION_MOVE, 400);
		touch(lv, MotionEvent.ACTION_UP, 400);
		waitRows(lv, 10);
	}

	@Test
	public void withoutNetworkTheChartShowsTheNetViewAndRetryLoadsIt() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network info can be restored before the retry.
		NetworkInfo on = manager.getActiveNetworkInfo();
		ShadowConnectivityManager cm = shadowOf(manager);
		// With no active network the chart does not load, and the net view is shown in its place.
		cm.setActiveNetworkInfo(null);
		MpActivity a = Robolectric.buildActivity(MpActivity.class).setup().get();
		View net = a.findViewById(R.id.vipbook_net);
		waitFor(() -> net.getVisibility() == View.VISIBLE);

		cm.setActiveNetworkInfo(on);
		// net_img is the retry control. It works only because the network info was restored just
		// before the click.
		click(a, R.id.net_img);
		waitRows(a.findViewById(R.id.vipbook_list_lv), 10);
		assertEquals(View.GONE, net.getVisibility());
	}

	@Test
	public void playIsRefusedUntilTheRingbackMonthIsOrderedThenPlaysTheSong() {
		MpActivity a = openChart();
		ListView lv = a.findViewById(R.id.vipbook_list_lv);
		// getChildAt reads laid-out views, not adapter items, so the test waits until the list has
		// laid out a row below its headers.
		waitFor(() -> lv.getChildCount() > lv.getHeaderViewsCount());
		View row = lv.getChildAt(lv.getHeaderViewsCount());
		assertEquals("铃音1", text(row, R.id.video_name));
		View play = row.findViewById(R.id.item_item_start);

		// With the month code as tearDown leaves it, ordering fails: the failure toast shows and
		// no player is started.
		play.performClick();
		assertEquals("订制失败！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Code 1 makes the order succeed. The play click then shows the success toast and opens
		// VideoPlayer with the song's listen address as "fileUrl".
		RingbackManagerInterface.setOwnRingMonthCode(1);
		play.performClick();
		assertEquals("订制成功！", ShadowToast.getTextOfLatestToast());
		Intent video = started(a, VideoPlayer.class);
		String url = ((MusicInfo) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getCrbtListenDir();
		assertEquals(url, video.getStringExtra("fileUrl"));

		// Once ordered, the stored subscription plays without asking again.
		RingbackManagerInterface.setOwnRingMonthCode(2);
		// The code is back at the value that was refused before, yet play still opens the player
		// with the same address. That proves the saved subscription is checked first.
		play.performClick();
		assertEquals(url, shadowOf(a).getNextStartedActivity().getStringExtra("fileUrl"));
	}

	@Test
	public void videoPlayerPlaysTheAddressAndClosesAtTheEnd() {
		String url = "http://crbt.music.example/listen/100000001/1.mp3";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("fileUrl", url);
		VideoPlayer a = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
		// The shadow records the URI given to the VideoView and whether playback was started.
		ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.play_video));
		assertEquals(url, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// A null player is passed, so this works only while the activity's prepared listener
		// ignores its argument.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, a.findViewById(R.id.videoPlay_loading).getVisibility());
		assertFalse(a.isFinishing());
		// Completion must finish the screen. Before it, the screen stayed open after preparing.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(a.isFinishing());
	}
}
