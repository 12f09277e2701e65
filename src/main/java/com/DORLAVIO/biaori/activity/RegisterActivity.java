/*
 * Registration step that collects a user name and a password typed twice, then sends them with an
 * email taken from the launching intent. The screen is page 1 of a multi-page flow built by
 * RegisterBaseActivity, and its content view, progress dot and title all come from that index.
 * Both the complete button and the send or Enter key on the repeat field call submitRegistration,
 * which runs ApiRequestTask only after validateInputs passes. The task reports back through
 * onResult, which either saves the new user in AppSession and moves on to ChooseBookActivity or
 * shows the server's message.
 */
package com.DORLAVIO.biaori.activity;

import android.content.Intent;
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
import com.DORLAVIO.biaori.activitybase.RegisterBaseActivity;

import java.util.Map;

import app.download.ApiRequestTask;
import app.download.AppSession;
import app.download.AppUtils;
import app.download.HeaderHelper;
import app.download.ResultCallbacks;
import app.download.ToastHelper;

public class RegisterActivity extends RegisterBaseActivity implements View.OnClickListener,TextView.OnEditorActionListener,ResultCallbacks.RegisterCallback{
	/**
	 * Index into the base class's pages and its viewTitle array; changing it changes which layout,
	 * dot and title this screen shows.
	 */
	private final int pageIndex = 1;
	
	private View contentView;
	
	private EditText userNameInput;
	private EditText passwordInput;
	private EditText repeatPasswordInput;
	private Button completeButton;
	
	private String email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = getContentView(pageIndex);
		setDotView(pageIndex);
		setViewPage(contentView);
		readEmailExtra();
		bindViews();
		setupTitle();
	}
	private void readEmailExtra() {
		Intent intent = getIntent();
		// Null when the intent carries no "email" extra; the value is handed to the task
		// unchanged.
		email = intent.getStringExtra("email");
	}
	private void bindViews() {
		userNameInput = (EditText)contentView.findViewById(R.id.reg_new_user);
		passwordInput = (EditText)contentView.findViewById(R.id.reg_new_psw);
		repeatPasswordInput = (EditText)contentView.findViewById(R.id.reg_new_repsw);
		completeButton = (Button)contentView.findViewById(R.id.reg_complete);
		completeButton.setOnClickListener(this);
		// Only the last field submits from the keyboard.
		repeatPasswordInput.setOnEditorActionListener(this);
	}
	private void setupTitle(){
		HeaderHelper.initHeader((ViewGroup)findViewById(R.id.head), this,
				getResources().getString(viewTitle[pageIndex]),true);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.reg_complete:
				submitRegistration();
				break;
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Fires on the IME send action or on any Enter key event. Returning false leaves the event
		// unconsumed.
		if(actionId==EditorInfo.IME_ACTION_SEND||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
			submitRegistration();
		}
		return false;
	}
	private void submitRegistration(){
		String userName = userNameInput.getText().toString();
		String psw = passwordInput.getText().toString();
		String rePsw = repeatPasswordInput.getText().toString();
		
		if(validateInputs(userName,psw,rePsw)){
			// The task takes its arguments in the order user name, password, email.
			new ApiRequestTask(this,this).execute(userName,psw,email);
		}
	}
	/**
	 * The checks run in order and stop at the first failure, so only one toast shows. For example,
	 * an empty name together with mismatched passwords reports only the empty name. The password
	 * comparison is exact, with no trimming.
	 */
	private boolean validateInputs(String userName,String psw,String rePsw){
		if(TextUtils.isEmpty(userName)){
			ToastHelper.showToast(this, R.id.contentView, getResources().getString(R.string.newuser_empty));
			return false;
		}
		if(TextUtils.isEmpty(psw)){
			ToastHelper.showToast(this, R.id.contentView, getResources().getString(R.string.newpsw_empty));
			return false;
		}
		if(TextUtils.isEmpty(rePsw)){
			ToastHelper.showToast(this, R.id.contentView, getResources().getString(R.string.repsw_empty));
			return false;
		}
		if(!psw.equals(rePsw)){
			ToastHelper.showToast(this, R.id.contentView, getResources().getString(R.string.newpsw_input_error));
			return false;
		}
		return true;
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onResult(Object result) {
		// AppUtils.handleError is consulted first, and when it reports an error nothing more is
		// done here.
		boolean error = AppUtils.handleError(result, this);
		if(error){
			return;
		}
		if(result!=null){
			Map<String,Object> resultMap = (Map<String, Object>) result;
			// String.valueOf makes a numeric 0 and the string "0" both count as success. A missing
			// status becomes "null" and goes to the message branch.
			String status = String.valueOf(resultMap.get("status"));
			if(status.equals("0")){
				Map<String,String> userData = (Map<String, String>)resultMap.get("data");
				// Integer.parseInt throws if user_id is missing or not a number.
				AppSession.getInstance().saveUser(RegisterActivity.this, userData.get("user_name"),
						userData.get("user_email") , Integer.parseInt(userData.get("user_id")));
				Intent intent = new Intent();
	            intent.setClass(RegisterActivity.this, ChooseBookActivity.class);
	            startActivity(intent);
	            // finish removes this page from the back stack, so pressing Back in the book
	            // chooser does not return here.
	            finish();
			}else{
				ToastHelper.showToast(this, R.id.contentView, resultMap.get("message").toString());
			}
		}else{
			ToastHelper.showToast(this, R.id.contentView, getResources().getString(R.string.qry_data_fail));
		}
	}
}
