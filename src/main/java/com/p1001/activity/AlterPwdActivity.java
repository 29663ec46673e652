/*
 * Lets the user change their password: three fields take the old password, the new one and a
 * repeat of it, and two pairs of eye icons mask or unmask the two new-password fields. The confirm
 * button starts a plain background thread. That thread stores the raw server reply in
 * alterpwdContent and then posts message 45. The handler reads the reply on the main thread, so
 * the field has to be written before the message is sent. A success substring is checked first,
 * and then any error_code is turned into a toast by checkerror.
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
import com.p1001.util.SharedPreUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterPwdActivity extends Base2Activity implements View.OnClickListener {

	private EditText oldpwdet;
	private EditText newpwdet;
	private EditText agnewpwdet;
	private Button querenbtn;
	/**
	 * Raw reply from the server. It is written only by the worker thread in onClick and read only
	 * by the handler after message 45 arrives.
	 */
	private String alterpwdContent;
	private ImageView ishideimg;
	private ImageView ishideimg1;
	private ImageView nohideimg;
	private ImageView nohideimg1;
	private LinearLayout titlelin;
	private TextView titlename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_alterpwd);
		findView();
	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated act_alterpwd
	 * layout. All six clickable views route to this activity's onClick.
	 */
	public void findView() {
		titlename = (TextView) findViewById(R.id.title_name);
		titlelin = (LinearLayout) findViewById(R.id.title_lin);
		oldpwdet = (EditText) findViewById(R.id.alter_oldpwd);
		newpwdet = (EditText) findViewById(R.id.alter_newpwd);
		agnewpwdet = (EditText) findViewById(R.id.alter_newagainpwd);
		querenbtn = (Button) findViewById(R.id.alter_btn);
		ishideimg = (ImageView) findViewById(R.id.alter_hide_yes);
		ishideimg1 = (ImageView) findViewById(R.id.alter_hide_yes1);
		nohideimg = (ImageView) findViewById(R.id.alter_hide_no);
		nohideimg1 = (ImageView) findViewById(R.id.alter_hide_no1);
		titlename.setText("修改密码");
		titlelin.setOnClickListener(this);
		querenbtn.setOnClickListener(this);
		ishideimg.setOnClickListener(this);
		ishideimg1.setOnClickListener(this);
		nohideimg.setOnClickListener(this);
		nohideimg1.setOnClickListener(this);
	}

	/**
	 * Each code gets its own independent if, and the codes are distinct, so at most one toast
	 * appears. Example: "2008" shows the message that the new password must be 6 to 15 characters.
	 * An empty or unlisted code shows nothing.
	 */
	public void checkerror(String error_code) {
		if (error_code.equals("2001")) {
			Toast.makeText(AlterPwdActivity.this, "签名验证失败", Toast.LENGTH_SHORT).show();
		}
		if (error_code.equals("2002")) {
			Toast.makeText(AlterPwdActivity.this, "access_token 为空", Toast.LENGTH_SHORT).show();
		}
		if (error_code.equals("2003")) {
			Toast.makeText(AlterPwdActivity.this, "access_token 已经超时  重新登录生成", Toast.LENGTH_SHORT)
					.show();
		}
		if (error_code.equals("2004")) {
			Toast.makeText(AlterPwdActivity.this, "action_id 不被支持的", Toast.LENGTH_SHORT).show();
		}
		if (error_code.equals("2005")) {
			Toast.makeText(AlterPwdActivity.this, "原密码为空", Toast.LENGTH_SHORT).show();
		}
		if (error_code.equals("2006")) {
			Toast.makeText(AlterPwdActivity.this, "新密码为空", Toast.LENGTH_SHORT).show();
		}
		if (error_code.equals("2007")) {
			Toast.makeText(AlterPwdActivity.this, "原密码错误   与以前的不一样", Toast.LENGTH_SHORT)
					.show();
		}
		if (error_code.equals("2008")) {
			Toast.makeText(AlterPwdActivity.this, "新密码限制长度在 6 – 15位之间", Toast.LENGTH_SHORT)
					.show();
		}
		if (error_code.equals("2009")) {
			Toast.makeText(AlterPwdActivity.this, "系统错误   论坛密码修改失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch ((v.getId())) {
		case R.id.title_lin:
			finish();
			break;
		// The alter_hide_no/alter_hide_yes pair acts only on newpwdet, and the pair ending in 1
		// acts only on agnewpwdet. Each case hides the icon that was tapped and shows its partner,
		// so the visible icon always performs the opposite action next.
		case R.id.alter_hide_no:
			// 隐藏密码
			newpwdet.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			newpwdet.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// 切换图标
			ishideimg.setVisibility(View.VISIBLE);
			nohideimg.setVisibility(View.GONE);
			break;
		case R.id.alter_hide_yes:
			// 显示密码
			newpwdet.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			newpwdet.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// 切换图标
			ishideimg.setVisibility(View.GONE);
			nohideimg.setVisibility(View.VISIBLE);
			break;
		case R.id.alter_hide_no1:
			// 隐藏密码
			agnewpwdet.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			agnewpwdet.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// 切换图标
			ishideimg1.setVisibility(View.VISIBLE);
			nohideimg1.setVisibility(View.GONE);
			break;
		case R.id.alter_hide_yes1:
			// 显示密码
			agnewpwdet.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			agnewpwdet.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// 切换图标
			ishideimg1.setVisibility(View.GONE);
			nohideimg1.setVisibility(View.VISIBLE);
			break;
		// All three inputs are trimmed, so surrounding spaces are dropped before comparing and
		// sending. Only the new password and its repeat are compared here. Empty values and length
		// limits are left to the server, whose codes 2005, 2006 and 2008 checkerror reports.
		case R.id.alter_btn:
			final SharedPreUtil share = new SharedPreUtil(this);
			final String access_token = share.getAccessToken();
			final String oldpwd = oldpwdet.getText().toString().trim();
			final String newpwd = newpwdet.getText().toString().trim();
			String agnewpwd = agnewpwdet.getText().toString().trim();
			if (newpwd.equals(agnewpwd)) {
				// The token and both passwords are captured as final locals on the main thread, so
				// the worker never touches the EditTexts.
				new Thread() {
					@Override
					public void run() {
						alterpwdContent = Model.getUserInfo(CommonUtil
								.GetAlterPwdParams(access_token, "203",
										oldpwd, newpwd));
						handler.sendEmptyMessage(45);
					}
				}.start();
			} else {
				Toast.makeText(AlterPwdActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread,
	 * where Toast and finish are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 45:// 修改密码
				try {
					// Success is found by substring before any JSON parsing. The same body is
					// still parsed afterwards. A reply without error_code gives "" from optString,
					// so checkerror shows nothing. A reply that is not JSON shows the network toast.
					if (alterpwdContent.contains("reset success!")) {
						Toast.makeText(AlterPwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT)
								.show();
						finish();
					}
					JSONObject jsonObject = new JSONObject(alterpwdContent);
					String error_code = jsonObject.optString("error_code");
					checkerror(error_code);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AlterPwdActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
