/*
 * Keeps one process-wide wrapper around the hot_comic preferences file. It picks the typed
 * SharedPreferences call from the runtime class of the value or default passed in. A single Editor
 * made with the instance serves every save and remove.
 */
package com.p1001.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

	
	private final String SP_NAME = "hot_comic";

	private static SharedPreferenceUtils sph = null;

	private SharedPreferences.Editor editor = null;

	private SharedPreferences sp = null;

	private SharedPreferenceUtils(Context context) {

		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

		editor = sp.edit();
	}

	/**
	 * Only the first Context passed is used to open the file; later Contexts are ignored.
	 */
	public static SharedPreferenceUtils getInstance(Context context) {

		if (sph == null) {

			sph = new SharedPreferenceUtils(context);
		}

		return sph;
	}

	/**
	 * The default's class decides which getter runs: getValue("n", 5) calls getInt and returns an
	 * Integer. A null default, or a type such as Double, matches no branch and returns null. A
	 * mismatched default for a key saved as another type makes SharedPreferences throw
	 * ClassCastException.
	 */
	public Object getValue(String key, Object default_object) {

		Object value = null;

		if (default_object instanceof Integer) {

			value = sp.getInt(key, (Integer)default_object);
		}

		if (default_object instanceof Float) {

			value = sp.getFloat(key, (Float)default_object);
		}

		if (default_object instanceof Long) {

			value = sp.getLong(key, (Long)default_object);
		}

		if (default_object instanceof Boolean) {

			value = sp.getBoolean(key, (Boolean)default_object);
		}

		if (default_object instanceof String) {

			value = sp.getString(key, (String)default_object);

		}

		return value;
	}

	public void removeValue(String key) {

		this.editor.remove(key);
		
		this.editor.commit();

	}

	/**
	 * A null value, or a type other than String, Integer, Float, Long or Boolean, matches no
	 * branch; commit then runs with nothing staged, and the key keeps its old value.
	 */
	public <T> void saveValue(String key, T object) {

		if (object instanceof String) {

			this.editor.putString(key, (String) object);
		}

		if (object instanceof Integer) {

			this.editor.putInt(key, (Integer) object);
		}

		if (object instanceof Float) {

			this.editor.putFloat(key, (Float) object);
		}

		if (object instanceof Long) {

			this.editor.putLong(key, (Long) object);
		}

		if (object instanceof Boolean) {

			this.editor.putBoolean(key, (Boolean) object);
		}
		
		this.editor.commit();

	}

}
