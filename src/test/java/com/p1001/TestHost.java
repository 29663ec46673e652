package com.p1001;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.p1001.common.Model;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/**
 * The phone as the app expects it: an SD card with room, and the book server on this machine.
 */
public final class TestHost {

	public static BookServer server;

	public static BookServer start() {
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

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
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
}
