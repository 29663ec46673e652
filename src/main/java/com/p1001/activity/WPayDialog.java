/*
 * Dialog for a two-step phone payment: the user requests a verification code for a phone number,
 * then submits that code to pay. Each request runs send() on a new thread and posts the raw
 * response to myHandler, with what 1 for the code request and 2 for the payment. A code-request
 * response whose JSON code is 0 stores orderid, which the pay step requires. A payment response
 * with code 0 reports result(1) to PayDialogListener and closes the dialog, while Cancel reports
 * -1.
 */
package com.p1001.activity;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.p1001.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WPayDialog extends Dialog implements android.view.View.OnClickListener {

	private Button pay;
	private Button cancel;
	private Button btnVcode;
	private Context contx;
	/**
	 * Set by a successful code request and cleared by any failed one; the pay button refuses to
	 * send while it is null or blank.
	 */
	private String orderid;

	public TextView warm;
	public EditText phoneET = null;
	public EditText vcodeET = null;

	/**
	 * Receives -1 on cancel and 1 after a successful payment.
	 */
	private PayDialogListener listener;

	public WPayDialog(Context context, int theme, PayDialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pay);
		initViews();
	}

	private void initViews() {
		warm = (TextView) findViewById(R.id.warm);
		pay = (Button) findViewById(R.id.pay);
		cancel = (Button) findViewById(R.id.cancel);
		btnVcode = (Button) findViewById(R.id.btnVcode);
		phoneET = (EditText) findViewById(R.id.phone);
		vcodeET = (EditText) findViewById(R.id.vcode);

		pay.setOnClickListener(this);
		cancel.setOnClickListener(this);
		btnVcode.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The three ifs are independent checks of the clicked id, and a click matches only one
		// button.
		if (v.getId() == cancel.getId()) {
			listener.result(-1);
			cancel();
		}

		if (v.getId() == btnVcode.getId()) {

			final String phone = phoneET.getText().toString();

			// Blank input stops here, with a message shown in warm.
			if (phone == null || phone.trim().equals("")) {
				warm.setText("请输入正确的手机号");
				return;
			}

			if (phone.trim().length() == 13) {
				warm.setText("请输入正确的手机号");
				return;
			}

			new Thread(new Runnable() {

				@Override
				public void run() {

					// The phone number is URL-encoded into the query; the other parameters are
					// fixed.
					String url = "http://sdk.paygate.example/pingtai/api/wojia.do?action=vcode&appid=YOUR_APP_ID&paycode=YOUR_PAY_CODE&channelid=1002&phone="
							+ Uri.encode(phone) +
							"&extdata=344d7244297850";
					System.out.println("url----------->" + url);
					String result = send(url);

					Message message = Message.obtain();
					message.what = 1;
					message.obj = result;
					myHandler.sendMessage(message);

				}
			}).start();
		}

		if (v.getId() == pay.getId()) {

			final String vcode = vcodeET.getText().toString();

			// A code must be obtained first, because the pay request is keyed by orderid.
			if (orderid == null || orderid.trim().equals("")) {
				warm.setText("订单号不存在，请重新获取验证码");
				return;
			}

			if (vcode.trim().equals("")) {
				warm.setText("请输入验证码");
				return;
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					String url = "http://sdk.paygate.example/pingtai/api/wojia.do?action=pay" +
							"&vcode=" + Uri.encode(vcode) +
							"&orderid=" + orderid;
					System.out.println("url----------->" + url);
					String result = send(url);

					Message message = Message.obtain();
					message.what = 2;
					message.obj = result;
					myHandler.sendMessage(message);

				}
			}).start();

		}

	}
	

	/**
	 * Performs a GET with default settings and joins the response lines without separators, so
	 * lines "{"a":1," and ""b":2}" become one JSON string. On a malformed URL or any I/O failure,
	 * including an HTTP error status, it logs and returns whatever was read so far, usually the
	 * empty string.
	 */
	public static String send(String urlAddress) {
		String result = "";
		try {
			URL url = new URL(urlAddress);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;

			while (((inputLine = buffer.readLine()) != null)) {
				result += inputLine;
			}

			in.close();
			urlConn.disconnect();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Runs on the thread that created the dialog, which lets it update warm. Both cases treat a
	 * null or empty response, or the literal "505", as a failed request.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case 1:
					String result = (String) msg.obj;
					System.out.println("result----------->" + result);
						// return leaves handleMessage and skips the JSON parse.
						if (result == null || result.equals("") || result.equals("505")){
							orderid = "";
							warm.setText("获取验证码失败，请重新获取");
							return;
						}

						JSONObject json;
						int code;
						try {
							json = new JSONObject(result);
							// optInt returns 0 when "code" is absent, and the checks below read 0
							// as success.
							code = json.optInt("code");

							if (code != 0)
							{
								orderid = "";
								warm.setText("获取验证码失败，请重新获取");
							}

							if (code == 0)
							{
								// optString yields "" when orderid is missing, and the pay button
								// then treats that as no order.
								orderid = json.optString("orderid");
								warm.setText("获取验证码成功，请把验证码填入框中");
							}

						} catch (JSONException e) {
							orderid = "";
							warm.setText("获取验证码失败，请重新获取");
							e.printStackTrace();
						}
					break;
				case 2:

					String result2 = (String) msg.obj;
					System.out.println("result----------->" + result2);

					if (result2 == null || result2.equals("") || result2.equals("505")){
						warm.setText("付费失败，请重新获取验证码");
						return;
					}

					JSONObject json2;
					int code2;
					try {
						json2 = new JSONObject(result2);
						code2 = json2.optInt("code");

						if (code2 != 0)
							warm.setText("付费失败，请重新获取验证码");

						// This is the only place the listener is told of success; cancel() then
						// closes the dialog.
						if (code2 == 0){
							warm.setText("付费成功");
							listener.result(1);
							cancel();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						warm.setText("付费失败，请重新获取验证码");
					}
					break;
			}
		};
	};


	public interface PayDialogListener {
		void result(int code);
	}

}
