package com.p1001.city;

import android.os.Message;

import com.p1001.TestHost;
import com.p1001.activity.MainActivity;
import com.p1001.activity.MyApplication;
import com.p1001.common.Model;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import bookserver.BookServer;

/** What only the book-city tests share: the main screen's handler, a changed catalogue. */
final class City {

	interface Change {
		void apply(JSONObject catalogue) throws Exception;
	}

	/** Restarts the book server on a copy of the catalogue that change has altered. */
	static void serve(Change change) throws Exception {
		TestHost.stop();
		JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(BookServer.CATALOGUE)),
				StandardCharsets.UTF_8));
		change.apply(catalogue);
		Path file = Files.createTempFile("catalogue", ".json");
		Files.write(file, catalogue.toString().getBytes(StandardCharsets.UTF_8));
		TestHost.server = BookServer.start(0, file.toString());
		Model.SERVER = "http://127.0.0.1:" + TestHost.server.getPort() + "/";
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
