/*
 * Lets a logged-in user send feedback text and contact details. onCreate sends the user to login
 * and closes when no access token is stored. Otherwise it binds the views and fetches user info in
 * the background; message 43 hides the progress view and sends the user to login on error code
 * "2003". Submitting starts a FeedbackThread, which posts 47 to show a sending dialog, makes the
 * request with action "204", stores the reply in feedContent, and posts 46. The handler then
 * passes the reply's error_code to checkerror.
 */
package com.p1001.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.p1001.util.SharedPreUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Base2Activity implements OnClickListener {
	private LinearLayout titlelin;
	private TextView titlename;
	private EditText idea_content;
	private EditText idea_email;
	private Button submitbtn;
	private SharedPreUtil share;
	private String access_token;
	private View process;
	private View net;
	private DialogUpload mDup;
	private String feedContent;
	private String userInfoContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feeback);
		share = new SharedPreUtil(this);
		access_token = share.getAccessToken();
		if (TextUtils.isEmpty(access_token)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			// finish does not end onCreate, so this return keeps findView and the user-info
			// request from running on a closing screen.
			return;
		}
		findView();
		loaduserInfo();
	}
	
	public void findView() {
		net= findViewById(R.id.person_net);
		process=findViewById(R.id.person_process);
		titlename = (TextView) findViewById(R.id.title_name);
		titlelin = (LinearLayout) findViewById(R.id.title_lin);
		idea_content=(EditText) findViewById(R.id.idea_content);
		idea_email=(EditText) findViewById(R.id.idea_email);
		submitbtn=(Button) findViewById(R.id.idea_tijiao);
		
		titlename.setText("意见反馈");
		titlelin.setOnClickListener(this);
		submitbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_lin:
			finish();
			break;
		case R.id.idea_tijiao:

		       String content =idea_content.getText().toString().trim();
			   String contact=idea_email.getText().toString().trim();
			   // Nothing is checked on the device; the server's error codes 2010 to 2012 report
			   // empty, too long or too short content through checkerror.
			   new FeedbackThread(content, contact).start();
			break;
		}

	}

	public void check(String content) {
		if (Model.NET_ERROR.equals(content)) {
			net.setVisibility(View.VISIBLE);
		} else {
			net.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only "2013" counts as success and closes the screen; any code not listed shows nothing.
	 */
	public void checkerror(String error_code) {
		
		if (error_code.equals("2010")) {
			Toast.makeText(this, "提交的内容为空", Toast.LENGTH_SHORT)
					.show();
		} else if (error_code.equals("2011")) {
			Toast.makeText(this, "内容超过200字", Toast.LENGTH_SHORT)
					.show();
		} else if (error_code.equals("2012")) {
			Toast.makeText(this, "内容少于5字", Toast.LENGTH_SHORT)
					.show();
		} else if (error_code.equals("2013")) {
			Toast.makeText(this, "感谢您的指导！", Toast.LENGTH_SHORT)
					.show();
			FeedbackActivity.this.finish();
		}

	}

	public void loaduserInfo() {
		new Thread() {
			@Override
			public void run() {
				userInfoContent = Model.getUserInfo(CommonUtil.GetUserInfoParams(access_token,"201"));
				handler.sendEmptyMessage(43);
			}
		}.start();
	}

	/**
	 * Takes the text as it was at tap time, so later edits do not change the request already sent.
	 */
	class FeedbackThread extends Thread {

		String contact;
		String content;

		public FeedbackThread(String content, String contact) {
			super();
			this.contact = contact;
			this.content = content;
		}

		@Override
		public void run() {
			
			// Posted before the blocking request so the dialog is up while it runs.
			handler.sendEmptyMessage(47);

			feedContent = Model.getUserInfo(CommonUtil.GetUserFeedParams(
					access_token, "204", content, contact));
			
			System.out.println("feedContent   "+feedContent );
			handler.sendEmptyMessage(46);
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 43:
				try {
					check(userInfoContent);
					process.setVisibility(View.GONE);

					JSONObject jsonObject = new JSONObject(userInfoContent);
					if (jsonObject.optString("error_code").equals("2003")) {
						Toast.makeText(
								FeedbackActivity.this,
								"您的帐号在其他手机设备登录,需要您重新登录验证",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(FeedbackActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 47:
				// A second tap would otherwise replace mDup and leave the earlier dialog on screen
				// with no reference to dismiss it.
				if (mDup != null) {
					mDup.dismiss();
				}
				mDup = new DialogUpload(FeedbackActivity.this, R.string.send_load);
				mDup.setCanceledOnTouchOutside(false);
				mDup.show();
				break;
			case 46:
				// The reply is handled only while the sending dialog is still showing; otherwise
				// it is dropped with no toast.
				if (mDup != null && mDup.isShowing()) {
					mDup.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(feedContent);
						String error_code=jsonObject.optString("error_code");
						checkerror(error_code);

					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that does not parse as JSON, such as a network error marker, is
						// reported as a connection problem.
						Toast.makeText(FeedbackActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};

}
