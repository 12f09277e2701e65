/*
 * Entry screen whose register and login buttons open EmailActivity and LoginActivity. The Back key
 * is handed to AppUtils.exitApp.
 */
package com.DORLAVIO.biaori.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;

import app.download.AppUtils;

public class IndexActivity extends BaseActivity implements View.OnClickListener {
	private Button registerButton, loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		registerButton = (Button) findViewById(R.id.index_register_btn);
		loginButton = (Button) findViewById(R.id.index_login_btn);
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Each button starts a new activity while this screen stays open beneath it.
		case R.id.index_register_btn:
			intent = new Intent();
			intent.setClass(IndexActivity.this, EmailActivity.class);
			startActivity(intent);
			break;
		case R.id.index_login_btn:
			intent = new Intent();
			intent.setClass(IndexActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AppUtils.exitApp(this);
			break;
		}
		return false;
	}
}
