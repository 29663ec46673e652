/*
 * Shows a chapter purchase dialog. The constructor stores the balance, book name, chapter and VIP
 * flag, and onCreate inflates a title-less layout and fills its views from them. Clicks on the
 * recharge, order and open-VIP buttons all go to one external listener set by setOnClickListener,
 * which has to tell them apart by view id. Until that listener is set, clicks do nothing.
 */
package com.p1001.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p1001.R;
import com.p1001.db.ChapterBean;
import com.p1001.util.TextUtil;

public class PayDialog extends Dialog implements View.OnClickListener {

	private Button charge;
	private Button order;

	// 基本信息
	private String sum;// 总的
	private String bookName;// 小说名

	private ChapterBean chapterBean;
	// 当前小说是否为VIP小说
	private boolean bookisvip;
	private LinearLayout bookisviplin;
	private Button openvip;

	private TextView sumTV;
	private TextView bookTV;
	private TextView chapterName;
	private TextView chapterLen;
	private TextView price;

	private View.OnClickListener listener;

	public PayDialog(Context context) {
		super(context);
	}

	public PayDialog(Context context, String sum, String bookName,
			ChapterBean chapterBean, boolean bookisvip) {
		super(context);

		this.sum = sum;
		this.bookName = bookName;
		this.chapterBean = chapterBean;
		this.bookisvip = bookisvip;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_vip_chapter_subscription);

		initView();
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	private void initView() {
		bookisviplin = (LinearLayout) findViewById(R.id.bookisvip_lin);
		openvip = (Button) findViewById(R.id.read_open);

		sumTV = (TextView) findViewById(R.id.vip_cs_tv1);
		bookTV = (TextView) findViewById(R.id.article_name);
		chapterName = (TextView) findViewById(R.id.chapter_name);
		chapterLen = (TextView) findViewById(R.id.chapter_len);
		price = (TextView) findViewById(R.id.price);

		charge = (Button) findViewById(R.id.vip_cs_lijichongzhi);
		order = (Button) findViewById(R.id.order);

		// A balance that fails TextUtil.stringIsNotNull is shown as 0, so the label reads "0 零一币".
		sum = TextUtil.stringIsNotNull(sum) ? sum : "0";
		sumTV.setText(sum + " 零一币");
		bookTV.setText(bookName);
		// The one-argument constructor gives no chapter; the layout's chapter fields then stay.
		if (chapterBean != null) {
			chapterName.setText(chapterBean.getChaptername());
			chapterLen.setText(chapterBean.getChapterwordsCount() + "字");
			price.setText(chapterBean.getChapterprice() + " 零一币");
		}

		// The VIP panel is only ever made visible here and never hidden, so when the book is not
		// VIP its visibility comes from the layout.
		if (bookisvip)
			bookisviplin.setVisibility(View.VISIBLE);

		charge.setOnClickListener(this);
		order.setOnClickListener(this);
		openvip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onClick(v);
	}

}
