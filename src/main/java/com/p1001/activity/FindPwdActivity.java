/*
 * Asks the server to send a password reset mail for a user name and email. The button reads both
 * fields, and loadfindpwd starts a thread that posts message 0 to show a loading dialog, calls
 * Model.getPwd, stores the reply in findContent and posts 48. The handler then dismisses the
 * dialog and checkerror turns the reply's error_code into a toast; only success closes the screen.
 */
package com.p1001.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.p1001.R;
import com.p1001.common.Model;
import com.p1001.util.CommonUtil;
import com.p1001.util.DialogUpload;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends Base2Activity {
	private LinearLayout titlelin;
	private TextView titlename;
	private EditText nameet;
	private EditText eamilet;
	private Button findbtn;
	private DialogUpload mDup;
	private String findContent;
	private String user_name;
	private String email;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_findpwd);

		findView();
	}

	public void findView() {
		titlename = (TextView) findViewById(R.id.title_name);
		titlelin = (LinearLayout) findViewById(R.id.title_lin);
		nameet = (EditText) findViewById(R.id.find_name);
		eamilet = (EditText) findViewById(R.id.find_email);
		findbtn = (Button) findViewById(R.id.find_btn);
		titlename.setText("找回密码");
		titlelin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FindPwdActivity.this.finish();
			}
		});
		findbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				   // Both fields are trimmed but not checked on the device; the server reports
				   // empty values as codes 2003 and 2004.
				   user_name =nameet.getText().toString().trim();
				   email=eamilet.getText().toString().trim();
				   loadfindpwd();
			}
		});
	}

	
	
	
	/**
	 * Only "2000" closes the screen; codes outside 2000 to 2007, including a missing one, show
	 * nothing.
	 */
	public void checkerror(String error_code) {

		 if (error_code.equals("2000")) {
			Toast.makeText(this, "邮件发送成功,请在24小时内登录邮箱完成重置密码操作!",
					Toast.LENGTH_SHORT).show();
			FindPwdActivity.this.finish();
		} else if (error_code.equals("2001")) {
			Toast.makeText(this, "签名验证失败", Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2002")) {
			Toast.makeText(this, "无效的action_id", Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2003")) {
			Toast.makeText(this, "参数用户名为空", Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2004")) {
			Toast.makeText(this, "参数邮箱为空", Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2005")) {
			Toast.makeText(this, "用户名不存在", Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2006")) {
			Toast.makeText(this, "邮箱和注册用户不匹配", Toast.LENGTH_SHORT).show();
		} else if (error_code.equals("2007")) {
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void loadfindpwd() {
		new Thread() {
			@Override
			public void run() {
				// Posted before the blocking request so the dialog is visible while it runs.
				handler.sendEmptyMessage(0);
				findContent = Model.getPwd(CommonUtil.GetPwdParams(user_name,
						email));
				handler.sendEmptyMessage(48);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// Dismisses a dialog left by an earlier tap before mDup is replaced.
				if (mDup != null) {
					mDup.dismiss();
				}
				mDup = new DialogUpload(FindPwdActivity.this,
						R.string.loading_data);
				// Touching outside cannot close the dialog, so it stays up until message 48
				// dismisses it or a second tap replaces it.
				mDup.setCanceledOnTouchOutside(false);
				mDup.show();
				break;
			case 48:
				// The reply is processed only while the dialog is still up; otherwise it is
				// dropped.
				if (mDup != null && mDup.isShowing()) {
					mDup.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(findContent);
						String error_code=jsonObject.optString("error_code");
						checkerror(error_code);

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(FindPwdActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			
			}
		}
	};

}
