/*
 * Signs a user in: it checks that username and password are non-empty, runs a LoginTask in the
 * background and handles the reply in LoginResultCallback. A login starts from the confirm button
 * or from the send or enter action of the password field, and the reset link opens
 * ResetPasswordActivity. On status "0" the returned user is saved to AppSession and MainActivity
 * is started; otherwise a toast shows the server's message, or a generic error if there was no
 * reply.
 */
package com.DORLAVIO.biaori.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.DORLAVIO.biaori.MainActivity;
import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;

import java.util.Map;

import app.download.AppSession;
import app.download.AppUtils;
import app.download.HeaderHelper;
import common.LoginTask;
import app.download.ResultCallbacks;
import app.download.ToastHelper;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
	private EditText usernameInput;
	private EditText passwordInput;
	private Button qrButton;
	private TextView resetView;
	/**
	 * Integer.MAX_VALUE makes the length filters in applyInputFilters impose no practical limit.
	 */
	private int usernameMaxLength = Integer.MAX_VALUE;
	private int passwordMaxLength = Integer.MAX_VALUE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		bindViews();
		init();
	}
	
	private void bindViews() {
		qrButton = (Button) findViewById(R.id.login_qr);
		resetView = (TextView) findViewById(R.id.login_reset);
		usernameInput = (EditText) findViewById(R.id.login_username);
		passwordInput = (EditText) findViewById(R.id.login_psw);
		
		qrButton.setOnClickListener(this);
		resetView.setOnClickListener(this);
		passwordInput.setOnEditorActionListener(this);
	}
	
	private void init() {
		applyInputFilters();
		
		// 获取传入的用户名
		String userName = getIntent().getStringExtra("userName");
		// Fills in the username only when the launching intent carries a non-empty "userName"
		// extra.
		if (userName != null && !TextUtils.isEmpty(userName)) {
			usernameInput.setText(userName);
		}

		ViewGroup header = (ViewGroup) findViewById(R.id.head);
		String title = getResources().getString(R.string.head_title);
		HeaderHelper.initHeader(header, this, title);
	}
	
	private void applyInputFilters() {
		InputFilter[] usernameFilters = { new InputFilter.LengthFilter(usernameMaxLength) };
		InputFilter[] passwordFilters = { new InputFilter.LengthFilter(passwordMaxLength) };
		usernameInput.setFilters(usernameFilters);
		passwordInput.setFilters(passwordFilters);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 登录
		case R.id.login_qr:
			login();
			break;
		// 跳转到重置页面
		case R.id.login_reset:
			Intent intent = new Intent();
			intent.setClass(this, ResetPasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void login() {
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		if (validateInputs(username, password)) {
			// The keyboard is hidden before the request; the task gets "1", the username and the
			// password as its three string parameters, in that order.
			AppUtils.hideKeyboard(this);
			
			new LoginTask(this, new LoginResultCallback()).execute(
					new String[]{String.valueOf(1), username, password});
		}
	}
	
	private boolean validateInputs(String username, String password) {
		if (TextUtils.isEmpty(username)) { 
			String message = getResources().getString(R.string.user_empty);
			ToastHelper.showToast(this, R.id.contentView, message);
			return false;
		}
		if (TextUtils.isEmpty(password)) {
			String message = getResources().getString(R.string.psw_empty);
			ToastHelper.showToast(this, R.id.contentView, message);
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		switch (view.getId()) {
		case R.id.login_psw:
			// IME send or a hardware enter on the password field submits; event is null for IME
			// actions, hence the null check. Returning false lets the field keep its default
			// handling.
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				login();
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	public class LoginResultCallback implements ResultCallbacks.Callback {
		@Override
		public void onResult(Object result) {
			// 检测网络返回值合法性
			if (AppUtils.handleError(result, LoginActivity.this)) {
				return;
			}

			if (result != null) {
				Map<?, ?> resultMap = (Map<?, ?>) result;
				// String.valueOf makes the check work whether status arrives as a number or a
				// string; a missing status becomes "null" and falls to the failure branch.
				if (String.valueOf(resultMap.get("status")).equals("0")) {
					Map<?, ?> dataMap = (Map<?, ?>) resultMap.get("data");
					// Expects a "data" map with user_name, user_email and user_id as strings;
					// user_id goes through Integer.parseInt, which throws on a non-numeric value.
					AppSession.getInstance().saveUser(LoginActivity.this, (String) dataMap.get("user_name"),
									(String) dataMap.get("user_email"), Integer.parseInt((String) dataMap.get("user_id")));
					
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, MainActivity.class);
					startActivity(intent);
				} else {
					ToastHelper.showToast(LoginActivity.this, R.id.contentView, resultMap.get("message").toString());
				}
			} else {
				String message = getResources().getString(R.string.login_error);
				ToastHelper.showToast(LoginActivity.this, R.id.contentView, message);
			}
		}
	} 
}
