/*
 * Password-reset screen that works in two modes sharing one button. In send mode the button checks
 * for a network, validates the user name and email, and starts ResetPasswordTask. onResult then
 * hides both fields, shows a success tip, relabels the button and switches to open-mail mode. In
 * open-mail mode the same button opens a mail client for the domain of the entered address. The
 * mode field is the only state linking the two clicks, and nothing in this class sets it back to
 * send mode.
 */
package com.DORLAVIO.biaori.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;

import java.util.Map;

import app.download.AppUtils;
import app.download.HeaderHelper;
import app.ResetPasswordTask;
import app.download.ResultCallbacks;
import app.download.ToastHelper;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener,ResultCallbacks.ResetPasswordCallback{
	/**
	 * These are the values mode can take, and the screen starts in MODE_SEND.
	 */
	private final int MODE_SEND = 0;
	private final int MODE_OPEN_MAIL = 1;
	private TextView successTips;
	private EditText usernameInput;
	private EditText emailInput;
	private Button submitButton;
	private int mode = MODE_SEND;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		bindViews();
		setupTitle();
	}
	private void bindViews() {
		successTips = (TextView)findViewById(R.id.reset_psw_success_tips);
		usernameInput = (EditText)findViewById(R.id.reset_psw_username);
		emailInput = (EditText)findViewById(R.id.reset_psw_e);
		submitButton = (Button)findViewById(R.id.reset_psw_qr);
		submitButton.setOnClickListener(this);
	}
	private void setupTitle(){
		HeaderHelper.initHeader((ViewGroup)findViewById(R.id.head), this,getResources().getString(R.string.reset_psw_head_title));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.reset_psw_qr:
				// The network check runs before the mode is looked at, so without a connection
				// even opening the mail client is refused.
				boolean connected = AppUtils.isNetworkAvailable(this);
				if(!connected){
					ToastHelper.showToast(this,getResources().getString(R.string.network_unavaliable));
					return;
				}
				String userName = usernameInput.getText().toString();
				String email = emailInput.getText().toString();
				if(mode==MODE_SEND){
					boolean isValid = validateInputs(userName, email);
					if(isValid){
						new ResetPasswordTask(this, this).execute(userName,email);
					}
				}else if(mode==MODE_OPEN_MAIL){
					// The email field is hidden by then but keeps its text, so the domain comes
					// from the address already sent; nothing happens if getMailDomain returns null.
					String domain = AppUtils.getMailDomain(email);
					if(domain!=null){
						AppUtils.openMailClient(this, domain, null, null);
					}
				}
				break;
		}
	}
	/**
	 * The checks stop at the first failure with a single toast: empty name first, then empty
	 * email, then email format.
	 */
	private boolean validateInputs(String userName,String email){
		if(TextUtils.isEmpty(userName)){
			ToastHelper.showToast(this, R.id.contentView, getResources().getString(R.string.reset_psw_user_empty));
			return false;
		}
		if(TextUtils.isEmpty(email)){
			ToastHelper.showToast(this, R.id.contentView, getResources().getString(R.string.reset_psw_email_empty));
			return false;
		}
		boolean validEmail = AppUtils.matches(email, "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
		if(!validEmail){
			ToastHelper.showToast(this, R.id.contentView, getResources().getString(R.string.email_input_error));
			return false;
		}
		return true;
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onResult(Object result) {
		if(result!=null){
			Map<String,Object> resultMap = (Map<String, Object>) result;
			String status = String.valueOf(resultMap.get("status"));
			// Success is decided the same way as on the other screens: the status is turned into a
			// string and compared with "0".
			if(status.equals("0")){
				usernameInput.setVisibility(View.GONE);
				emailInput.setVisibility(View.GONE);
				successTips.setVisibility(View.VISIBLE);
				submitButton.setText(getResources().getString(R.string.reset_psw_btn_openie));
				mode = MODE_OPEN_MAIL;
			}else{
				ToastHelper.showToast(this, R.id.contentView, resultMap.get("message").toString());
			}
		}else{
			// A null result leaves the mode at MODE_SEND, so the same button sends again.
			ToastHelper.showToast(this, R.id.contentView,getResources().getString(R.string.reset_psw_send_fail));
		}
	}	
}
