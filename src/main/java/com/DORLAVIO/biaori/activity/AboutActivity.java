/*
 * Shows the app's version name on the about screen, under a header titled from the intent's
 * EXTRA_TITLE extra.
 */
package com.DORLAVIO.biaori.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DORLAVIO.biaori.MainActivity;
import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;

import app.download.AppUtils;
import app.download.HeaderHelper;

public class AboutActivity extends BaseActivity {
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setupViews();
	}

	private void setupViews() {
		versionText = (TextView) findViewById(R.id.about_version);
		versionText.setText(getResources().getString(R.string.about_versiontext, AppUtils.getVersionName(this)));

		// 设置标题栏
		ViewGroup headerViewGroup = (ViewGroup) findViewById(R.id.head);
		// If the starting intent has no EXTRA_TITLE, getStringExtra returns null and that null
		// becomes the title passed in.
		HeaderHelper.initHeader(headerViewGroup, this, this.getIntent()
				.getStringExtra(MainActivity.EXTRA_TITLE), true);
	}
}
