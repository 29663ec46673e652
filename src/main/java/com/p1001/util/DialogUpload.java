/*
 * Shows a dialog in the quitDialog style using the dialog_upload layout, and can replace its
 * tvTitle text with a string resource passed to the constructor.
 */
package com.p1001.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.p1001.R;

public class DialogUpload extends Dialog {
	private TextView tvTitle;
	/**
	 * -1 keeps the title the layout defines; any other value is treated as a string resource id by
	 * setText(int).
	 */
	private int mText = -1;

	public DialogUpload(Context context,int text) {
		super(context, R.style.quitDialog);
		mText = text;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_upload);

		setupViews();
		setupListener();
	}

	private void setupListener() {
	}

	/**
	 * Runs after setContentView in onCreate, because findViewById before that would find no view.
	 */
	private void setupViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		if(mText!=-1){
			tvTitle.setText(mText);
		}
	}
}
