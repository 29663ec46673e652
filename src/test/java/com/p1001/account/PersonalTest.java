/*
 * Robolectric tests of the personal center and the screens it opens. They cover the balance
 * display, the navigation entries, login redirects without a token or with an expired one, cache
 * clearing, the push switch and logout, feedback, VIP purchase, top-up and the about screen. Each
 * test gets a fresh local server from the shared rule and may seed an account and balance on it.
 * It then drives screens by clicks and typed text and waits for toasts, dialogs or started
 * screens.
 */
package com.p1001.account;

import static com.p1001.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.p1001.R;
import com.p1001.TestHost;
import com.p1001.activity.AboutActivity;
import com.p1001.activity.AlterPwdActivity;
import com.p1001.activity.FeedbackActivity;
import com.p1001.activity.LoginActivity;
import com.p1001.activity.OpenVipActivity;
import com.p1001.activity.PayActivity;
import com.p1001.activity.PersonInfoActivity;
import com.p1001.activity.WPayDialog;
import com.p1001.activity.Welcome;
import com.p1001.util.SharedPreUtil;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

	/**
	 * The application context, used for preferences, strings and the push agent outside any
	 * screen.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Rule
	public final TestRule host = TestHost.rule();

	/**
	 * Returns the latest dialog once it is showing, running the main looper while it waits.
	 */
	private static Dialog waitDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void personalCenterShowsServerAccountAndOpensItsEntries() throws Exception {
		signIn();
		// The server credits the account with 30 points, which the screen must show as 30点 once
		// its request returns.
		server.credit(USER, 30);
		PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		waitFor(() -> text(a, R.id.person_money).equals("30点"));
		assertEquals(USER, text(a, R.id.person_name));

		// entries, screens and payStyles are parallel arrays: click i must start screen i with
		// paystyle extra i. A null expects the extra to be absent, and only the two pay entries
		// pass 1 and 2.
		int[] entries = { R.id.person_chakantequan, R.id.person_lin_startvip, R.id.person_lin_updatepwd,
				R.id.person_lin_zhifubao, R.id.person_lin_shoujiduanxin, R.id.person_lin_yijian, R.id.person_lin_guanyu };
		Class<?>[] screens = { OpenVipActivity.class, OpenVipActivity.class, AlterPwdActivity.class,
				PayActivity.class, PayActivity.class, FeedbackActivity.class, AboutActivity.class };
		String[] payStyles = { null, null, null, "1", "2", null, null };
		for (int i = 0; i < entries.length; i++) {
			click(a, entries[i]);
			started(a, screens[i], "paystyle", payStyles[i]);
		}
	}

	@Test
	public void withoutTokenAccountScreensOpenLoginOnce() throws Exception {
		List<Activity> screens = new ArrayList<>();
		for (Class<? extends Activity> screen : List.of(PersonInfoActivity.class, FeedbackActivity.class, OpenVipActivity.class)) {
			// Created only: a screen that finishes in onCreate is not resumed on a phone.
			Activity a = Robolectric.buildActivity(screen).create().get();
			// The login screen must be the first screen started, and the account screen must
			// already be finishing.
			started(a, LoginActivity.class);
			assertTrue(a.isFinishing());
			screens.add(a);
		}
		// A request sent anyway would answer 2003 and open a second login screen.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Runs due posts for 20 ms of looper time while real time passes, so any worker reply
			// within 2 s would be delivered.
			idleFor(20);
		}
		for (Activity a : screens) {
			// Neither a second login screen nor a toast may have appeared.
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void personalCenterWithExpiredTokenOpensLogin() {
		// A token the server does not know must lead to the re-login toast, then the login screen,
		// and must close the center.
		new SharedPreUtil(app).setAccessToken("expired-token");
		PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		waitToast("您的帐号在其他手机设备登录,需要您重新登录验证");
		started(a, LoginActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void clearCacheDeletesTheSdCardFolder() throws Exception {
		signIn();
		// Creates a file at the path FileManager builds for book 1, chapter 1. Clearing the cache
		// must then remove the whole 1001P folder.
		File chapter = new File("/mnt/sdcard/1001P/book/1/1.txt");
		chapter.getParentFile().mkdirs();
		assertTrue(chapter.createNewFile());
		PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		click(a, R.id.person_lin_huancun);
		waitToast(app.getString(R.string.clear_cache_success));
		assertFalse(new File("/mnt/sdcard/1001P").exists());
	}

	@Test
	public void pushSwitchAndSwitchAccountLogsOut() throws Exception {
		Robolectric.buildActivity(Welcome.class).create();
		signIn();
		PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		// Clicking the push box must store false in preferences and disable the push agent.
		click(a, R.id.person_jieshou_checkbox);
		assertFalse(new SharedPreUtil(app).getPush());
		assertFalse(PushAgent.getInstance(app).isEnabled());

		click(a, R.id.person_change);
		Dialog dialog = waitDialog();
		// The dialog names the signed-in account. Confirming must set the token and name to empty
		// strings and close the center.
		assertEquals("您要退出当前登录账号(" + USER + ")吗？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText());
		dialog.findViewById(R.id.dialog_ok).performClick();
		SharedPreUtil share = new SharedPreUtil(app);
		assertEquals("", share.getAccessToken());
		assertEquals("", share.getUserName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void feedbackFollowsServerRulesThenThanksAndCloses() throws Exception {
		signIn();
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Two characters fall below the 5-character minimum.
		type(a, R.id.idea_content, "好看");
		click(a, R.id.idea_tijiao);
		waitToast("内容少于5字");
		// new char[201] holds 201 zero chars, and replace turns each into 书, one past the 200
		// limit.
		type(a, R.id.idea_content, new String(new char[201]).replace('\0', '书'));
		click(a, R.id.idea_tijiao);
		waitToast("内容超过200字");
		assertFalse(a.isFinishing());

		type(a, R.id.idea_content, "希望多一些武侠小说");
		type(a, R.id.idea_email, EMAIL);
		click(a, R.id.idea_tijiao);
		waitToast("感谢您的指导！");
		assertTrue(a.isFinishing());
	}

	@Test
	public void openVipBuysMonthsFromCreditedBalance() throws Exception {
		String token = signIn();
		// The balance covers two months at the server's price. Buying through the second button
		// must spend it all, leaving amount 0 and is_vip 1.
		server.credit(USER, 2 * bookserver.BookServer.VIP_MONTH_PRICE);
		OpenVipActivity a = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
		click(a, R.id.startvip_btn2);
		waitToast("购买成功");
		assertTrue(a.isFinishing());
		JSONObject user = userInfo(token);
		assertEquals("1", user.getString("is_vip"));
		assertEquals("0", user.getString("amount"));
	}

	@Test
	public void openVipWithShortBalanceOffersTopUp() throws Exception {
		signIn();
		OpenVipActivity a = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
		// With no credit, opening VIP shows a low-balance dialog. Its OK button must start top-up
		// with paystyle 1 and dismiss the dialog.
		click(a, R.id.startvip_open);
		Dialog dialog = waitDialog();
		assertEquals("您的余额已不足,请及时充值", ((TextView) dialog.findViewById(R.id.dialog_content)).getText());
		dialog.findViewById(R.id.dialog_ok).performClick();
		started(a, PayActivity.class, "paystyle", "1");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void topUpShowsTheWayAndTheGatewayStaysClosed() {
		// paystyle 1 and 2 each select a payment label on the top-up screen.
		Intent alipay = new Intent(app, PayActivity.class).putExtra("paystyle", "1");
		assertEquals("充值方式：支付宝", text(Robolectric.buildActivity(PayActivity.class, alipay).setup().get(), R.id.pay_style));
		Intent sms = new Intent(app, PayActivity.class).putExtra("paystyle", "2");
		PayActivity a = Robolectric.buildActivity(PayActivity.class, sms).setup().get();
		assertEquals("充值方式：手机短信", text(a, R.id.pay_style));

		// The pay button must open the phone payment dialog. A failed code request leaves no order
		// number, so paying is refused, the dialog stays open and the screen stays unfinished.
		click(a, R.id.pay_btn);
		Dialog dialog = waitDialog();
		assertTrue(dialog instanceof WPayDialog);
		TextView warm = dialog.findViewById(R.id.warm);
		((TextView) dialog.findViewById(R.id.phone)).setText("13800138000");
		dialog.findViewById(R.id.btnVcode).performClick();
		// The code request answers on a worker, so the test waits. The pay click is checked at
		// once, which means it answers synchronously.
		waitFor(() -> "获取验证码失败，请重新获取".equals(warm.getText().toString()));
		((TextView) dialog.findViewById(R.id.vcode)).setText("1234");
		dialog.findViewById(R.id.pay).performClick();
		assertEquals("订单号不存在，请重新获取验证码", warm.getText().toString());
		assertTrue(dialog.isShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aboutShowsNameAndVersion() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Checks the title bar and the version label.
		assertEquals("关于", text(a, R.id.title_name));
		assertEquals("版本 1.0", text(a, R.id.about_version));
	}
}
