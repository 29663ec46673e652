package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the umeng push SDK (not rebuilt here): one agent per process that only keeps
 * whether push is enabled; no message is ever received.
 */
public class PushAgent {

	private static PushAgent instance;
	private boolean enabled;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
