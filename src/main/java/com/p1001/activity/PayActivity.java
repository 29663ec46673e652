/*
 * Top-up screen. It shows the payment method from the "paystyle" extra and opens a WPayDialog when
 * the pay button is tapped.
 */
package com.p1001.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.p1001.R;

/**
 * 充值: extra "paystyle" is "1" (支付宝) or "2" (手机短信). Both pay through WPayDialog; a paid
 * top-up closes the screen.
 */
public class PayActivity extends Base2Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay);
		((TextView) findViewById(R.id.title_name)).setText("充值");
		// Only "2" reads as 手机短信. Any other value, a missing extra included, reads as 支付宝.
		String way = "2".equals(getIntent().getStringExtra("paystyle")) ? "手机短信" : "支付宝";
		((TextView) findViewById(R.id.pay_style)).setText("充值方式：" + way);
		findViewById(R.id.title_lin).setOnClickListener(this);
		findViewById(R.id.pay_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_lin:
			finish();
			break;
		case R.id.pay_btn:
			new WPayDialog(this, android.R.style.Theme_Dialog, new WPayDialog.PayDialogListener() {
				@Override
				public void result(int code) {
					// Only result code 1 closes the screen. Any other code leaves it open for
					// another try.
					if (code == 1) {
						finish();
					}
				}
			}).show();
			break;
		}
	}
}
