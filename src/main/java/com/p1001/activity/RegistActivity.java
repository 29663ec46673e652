/*
 * Registers a new account from the name, password, confirm-password and email fields. Tapping the
 * register button compares the two passwords on the UI thread, then starts a RegThread that sends
 * the request off the UI thread. The reply comes back through handler, which passes its error_code
 * to checkerror to choose a toast. RegThread and handler share regContent: run stores the reply
 * before it sends message 41, and the handler reads it only when that message arrives. The two
 * pairs of eye images switch each password field between masked and visible text.
 */
package com.p1001.activity;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegistActivity extends Base2Activity implements
		View.OnClickListener {

	private LinearLayout titlelin; // 返回键
	private TextView titlename; // 标题
	private EditText nameet;
	private EditText pwdet;
	private EditText againpwdet;
	private EditText emailet;
	/**
	 * Each yes/no image pair works as one toggle for its password field: onClick hides the tapped
	 * image, shows its partner and switches the field's input type.
	 */
	private ImageView ishideimg;
	private ImageView nohideimg;
	private ImageView ishideimg1;
	private ImageView nohideimg1;
	private Button regbtn;
	/**
	 * Raw reply from the registration request, written by RegThread on its worker thread and
	 * parsed by handler on message 41.
	 */
	private String regContent;
	/**
	 * Loading dialog: message 0 replaces any earlier one, and message 41 dismisses it.
	 */
	private DialogUpload mDup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reg);
		// Must run after setContentView, because findViewById searches the layout inflated there.
		findView();
	}

	public void findView() {
		titlename = (TextView) findViewById(R.id.title_name);
		titlelin = (LinearLayout) findViewById(R.id.title_lin);
		nameet = (EditText) findViewById(R.id.reg_name);
		pwdet = (EditText) findViewById(R.id.reg_pwd);
		againpwdet = (EditText) findViewById(R.id.reg_agpwd);
		emailet = (EditText) findViewById(R.id.reg_email);
		ishideimg = (ImageView) findViewById(R.id.reg_hide_yes);
		nohideimg = (ImageView) findViewById(R.id.reg_hide_no);
		ishideimg1 = (ImageView) findViewById(R.id.reg_hide_yes1);
		nohideimg1 = (ImageView) findViewById(R.id.reg_hide_no1);
		regbtn = (Button) findViewById(R.id.reg_btn);
		titlename.setText("注册");
		titlelin.setOnClickListener(this);
		ishideimg.setOnClickListener(this);
		nohideimg.setOnClickListener(this);
		ishideimg1.setOnClickListener(this);
		nohideimg1.setOnClickListener(this);
		regbtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		String name;
		String pwd;
		String agpwd;
		String email;
		// Clicks are dispatched by view id, and ids not listed here fall to default and do
		// nothing.
		switch (v.getId()) {
		case R.id.title_lin:
			finish();
			break;
		case R.id.reg_hide_no:
			// The password variation combined with TYPE_CLASS_TEXT masks the typed characters; the
			// reg_hide_yes case uses the visible-password variation to show them.
			pwdet.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			pwdet.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			ishideimg.setVisibility(View.VISIBLE);
			nohideimg.setVisibility(View.GONE);
			break;
		case R.id.reg_hide_yes:
			pwdet.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			pwdet.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			ishideimg.setVisibility(View.GONE);
			nohideimg.setVisibility(View.VISIBLE);
			break;
		case R.id.reg_hide_no1:
			againpwdet.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			againpwdet.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			ishideimg1.setVisibility(View.VISIBLE);
			nohideimg1.setVisibility(View.GONE);
			break;
		case R.id.reg_hide_yes1:
			againpwdet.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			againpwdet.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			ishideimg1.setVisibility(View.GONE);
			nohideimg1.setVisibility(View.VISIBLE);
			break;
		case R.id.reg_btn:

			name = nameet.getText().toString().trim();
			pwd = pwdet.getText().toString().trim();
			agpwd = againpwdet.getText().toString().trim();
			email = emailet.getText().toString().trim();
			// Only the two trimmed passwords are compared locally, so an empty name, password or
			// email can only be reported through the reply's error_code.
			if (!pwd.equals(agpwd)) {
				Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			} else {

				// Each tap with matching passwords starts a new thread, which passes the fixed
				// expire_time and the empty weibo_id and qq_openid unchanged to GetRegistParams.
				new RegThread(name, pwd, email, "525600", "", "").start();

			}

			break;

		default:
			break;
		}
	}

	/**
	 * Created as a field on the UI thread, so handleMessage runs on that thread and can touch the
	 * dialog and show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject jsonObject;
			String error_code;
			switch (msg.what) {
			// Sent by RegThread before it makes the request, so the dialog is up while the call
			// blocks.
			case 0:
				if (mDup != null) {
					mDup.dismiss();
				}
				mDup = new DialogUpload(RegistActivity.this,
						R.string.loading_data);
				mDup.setCanceledOnTouchOutside(false);
				mDup.show();
				break;

			case 41:
				// The reply is parsed only while the dialog is still showing; if the dialog has
				// already gone, the reply is dropped and no toast appears.
				if (mDup != null && mDup.isShowing()) {
					mDup.dismiss();
					try {
						jsonObject = new JSONObject(regContent);
						// optString returns an empty string when the key is missing, and
						// checkerror shows nothing for an empty code.
						error_code = jsonObject.optString("error_code");
						checkerror(error_code);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(RegistActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}

				break;

			}
		};



	};

	/**
	 * Holds one registration's fields. run sends message 0, blocks on Model.getLoginInfo, stores
	 * the result in regContent and only then sends message 41.
	 */
	class RegThread extends Thread {
		String user_name;
		String password;
		String email;
		String expire_time;
		String weibo_id;
		String qq_openid;

		public RegThread(String user_name, String password, String email,
				String expire_time, String weibo_id, String qq_openid) {
			super();
			this.user_name = user_name;
			this.password = password;
			this.email = email;
			this.expire_time = expire_time;
			this.weibo_id = weibo_id;
			this.qq_openid = qq_openid;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			regContent = Model.getLoginInfo(CommonUtil.GetRegistParams(user_name,
					password, email, expire_time, weibo_id, qq_openid));
			handler.sendEmptyMessage(41);
		}

	}

	/**
	 * Maps the reply code to a toast. Only 2000 closes the screen; every other listed code leaves
	 * the form open for correction, and a code that is not listed shows nothing.
	 */
	public void checkerror(String error_code) {
		if (error_code.equals("2000")) {
			Toast.makeText(RegistActivity.this, "注册成功!", Toast.LENGTH_LONG)
					.show();
			finish();
		} else if (error_code.equals("2001")) {
			Toast.makeText(RegistActivity.this, "签名验证失败", Toast.LENGTH_SHORT)
					.show();
		} else if (error_code.equals("2004")) {
			Toast.makeText(RegistActivity.this, "action_id不被支持",
					Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2010")) {
			Toast.makeText(RegistActivity.this, "注册用户名为空", Toast.LENGTH_SHORT)
					.show();
		} else if (error_code.equals("2011")) {
			Toast.makeText(RegistActivity.this, "注册用户名长度不能超过18个字节或 6个汉字",
					Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2012")) {
			Toast.makeText(RegistActivity.this,
					"注册用户名长度不能少于6个字节或者 2个汉字", Toast.LENGTH_SHORT)
					.show();
		} else if (error_code.equals("2013")) {
			Toast.makeText(RegistActivity.this, "注册用户名已经存在",
					Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2014")) {
			Toast.makeText(RegistActivity.this, "注册密码为空", Toast.LENGTH_SHORT)
					.show();
		} else if (error_code.equals("2015")) {
			Toast.makeText(RegistActivity.this, "注册密码长度为 6-16个字符之间",
					Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2016")) {
			Toast.makeText(RegistActivity.this, "注册密码过于简单",
					Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2017")) {
			Toast.makeText(RegistActivity.this, "注册密码只能由大小写字母或数字组成",
					Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2018")) {
			Toast.makeText(RegistActivity.this, "注册注册邮箱不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (error_code.equals("2019")) {
			Toast.makeText(RegistActivity.this, "注册邮箱格式不正确", Toast.LENGTH_SHORT)
					.show();
		} else if (error_code.equals("2020")) {
			Toast.makeText(RegistActivity.this, "注册邮箱已经被注册如忘记密码请到网站找回密码",
					Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2021")) {
			Toast.makeText(RegistActivity.this, "注册注册失败",
					Toast.LENGTH_SHORT).show();
		}

	}


}
