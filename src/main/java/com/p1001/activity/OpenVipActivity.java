/*
 * Sells a membership for a chosen number of months. Without a stored access token, it opens
 * LoginActivity and finishes. Each buy button calls loadbuyvip with a month count. A background
 * thread sends the request, keeps the raw response in buyvipContent and sends message 50. The
 * handler then reads error_code: "2015" opens a dialog whose OK button starts PayActivity, and
 * "2000" shows a toast and closes the screen. The activity is the click listener for its own
 * buttons and for the dialog's buttons.
 */
package com.p1001.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.p1001.R;
import com.p1001.common.Model;
import com.p1001.util.ApplicationUtil;
import com.p1001.util.CommonUtil;
import com.p1001.util.SharedPreUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenVipActivity extends Base2Activity implements View.OnClickListener {

	private LinearLayout titlelin;
	private Button openbtn;
	private TextView titlename;
	private View net;
	private Button discountbtn1;
	private Button discountbtn2;
	private Button discountbtn3;
	private Button discountbtn4;
	private AlertDialog builder;
	private SharedPreUtil share;
	private String access_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_startvip);
		share = new SharedPreUtil(this);
		access_token = share.getAccessToken();
		// finish only schedules closing, so findview below still runs for this instance.
		if (TextUtils.isEmpty(access_token)) {
			Intent intent = new Intent(OpenVipActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		findview();
	}

	private void findview() {
		net = findViewById(R.id.startvip_net);
		titlelin = (LinearLayout) findViewById(R.id.title_lin);
		titlename = (TextView) findViewById(R.id.title_name);
		openbtn = (Button) findViewById(R.id.startvip_open);
		discountbtn1 = (Button) findViewById(R.id.startvip_btn1);
		discountbtn2 = (Button) findViewById(R.id.startvip_btn2);
		discountbtn3 = (Button) findViewById(R.id.startvip_btn3);
		discountbtn4 = (Button) findViewById(R.id.startvip_btn4);
		titlelin.setOnClickListener(this);
		titlename.setText("开通白金会员");
		openbtn.setOnClickListener(this);
		discountbtn1.setOnClickListener(this);
		discountbtn2.setOnClickListener(this);
		discountbtn3.setOnClickListener(this);
		discountbtn4.setOnClickListener(this);
	}

	/**
	 * Shows the network view only for the string "505"; null or anything else hides it.
	 */
	public void check(String content) {
		if ("505".equals(content)) {
			net.setVisibility(View.VISIBLE);
		} else {
			net.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startvip_open:
			loadbuyvip("1");
			break;
		case R.id.startvip_btn1:
			loadbuyvip("1");
			break;
		case R.id.startvip_btn2:
			loadbuyvip("2");
			break;
		case R.id.startvip_btn3:
			loadbuyvip("3");
			break;
		case R.id.startvip_btn4:
			loadbuyvip("6");
			break;
		case R.id.title_lin:
			finish();
			break;
		case R.id.dialog_ok:
			Intent intent = new Intent(OpenVipActivity.this, PayActivity.class);
			intent.putExtra("paystyle", "1");
			startActivity(intent);
			builder.dismiss();
			break;
		case R.id.dialog_no:
			builder.dismiss();
			break;
		case R.id.title_other:
			Toast.makeText(this, "其他功能", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Written by the loadbuyvip thread just before it sends message 50, then read by the handler.
	 */
	private String buyvipContent;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 50:
				try {
					// A response that is not valid JSON raises JSONException, which is printed,
					// and nothing is shown.
					JSONObject json = new JSONObject(buyvipContent);
					// optString yields an empty string when the key is missing, so such responses
					// match neither branch and the screen stays as is.
					String statusCode = json.optString("error_code");

					if (statusCode.equals("2015")) {
						showPayAlert();
					} else if (statusCode.equals("2000")) {
						Toast.makeText(OpenVipActivity.this, "购买成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		};
	};

	/**
	 * The layout is set on the window after show(), replacing the standard alert content. The
	 * width is the screen width minus 100 px and the height is half of that; for example, a 720 px
	 * screen gives 620 by 310.
	 */
	protected void showPayAlert() {
		builder = new AlertDialog.Builder(this).create();
		builder.show();
		Window window = builder.getWindow();
		window.setContentView(R.layout.change_dialog);
		TextView contenttv = (TextView) window.findViewById(R.id.dialog_content);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ApplicationUtil.getScreenWidth(OpenVipActivity.this) - 100;
		lp.height = (int) (lp.width * 0.5f);
		window.setAttributes(lp);
		Button ok = (Button) window.findViewById(R.id.dialog_ok);
		ok.setText("现在去");
		Button no = (Button) window.findViewById(R.id.dialog_no);
		no.setText("算了吧");
		ok.setOnClickListener(this);
		no.setOnClickListener(this);
		contenttv.setText("您的余额已不足,请及时充值");
	}

	/**
	 * Each click starts a new thread, and concurrent responses overwrite the same buyvipContent.
	 */
	public void loadbuyvip(final String Month_num) {
		new Thread() {
			@Override
			public void run() {
				buyvipContent = Model
						.getUserInfo(CommonUtil.GetBuyVipParams(access_token, "205",
								Month_num));
				handler.sendEmptyMessage(50);
			}
		}.start();
	}

}
