/*
 * Runs the login screen: it collects an account and password, lets the user show or hide the
 * password, and logs in on a background thread. LogThread posts message 0 so the handler shows a
 * loading dialog, stores the server reply in logContent, then posts 42. The handler then parses
 * that reply on the main thread, saves the access token and user name when the code is "2000", and
 * passes the code to checkerror, which closes the screen or shows a toast. logContent and mDup are
 * shared between the thread and the two handler cases, so 0 must arrive before 42.
 */
package com.p1001.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.p1001.R;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;
import com.p1001.util.DialogUpload;
import com.p1001.util.SharedPreUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Base2Activity implements View.OnClickListener {

	/**登录所需要的的二级控件**/
	private TextView titlename, forgetpwd;
	private LinearLayout titlelin;// 标题控件以及点击事件
	private EditText nameet, pwdet;// 账号密码输入框
	private ImageView ishideimg, nohideimg;// 隐藏密码
	private Button logbtn, regbtn;

	private String logContent;
	private DialogUpload mDup;// 加载对话框

	/**
	 * Created in a field initializer while the activity is built, so it runs on the main thread.
	 * That makes it safe for LogThread to post UI work here.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Dismisses any dialog left by an earlier tap, so repeated login taps replace the
				// dialog rather than stacking new ones.
				if (mDup != null) {
					mDup.dismiss();
				}
				mDup = new DialogUpload(LoginActivity.this, R.string.loading_data);
				mDup.setCanceledOnTouchOutside(false);
				mDup.show();
				break;

			case 42:
				// The reply is handled only while the dialog from message 0 is still showing. If
				// the dialog was closed first, this login result is dropped without feedback.
				if (mDup != null && mDup.isShowing()) {
					mDup.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(logContent);
						// optString returns a non-null string even when the key is absent, so the
						// equals calls here and in checkerror cannot throw.
						String error_code=jsonObject.optString("error_code");
						if(error_code.equals("2000")){//登录成功
							SharedPreUtil share=new SharedPreUtil(LoginActivity.this);
							share.setAccessToken(jsonObject.optString("access_token"));
							// The name is read from the field when the reply arrives, not taken
							// from the value LogThread sent.
							share.setUserName(nameet.getText().toString().trim());
						}
						// Runs after the token is saved, so on success finish() only happens once
						// the credentials are stored.
						checkerror(error_code);
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not valid JSON is reported to the user as a network
						// error.
						Toast.makeText(LoginActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		initView();
	}

	/**初始化界面*/
	public void initView() {

		titlename = (TextView) findViewById(R.id.title_name);
		titlelin = (LinearLayout) findViewById(R.id.title_lin);
		nameet = (EditText) findViewById(R.id.login_name);
		pwdet = (EditText) findViewById(R.id.login_pwd);
		logbtn = (Button) findViewById(R.id.login_log_btn);
		regbtn = (Button) findViewById(R.id.login_reg_btn);
		forgetpwd = (TextView) findViewById(R.id.login_forgetpwd);
		ishideimg = (ImageView) findViewById(R.id.login_hide_yes);
		nohideimg = (ImageView) findViewById(R.id.login_hide_no);
		
		titlename.setText("登陆");
		titlelin.setOnClickListener(this);
		logbtn.setOnClickListener(this);
		regbtn.setOnClickListener(this);
		forgetpwd.setOnClickListener(this);
		ishideimg.setOnClickListener(this);
		nohideimg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_hide_no:
			// Swaps the two eye icons so that only one is visible, and the next tap lands on the
			// opposite case.
			pwdet.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			pwdet.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			ishideimg.setVisibility(View.VISIBLE);
			nohideimg.setVisibility(View.GONE);
			break;
		case R.id.login_hide_yes:
			pwdet.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			pwdet.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			ishideimg.setVisibility(View.GONE);
			nohideimg.setVisibility(View.VISIBLE);
			break;

		case R.id.login_forgetpwd:
			Intent ForgetIntent = new Intent(LoginActivity.this,
					FindPwdActivity.class);
			startActivity(ForgetIntent);
			break;
		case R.id.login_log_btn:
			String name = nameet.getText().toString().trim();
			String pwd = pwdet.getText().toString().trim();
			// Values are trimmed but not checked for emptiness here. checkerror has branches for
			// the empty-account and empty-password codes.
			new LogThread(name, pwd, "525600").start();
			break;

		case R.id.login_reg_btn:
			Intent regIntent = new Intent(LoginActivity.this,
					RegistActivity.class);
			startActivity(regIntent);
			break;
		case R.id.title_lin:
			finish();
			break;
		}

	}
	
	/**检验错误信息*/
	public void checkerror(String error_code) {
		// A code that matches none of these branches shows nothing and leaves the screen open.
		if (error_code.equals("2000")) {// 成功
			finish();
		} else if (error_code.equals("2001")) {// 签名验证失败
			Toast.makeText(this, "签名验证失败", Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2002")) {// 登陆账号为空
			Toast.makeText(this, "登陆账号为空", Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2003")) {// 登录密码为空
			Toast.makeText(this, "登录密码为空", Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2004")) {// 服务不被支持
			Toast.makeText(this, "服务不被支持", Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2005")) {// 登录失败用户名或密码错误
			Toast.makeText(this, "登录失败用户名或密码错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**登陆线程*/
	class LogThread extends Thread {

		String user_name;
		String password;
		String expire_time;

		public LogThread(String user_name, String password, String expire_time) {
			this.user_name = user_name;
			this.password = password;
			this.expire_time = expire_time;
		}

		@Override
		public void run() {
			// Posting 0 before the blocking request shows the dialog first. Posting 42 after the
			// assignment ensures the handler reads this thread's reply.
			handler.sendEmptyMessage(0);
			logContent = Model.getLoginInfo(CommonUtil.GetLoginParams(
					user_name, password, expire_time));
			handler.sendEmptyMessage(42);
		}

	}

};
