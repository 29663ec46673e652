package com.p1001.city;

import android.os.Message;

import com.p1001.activity.MainActivity;
import com.p1001.activity.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** What only the book-city tests share: the main screen's handler. */
final class City {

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
