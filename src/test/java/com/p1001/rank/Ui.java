package com.p1001.rank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.p1001.R;
import com.p1001.TestHost;

/** What the rank and search tests share: rows as the lists' own adapters draw them, clicks, started screens. */
final class Ui {

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String title(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.title_name);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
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

	/** The next started screen is cls, with these String extras (name, value, ...). */
	static Intent started(Activity a, Class<?> cls, String... extras) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		for (int k = 0; k < extras.length; k += 2) {
			assertEquals(extras[k], extras[k + 1], i.getStringExtra(extras[k]));
		}
		return i;
	}
}
