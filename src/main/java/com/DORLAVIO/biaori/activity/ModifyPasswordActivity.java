/*
 * Changes the signed-in user's password. The current user comes from AppSession and the name is
 * shown above the form; three fields are checked, and when the network is up the old and new
 * passwords are sent through a UserBookTask. The reply comes back in onResult, which finishes the
 * activity on status "0" and shows a toast otherwise. A submission starts from the confirm button
 * or from the send or enter action on the confirmation field.
 */
package com.DORLAVIO.biaori.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;
import com.DORLAVIO.biaori.bean.UserInfo;

import java.util.Map;

import app.download.AppSession;
import app.download.AppUtils;
import app.download.HeaderHelper;
import app.download.ResultCallbacks;
import app.download.ToastHelper;
import app.download.UserBookTask;

/**
 * 修改密码的Activity
 */
public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener, ResultCallbacks.ResultListener {
	private TextView usernameView;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private Button submitButton;
	
	private UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);
		
		// loadUser runs first because initHeader reads userInfo, and bindViews must run before
		// initHeader because it fills usernameView.
		loadUser();
		bindViews();
		initHeader();
	}
	
	private void loadUser() {
		userInfo = AppSession.getInstance().getUserInfo(this);
	}
	
	private void bindViews() {
		usernameView = (TextView) findViewById(R.id.modify_username);
		oldPasswordInput = (EditText) findViewById(R.id.modify_old_psw);
		newPasswordInput = (EditText) findViewById(R.id.modify_new_psw1);
		confirmPasswordInput = (EditText) findViewById(R.id.modify_new_psw2);
		submitButton = (Button) findViewById(R.id.modify_qr);
		
		confirmPasswordInput.setOnEditorActionListener(this);
		submitButton.setOnClickListener(this);
	}

	private void initHeader() {
		// 显示用户名，设置标题
		if (userInfo != null) {
			// With no stored user this line is skipped and the username view keeps its layout
			// text; otherwise it is filled through the modify_user format string.
			usernameView.setText(getResources().getString(R.string.modify_user, userInfo.getUserName()));
		}
		
		ViewGroup header = (ViewGroup) findViewById(R.id.head);
		// The title comes from the intent's "title" extra, not from a resource.
		String title = getIntent().getStringExtra("title");
		HeaderHelper.initHeader(header, this, title, true);
	}
	
	/**
	 * 修改密码
	 */
	private void submit() {
		String oldPwd = oldPasswordInput.getText().toString();
		String newPwd = newPasswordInput.getText().toString();
		String verifyPwd = confirmPasswordInput.getText().toString();
		if (!validateInputs(oldPwd, newPwd, verifyPwd)) {
			return;
		}

		// The network check comes after validation, so invalid input never reaches it; with no
		// network a toast is shown and nothing is sent.
		if (AppUtils.isNetworkAvailable(this)) {
			// This activity is both context and result listener; only the old and new passwords
			// are sent, and the confirmation stays local.
			new UserBookTask(this, this).execute(new String[] { oldPwd, newPwd });
		} else {
			String message = getResources().getString(R.string.network_unavaliable);
			ToastHelper.showToast(this, message);
		}
	}
	
	private boolean validateInputs(String oldPwd, String newPwd, String verifyPwd) {
		// Checks run in order (old, new, confirmation, then equality), and the first failure shows
		// its toast and stops, so empty old and new fields report only the old one.
		if (TextUtils.isEmpty(oldPwd)) {
			String message = getResources().getString(R.string.modify_old_psw_check);
			ToastHelper.showToast(this, R.id.contentView, message); 
			return false;
		} 
		
		if (TextUtils.isEmpty(newPwd)) {
			String message = getResources().getString(R.string.modify_new_psw_check);
			ToastHelper.showToast(this, R.id.contentView, message);
			return false;
		} 
		
		if (TextUtils.isEmpty(verifyPwd)) {
			String message = getResources().getString(R.string.modify_new_psw2_check);
			ToastHelper.showToast(this, R.id.contentView, message);
			return false;
		} 
		
		// String.equals makes the comparison exact and case-sensitive.
		if (newPwd != null && !newPwd.equals(verifyPwd)) {
			String message = getResources().getString(R.string.modify_new_psw_unequals);
			ToastHelper.showToast(this, R.id.contentView, message);
			return false;
		}
		
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_qr:
			submit();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		switch (view.getId()) {
		case R.id.modify_new_psw2:
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				submit();
			}
			break;
		default:
			break;
		}
		// Returning false keeps the field's default editor handling.
		return false;
	}

	@Override
	public void onResult(Object result) {
		if (result != null) {
			Map<?, ?> resultMap = (Map<?, ?>) result;
			// String.valueOf accepts status as either a number or a string; anything other than
			// "0" shows the server's message.
			if (String.valueOf(resultMap.get("status")).equals("0")) {
				String message = getResources().getString(R.string.modify_result_success);
				// The success toast uses the application context, so it is not tied to this
				// activity, which finishes on the next line.
				ToastHelper.showLongToast(getApplicationContext(), message);
				
				finish();
			} else {
				ToastHelper.showToast(this, R.id.contentView, resultMap.get("message").toString());
			}
		} else {
			String message = getResources().getString(R.string.modify_result_fail);
			ToastHelper.showToast(this, R.id.contentView, message);
		}
	}
}
