package com.p1001.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One editor is made in the constructor and reused by every setter. Each setter commits at once
 * and synchronously.
 */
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

	/**
	 * When nothing is stored this returns true, as do all the "first" flags and getPush below.
	 */
	public boolean getBookcityStyle() {
		boolean style = sp.getBoolean("bookcity_style", true);
		return style;
	}

	public void setVisitFirst(boolean isFirst) {//第一次进入引导界面
		ed.putBoolean("first_visit", isFirst);
		ed.commit();
	}
	public boolean getVisitFirst() {
		boolean isFirst = sp.getBoolean("first_visit", true);
		return isFirst;
	}
	
	public void setWelcomFirst(boolean WelcomFirst) {
		ed.putBoolean("first_welcome", WelcomFirst);
		ed.commit();
	}
	public boolean getWelcomFirst() {
		boolean WelcomFirst = sp.getBoolean("first_welcome", true);
		return WelcomFirst;
	}
	
	public void setHomeFirst(boolean WelcomFirst) {
		ed.putBoolean("first_home", WelcomFirst);
		ed.commit();
	}
	public boolean getHomeFirst() {
		boolean WelcomFirst = sp.getBoolean("first_home", true);
		return WelcomFirst;
	}
	
	
	public void setReadFirst(boolean WelcomFirst) {
		ed.putBoolean("first_read", WelcomFirst);
		ed.commit();
	}
	public boolean getReadFirst() {
		boolean WelcomFirst = sp.getBoolean("first_read", true);
		return WelcomFirst;
	}
	
	public void setAccessToken(String access_token) {
		ed.putString("access_token", access_token);
		ed.commit();
	}
	/**
	 * Returns "" when no token has been saved, so test for empty rather than null.
	 */
	public String getAccessToken() {
		String access_token = sp.getString("access_token", "");
		return access_token;
	}
	
	public void setUserName(String user_name) {
		ed.putString("user_name", user_name);
		ed.commit();
	}
	public String getUserName() {
		String user_name = sp.getString("user_name", "");
		return user_name;
	}
	
	
	
	/**
	 * The key is "isChecked", not a name that mentions push.
	 */
	public void setPush(boolean isChecked) {
		ed.putBoolean("isChecked", isChecked);
		ed.commit();
	}
	public boolean getPush() {
		boolean isChecked = sp.getBoolean("isChecked", true);
		return isChecked;
	}
}
