package com.p1001.account;

import static com.p1001.account.Accounts.click;
import static com.p1001.account.Accounts.type;
import static com.p1001.account.Accounts.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		TestHost.start();
	}

	@After
	public void tearDown() {
		TestHost.stop();
	}

	private static boolean canLogIn(String pwd) {
		return Model.getLoginInfo(CommonUtil.GetLoginParams(Accounts.NAME, pwd, "525600")).contains("\"2000\"");
	}

	@Test
	public void registerChecksPasswordsThenServerRulesAndCloses() {
		RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(a, R.id.reg_name, "ab");
		type(a, R.id.reg_pwd, Accounts.PWD);
		type(a, R.id.reg_agpwd, Accounts.PWD + "x");
		type(a, R.id.reg_email, Accounts.EMAIL);
		click(a, R.id.reg_btn);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

		type(a, R.id.reg_agpwd, " " + Accounts.PWD + " ");
		click(a, R.id.reg_btn);
		waitToast("注册用户名长度不能少于6个字节或者 2个汉字");
		assertFalse(a.isFinishing());

		type(a, R.id.reg_name, Accounts.NAME);
		click(a, R.id.reg_btn);
		waitToast("注册成功!");
		assertTrue(a.isFinishing());
		assertTrue(canLogIn(Accounts.PWD));
	}

	@Test
	public void loginTogglesMaskingAndOpensFindPasswordAndRegister() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText pwd = a.findViewById(R.id.login_pwd);
		View show = a.findViewById(R.id.login_hide_yes), hide = a.findViewById(R.id.login_hide_no);
		show.performClick();
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		assertEquals(View.GONE, show.getVisibility());
		hide.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
		assertEquals(View.VISIBLE, show.getVisibility());
		assertEquals(View.GONE, hide.getVisibility());

		click(a, R.id.login_forgetpwd);
		assertEquals(FindPwdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.login_reg_btn);
		assertEquals(RegistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginRefusesWrongPasswordThenKeepsTokenAndNameAndCloses() throws Exception {
		Accounts.register();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_name, " " + Accounts.NAME + " ");
		type(a, R.id.login_pwd, "wrong123");
		click(a, R.id.login_log_btn);
		waitToast("登录失败用户名或密码错误");
		assertFalse(a.isFinishing());

		type(a, R.id.login_pwd, Accounts.PWD);
		click(a, R.id.login_log_btn);
		TestHost.waitFor(a::isFinishing);
		SharedPreUtil share = new SharedPreUtil(a);
		assertEquals(Accounts.NAME, share.getUserName());
		assertEquals(Accounts.NAME, Accounts.userInfo(share.getAccessToken()).getString("user_name"));
	}

	@Test
	public void findPasswordNeedsTheAccountsEmail() {
		Accounts.register();
		FindPwdActivity a = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		type(a, R.id.find_name, Accounts.NAME);
		type(a, R.id.find_email, "other@mail.example");
		click(a, R.id.find_btn);
		waitToast("邮箱和注册用户不匹配");
		assertFalse(a.isFinishing());

		type(a, R.id.find_email, Accounts.EMAIL);
		click(a, R.id.find_btn);
		waitToast("邮件发送成功,请在24小时内登录邮箱完成重置密码操作!");
		assertTrue(a.isFinishing());
	}

	@Test
	public void changePasswordChecksRepeatAndOldPasswordThenChangesIt() throws Exception {
		Accounts.signIn(RuntimeEnvironment.getApplication());
		AlterPwdActivity a = Robolectric.buildActivity(AlterPwdActivity.class).setup().get();
		type(a, R.id.alter_oldpwd, Accounts.PWD);
		type(a, R.id.alter_newpwd, "xyz98765");
		type(a, R.id.alter_newagainpwd, "xyz98764");
		click(a, R.id.alter_btn);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

		type(a, R.id.alter_oldpwd, "wrong123");
		type(a, R.id.alter_newagainpwd, "xyz98765");
		click(a, R.id.alter_btn);
		waitToast("原密码错误   与以前的不一样");

		type(a, R.id.alter_oldpwd, Accounts.PWD);
		click(a, R.id.alter_btn);
		waitToast("密码修改成功");
		assertTrue(a.isFinishing());
		assertTrue(canLogIn("xyz98765"));
		assertFalse(canLogIn(Accounts.PWD));
	}
}
