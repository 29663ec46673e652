/*
 * Shows the 关于 screen. Tapping the title bar closes it, and the version line is filled from this
 * app's own package info.
 */
package com.p1001.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.p1001.R;

/**
 * 关于
 */
public class AboutActivity extends Base2Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		((TextView) findViewById(R.id.title_name)).setText("关于");
		findViewById(R.id.title_lin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			// This looks up our own package, so the name is always found. If the lookup fails
			// anyway, the version text keeps whatever the layout holds.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText("版本 " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
