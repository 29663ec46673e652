/*
 * Robolectric tests of registration, login, password recovery and password change. Each test runs
 * against a book server that the shared rule starts fresh. A test types into the screen's fields,
 * clicks its button and waits for the toast the screen shows. It then checks the result through
 * the screen's finishing state or a direct login call to the server.
 */
package com.p1001.account;

import static com.p1001.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.p1001.R;
import com.p1001.TestHost;
import com.p1001.activity.AlterPwdActivity;
import com.p1001.activity.FindPwdActivity;
import com.p1001.activity.LoginActivity;
import com.p1001.activity.RegistActivity;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;
import com.p1001.util.SharedPreUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Rule
	public final TestRule host = TestHost.rule();

	/**
	 * A login answer containing the quoted code 2000 counts as success.
	 */
	private static boolean canLogIn(String pwd) {
		return Model.getLoginInfo(CommonUtil.GetLoginParams(USER, pwd, "525600")).contains("\"2000\"");
	}

	@Test
	public void registerChecksPasswordsThenServerRulesAndCloses() {
		RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(a, R.id.reg_name, "ab");
		type(a, R.id.reg_pwd, PWD);
		type(a, R.id.reg_agpwd, PWD + "x");
		type(a, R.id.reg_email, EMAIL);
		click(a, R.id.reg_btn);
		// The mismatch is caught on the screen before any request, so the toast is checked at once
		// without waiting.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

		// The repeat padded with spaces must still match, so the screen trims it. The two-letter
		// name is then refused as too short, and the screen stays open.
		type(a, R.id.reg_agpwd, " " + PWD + " ");
		click(a, R.id.reg_btn);
		waitToast("注册用户名长度不能少于6个字节或者 2个汉字");
		assertFalse(a.isFinishing());

		type(a, R.id.reg_name, USER);
		click(a, R.id.reg_btn);
		waitToast("注册成功!");
		assertTrue(a.isFinishing());
		assertTrue(canLogIn(PWD));
	}

	@Test
	public void loginTogglesMaskingAndOpensFindPasswordAndRegister() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText pwd = a.findViewById(R.id.login_pwd);
		View show = a.findViewById(R.id.login_hide_yes), hide = a.findViewById(R.id.login_hide_no);
		// Showing the password switches the field to visible-password input and hides the show
		// toggle. Hiding restores password input and swaps the toggles back.
		show.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		assertEquals(View.GONE, show.getVisibility());
		hide.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
		assertEquals(View.VISIBLE, show.getVisibility());
		assertEquals(View.GONE, hide.getVisibility());

		// started takes the next recorded intent, so each click must start exactly the named
		// screen, in order.
		click(a, R.id.login_forgetpwd);
		started(a, FindPwdActivity.class);
		click(a, R.id.login_reg_btn);
		started(a, RegistActivity.class);
	}

	@Test
	public void loginRefusesWrongPasswordThenKeepsTokenAndNameAndCloses() throws Exception {
		register();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The padded name must still log in once the password is right, so the name is trimmed
		// before sending.
		type(a, R.id.login_name, " " + USER + " ");
		type(a, R.id.login_pwd, "wrong123");
		click(a, R.id.login_log_btn);
		waitToast("登录失败用户名或密码错误");
		assertFalse(a.isFinishing());

		type(a, R.id.login_pwd, PWD);
		click(a, R.id.login_log_btn);
		// The login reply arrives from a worker, so the test polls. The stored token is then
		// checked against the server's user info.
		waitFor(a::isFinishing);
		SharedPreUtil share = new SharedPreUtil(a);
		assertEquals(USER, share.getUserName());
		assertEquals(USER, userInfo(share.getAccessToken()).getString("user_name"));
	}

	@Test
	public void findPasswordNeedsTheAccountsEmail() {
		register();
		FindPwdActivity a = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		type(a, R.id.find_name, USER);
		// Recovery must refuse an email that differs from the registered one and succeed with the
		// matching one.
		type(a, R.id.find_email, "other@mail.example");
		click(a, R.id.find_btn);
		waitToast("邮箱和注册用户不匹配");
		assertFalse(a.isFinishing());

		type(a, R.id.find_email, EMAIL);
		click(a, R.id.find_btn);
		waitToast("邮件发送成功,请在24小时内登录邮箱完成重置密码操作!");
		assertTrue(a.isFinishing());
	}

	@Test
	public void changePasswordChecksRepeatAndOldPasswordThenChangesIt() throws Exception {
		// signIn stores a token, so the password screen acts as that user.
		signIn();
		AlterPwdActivity a = Robolectric.buildActivity(AlterPwdActivity.class).setup().get();
		// Both show toggles are clicked, so both new-password fields must become visible-password
		// input.
		click(a, R.id.alter_hide_yes);
		click(a, R.id.alter_hide_yes1);
		for (int id : new int[] { R.id.alter_newpwd, R.id.alter_newagainpwd }) {
			assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) a.findViewById(id)).getInputType());
		}
		type(a, R.id.alter_oldpwd, PWD);
		type(a, R.id.alter_newpwd, "xyz98765");
		type(a, R.id.alter_newagainpwd, "xyz98764");
		click(a, R.id.alter_btn);
		// The repeat mismatch is caught locally and synchronously, before the old password is
		// checked.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

		type(a, R.id.alter_oldpwd, "wrong123");
		type(a, R.id.alter_newagainpwd, "xyz98765");
		click(a, R.id.alter_btn);
		waitToast("原密码错误   与以前的不一样");

		type(a, R.id.alter_oldpwd, PWD);
		click(a, R.id.alter_btn);
		waitToast("密码修改成功");
		assertTrue(a.isFinishing());
		// After the change, only the new password logs in.
		assertTrue(canLogIn("xyz98765"));
		assertFalse(canLogIn(PWD));
	}
}
