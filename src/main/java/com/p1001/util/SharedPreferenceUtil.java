/*
 * Static access to the preferences file p1001_reader. It offers typed save/get pairs keyed by
 * caller strings, a history slot holding the last Bean's book id, a stored text color picked from
 * two fixed values, and removal of one key, a fixed group of card keys, or everything. Every
 * method reopens the file from the Context and writes with commit, so no state is kept between
 * calls. getBean links this file to the database by passing the saved id to DBManager.
 */
package com.p1001.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.p1001.db.Bean;
import com.p1001.db.DBManager;

public class SharedPreferenceUtil {

	public static final String SHARED_PREFERENCE_NAME = "p1001_reader";

	public static void saveInt(Context context, String key, int value) {
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getInt(Context context, String key) {
		SharedPreferences shared = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// A missing key reads as 0, the same as a saved 0. getLong also defaults to 0, getBoolean
		// to false and getString to "".
		return shared.getInt(key, 0);
	}

	public static void saveLong(Context context, String key, long value) {
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getLong(Context context, String key) {
		SharedPreferences shared = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return shared.getLong(key, 0);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBoolean(Context context, String key) {
		SharedPreferences shared = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return shared.getBoolean(key, false);
	}

	public static void saveString(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getString(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}
	
	/**
	 * 保存历史Bean id
	 * @param context
	 * @param bean
	 */
	public static void saveBean(Context context, Bean bean) {
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Only the book id is persisted; getBean rebuilds the rest of the Bean from the database.
		// A null bean throws NullPointerException here.
		editor.putString("history_bk_id", bean.getBookid());
		editor.commit();
	}
	
	
	/**
	 * 通过保存的历史id获取Bean
	 * @param context
	 * @return
	 */
	public static Bean getBean( Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// "0" is used when no history was saved, and it is passed to DBManager unchanged, so the
		// result then is whatever getBeanFromDB returns for that id.
		String bk_id = settings.getString("history_bk_id", "0");
		// A new DBManager is built on every call.
		DBManager dbManager = new DBManager(context);
		return dbManager.getBeanFromDB(bk_id);
	}
	
	

	public static void saveColor(Context context, boolean flag) {
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int color;
		// true stores rgb(21,39,13) and false stores rgb(155,155,155). getColor falls back to the
		// first value, so an unsaved color reads the same as flag true.
		if (flag) {
			color = Color.rgb(21,39,13);
		} else {
			color = Color.rgb(155,155,155);
		}
		editor.putInt("text_color", color);
		editor.commit();
	}

	public static int getColor(Context context) {
		SharedPreferences shared = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return shared.getInt("text_color", Color.rgb(21,39,13));
	}
	
	
	
	
	
	
	/**
	 * Removes a single key of any stored type, not only strings.
	 */
	public static void removeString(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		ed.remove(key);
		ed.commit();
	}

	public static void removeAll(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		// Clears every key in p1001_reader, including the history id and text color; the
		// p1001_config and hot_comic files are untouched.
		ed.clear().commit();
	}

	/**
	 * Removes the eight card-related keys one at a time. Each removal does its own commit and disk
	 * write.
	 */
	public static void clearCreditCardInfo(Context context){
		removeString(context,"credit_card_userId");
		removeString(context,"credit_card_id");
		removeString(context,"credit_card_username");
		removeString(context,"credit_card_idCard");
		removeString(context,"credit_card_bank");
		removeString(context,"credit_card_bankId");
		removeString(context,"credit_card_bankIdCard");
		removeString(context,"credit_card_validityDate");
	}
}
