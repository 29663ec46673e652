/*
 * Wraps the private preferences file p1001_config with typed getters and setters for a display
 * style, several first-run flags, a login token, a user name and a push switch. The constructor
 * makes one Editor that every setter reuses. Each setter commits synchronously, so the value is on
 * disk when the call returns.
 */
package com.p1001.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtil {
	private SharedPreferences sp = null;
	private SharedPreferences.Editor ed = null;
	private Context context;

	public SharedPreUtil(Context context) {
		sp = context.getSharedPreferences("p1001_config", Context.MODE_PRIVATE);
		ed = sp.edit();
		this.context = context;
	}

	public void setBookcityStyle(boolean style) {
		ed.putBoolean("bookcity_style", style);
		ed.commit();
	}

	public boolean getBookcityStyle() {
		// This getter and the first_* getters default to true, so a fresh install reads as "first
		// time" until the matching setter stores false.
		return sp.getBoolean("bookcity_style", true);
	}

	public void setVisitFirst(boolean isFirst) {//第一次进入引导界面
		ed.putBoolean("first_visit", isFirst);
		ed.commit();
	}
	public boolean getVisitFirst() {
		return sp.getBoolean("first_visit", true);
	}
	
	public void setWelcomFirst(boolean WelcomFirst) {
		ed.putBoolean("first_welcome", WelcomFirst);
		ed.commit();
	}
	public boolean getWelcomFirst() {
		return sp.getBoolean("first_welcome", true);
	}
	
	public void setHomeFirst(boolean isFirst) {
		ed.putBoolean("first_home", isFirst);
		ed.commit();
	}
	public boolean getHomeFirst() {
		return sp.getBoolean("first_home", true);
	}
	
	
	public void setReadFirst(boolean isFirst) {
		ed.putBoolean("first_read", isFirst);
		ed.commit();
	}
	public boolean getReadFirst() {
		return sp.getBoolean("first_read", true);
	}
	
	public void setAccessToken(String access_token) {
		ed.putString("access_token", access_token);
		ed.commit();
	}
	public String getAccessToken() {
		// Returns an empty string, not null, when no token is saved, so callers test for
		// emptiness.
		return sp.getString("access_token", "");
	}
	
	public void setUserName(String user_name) {
		ed.putString("user_name", user_name);
		ed.commit();
	}
	public String getUserName() {
		return sp.getString("user_name", "");
	}
	
	
	
	/**
	 * Stored under the key "isChecked" and read with a default of true, so push counts as on until
	 * it is turned off.
	 */
	public void setPush(boolean isChecked) {
		ed.putBoolean("isChecked", isChecked);
		ed.commit();
	}
	public boolean getPush() {
		return sp.getBoolean("isChecked", true);
	}
}
