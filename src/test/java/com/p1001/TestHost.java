package com.p1001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.p1001.common.Model;
import com.p1001.db.DBHelper;
import com.p1001.util.CommonUtil;
import com.p1001.util.SharedPreUtil;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/**
 * The phone as the app expects it: an SD card with room, a fresh database and the book server on
 * this machine; and what the screen tests share: rows, clicks, typing, toasts, started screens, accounts.
 */
public final class TestHost {

	public static final String USER = "reader01";
	public static final String PWD = "abc12345";
	public static final String EMAIL = "reader01@mail.example";

	public static BookServer server;

	public static BookServer start() {
		freshDb();
		try {
			server = BookServer.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Model.SERVER = "http://127.0.0.1:" + server.getPort() + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		return server;
	}

	public interface Change {
		void apply(JSONObject catalogue) throws Exception;
	}

	/** Restarts the book server on a copy of the catalogue that change has altered. */
	public static void serve(Change change) throws Exception {
		stop();
		JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(BookServer.CATALOGUE)),
				StandardCharsets.UTF_8));
		change.apply(catalogue);
		Path file = Files.createTempFile("catalogue", ".json");
		Files.write(file, catalogue.toString().getBytes(StandardCharsets.UTF_8));
		server = BookServer.start(0, file.toString());
		Model.SERVER = "http://127.0.0.1:" + server.getPort() + "/";
	}

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** For a test class: {@code @Rule public final TestRule host = TestHost.rule();} starts and stops the server around each test. */
	public static TestRule rule() {
		return new ExternalResource() {
			@Override
			protected void before() {
				start();
			}

			@Override
			protected void after() {
				stop();
			}
		};
	}

	/** DBHelper keeps its first instance for the whole JVM; each test gets the database of its own app. */
	public static void freshDb() {
		try {
			Field f = DBHelper.class.getDeclaredField("mInstance");
			f.setAccessible(true);
			if (f.get(null) != null) {
				((DBHelper) f.get(null)).close();
			}
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper, letting worker threads answer, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in 10 s");
	}

	/** Runs the posts due in the next ms milliseconds of the main looper's clock. */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** Waits until the screen's spinners have gone, i.e. its lists are filled. */
	public static void loaded(Activity a, int... processIds) {
		waitFor(() -> {
			for (int id : processIds) {
				if (a.findViewById(id).getVisibility() != View.GONE) {
					return false;
				}
			}
			return true;
		});
	}

	public static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Row i of a list, drawn by the list's own adapter (header rows count). */
	public static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String title(Activity a) {
		return text(a, R.id.title_name);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The next started screen is cls, with these String extras (name, value, ...). */
	public static Intent started(Activity a, Class<?> cls, String... extras) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		for (int k = 0; k < extras.length; k += 2) {
			assertEquals(extras[k], extras[k + 1], i.getStringExtra(extras[k]));
		}
		return i;
	}

	public static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	/** A finger pulls the view down by dy pixels and lets go. */
	public static void pullDown(View v, float dy) {
		drag(v, 5, dy);
	}

	/** A finger lands at y, moves dy pixels (up when negative) and lets go. */
	public static void drag(View v, float y, float dy) {
		touch(v, MotionEvent.ACTION_DOWN, y);
		for (int k = 1; k <= 4; k++) {
			touch(v, MotionEvent.ACTION_MOVE, y + dy * k / 4);
		}
		touch(v, MotionEvent.ACTION_UP, y + dy);
	}

	/**
	 * Scrolls the paged list to its end (up) or top, pulls it there with the finger landing on a
	 * book row, whose own view takes the finger-down, and lets the 2 s answer come.
	 */
	public static void pullOnRow(ListView lv, boolean up) {
		lv.setSelection(up ? lv.getCount() - 2 : 0); // the last book row, or the first
		idleFor(100);
		View r = lv.getChildAt(up ? lv.getChildCount() - 2 : 1);
		assertTrue(r.findViewById(R.id.eachbook_linear1).isClickable());
		drag(lv, r.getTop() + r.getHeight() / 2, up ? -400 : 400);
		idleFor(2000);
	}

	/** Book rows that a paged list shows: what it was told of its adapter, less header and footer. */
	public static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Registers USER through the app's own client call. */
	public static void register() {
		assertTrue(Model.getLoginInfo(CommonUtil.GetRegistParams(USER, PWD, EMAIL, "525600", "", "")).contains("\"2000\""));
	}

	/** Registers and signs in, keeping the token and name as LoginActivity does. */
	public static String signIn() throws Exception {
		register();
		String token = new JSONObject(Model.getLoginInfo(CommonUtil.GetLoginParams(USER, PWD, "525600"))).getString("access_token");
		SharedPreUtil share = new SharedPreUtil(RuntimeEnvironment.getApplication());
		share.setAccessToken(token);
		share.setUserName(USER);
		return token;
	}

	public static JSONObject userInfo(String token) throws Exception {
		return new JSONObject(Model.getUserInfo(CommonUtil.GetUserInfoParams(token, "201")));
	}
}
