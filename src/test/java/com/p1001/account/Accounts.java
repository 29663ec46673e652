package com.p1001.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.p1001.TestHost;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;
import com.p1001.util.SharedPreUtil;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** Accounts made through the app's own client calls, and the clicks the account tests share. */
final class Accounts {

	static final String NAME = "reader01";
	static final String PWD = "abc12345";
	static final String EMAIL = "reader01@mail.example";

	static void register() {
		assertTrue(Model.getLoginInfo(CommonUtil.GetRegistParams(NAME, PWD, EMAIL, "525600", "", "")).contains("\"2000\""));
	}

	/** Registers and signs in, keeping the token and name as LoginActivity does. */
	static String signIn(Context context) throws Exception {
		register();
		String token = new JSONObject(Model.getLoginInfo(CommonUtil.GetLoginParams(NAME, PWD, "525600"))).getString("access_token");
		SharedPreUtil share = new SharedPreUtil(context);
		share.setAccessToken(token);
		share.setUserName(NAME);
		return token;
	}

	static JSONObject userInfo(String token) throws Exception {
		return new JSONObject(Model.getUserInfo(CommonUtil.GetUserInfoParams(token, "201")));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void waitToast(String text) {
		TestHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
