package com.p1001.city;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.p1001.TestHost;
import com.p1001.activity.MainActivity;
import com.p1001.activity.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** What the book-city tests share: rows as the lists' own adapters draw them, clicks, drags. */
final class City {

	/** Row i of a list, drawn by the list's own adapter (header rows count). */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Book rows of an XListView (without its header and footer). */
	static int rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Waits until the screen's spinners have gone, i.e. its lists are filled. */
	static void loaded(Activity a, int... processIds) {
		TestHost.waitFor(() -> {
			for (int id : processIds) {
				if (a.findViewById(id).getVisibility() != View.GONE) {
					return false;
				}
			}
			return true;
		});
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The next started screen is cls, with these String extras (name, value, ...). */
	static Intent started(Activity a, Class<?> cls, String... extras) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		for (int k = 0; k < extras.length; k += 2) {
			assertEquals(extras[k + 1], i.getStringExtra(extras[k]));
		}
		return i;
	}

	static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	/** A finger pulls the view down by dy pixels and lets go. */
	static void pullDown(View v, float dy) {
		touch(v, MotionEvent.ACTION_DOWN, 5);
		for (int k = 1; k <= 4; k++) {
			touch(v, MotionEvent.ACTION_MOVE, 5 + dy * k / 4);
		}
		touch(v, MotionEvent.ACTION_UP, 5 + dy);
	}

	/** Sets a main-screen handler on the application, as MainActivity does; returns what it receives. */
	static List<Integer> mainHandler() {
		final List<Integer> got = new ArrayList<Integer>();
		((MyApplication) RuntimeEnvironment.getApplication()).setHandler(new MainActivity.MyHandler() {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		});
		return got;
	}
}
