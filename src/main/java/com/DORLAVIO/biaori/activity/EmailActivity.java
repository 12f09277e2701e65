/*
 * First registration page: the user enters an email, which is checked against a pattern and then
 * sent to EmailCheckTask. A status of "0" opens RegisterActivity with the email. A status of 6101
 * that carries a userName switches the button into a mode where it opens LoginActivity instead.
 * The Step field holds which of these two actions the button performs.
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

import app.download.AppUtils;
import app.EmailCheckTask;
import app.EmailTextWatcher;
import app.download.HeaderHelper;
import app.download.ResultCallbacks;
import app.download.ToastHelper;

/**
 * 注册第一步：输入并校验邮箱
 */
public class EmailActivity extends RegisterBaseActivity implements
        View.OnClickListener, TextView.OnEditorActionListener, ResultCallbacks.ResultListener {

    /**
     * Static accessors used from outside the class, such as by the text watcher; setState returns
     * the step it stores.
     */
    public static Step getState(EmailActivity emailActivity) {
        return emailActivity.state;
    }

    public static Step setState(EmailActivity emailActivity, Step step) {
        emailActivity.state = step;
        return step;
    }

    public static Button getSendButton(EmailActivity emailActivity) {
        return emailActivity.sendButton;
    }

    private final int pageIndex = 0;
    private String userName = null;
    private Button sendButton;
    private EditText emailInput;
    /**
     * Starts in send mode; only a 6101 response with a non-empty userName moves it to JUMP_LOGIN.
     */
    private Step state = Step.SEND_REQUEST;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = getContentView(pageIndex);
        setDotView(pageIndex);
        setViewPage(contentView);
        initViews();
        bindListeners();
        setupTitle();
    }

    private void initViews() {
        sendButton = (Button) contentView.findViewById(R.id.reg_email_qr);
        emailInput = (EditText) contentView.findViewById(R.id.reg_e);
    }

    private void bindListeners() {
        sendButton.setOnClickListener(this);
        emailInput.setOnEditorActionListener(this);
        // The watcher gets the activity, so it can reach state and the button through the static
        // accessors.
        emailInput.addTextChangedListener(new EmailTextWatcher(this));
    }

    private void setupTitle() {
        HeaderHelper.initHeader((ViewGroup) findViewById(R.id.head),
                this, getResources().getString(viewTitle[pageIndex]), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_email_qr:
                // In JUMP_LOGIN the button stops submitting and opens the login screen with the
                // returned userName.
                if (state == Step.SEND_REQUEST) {
                    submitEmail();
                } else if (state == Step.JUMP_LOGIN) {
                    Intent intent = new Intent();
                    intent.setClass(EmailActivity.this, LoginActivity.class);
                    intent.putExtra("userName", userName);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // event is null for an IME action, hence the check before reading its key code.
        // Returning false lets the default editor handling continue as well.
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            submitEmail();
        }
        return false;
    }

    private void submitEmail() {
        String email = emailInput.getText().toString();
        if (isValidEmail(email)) {
            new EmailCheckTask(this, this).execute(email);
        }
    }

    private boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            ToastHelper.showToast(this, R.id.contentView, getResources().getString(R.string.email_empty));
            return false;
        } else if (!AppUtils.matches(email, "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")) {
            ToastHelper.showToast(this, R.id.contentView, getResources().getString(R.string.email_input_error));
            return false;
        }
        return true;
    }

    public enum Step {SEND_REQUEST, JUMP_LOGIN}

    @Override
    public void onResult(Object result) {
        // When handleError returns true, this method stops before reading the result.
        if (AppUtils.handleError(result, this)) {
            return;
        }
        if (result != null) {
            Map<String, Object> map = (Map<String, Object>) result;
            String status = String.valueOf(map.get("status"));
            if (status.equals("0")) {
                Intent intent = new Intent();
                intent.setClass(EmailActivity.this, RegisterActivity.class);
                // The email is read again from the field, so edits made while the request was
                // running are what gets passed on.
                intent.putExtra("email", emailInput.getText().toString());
                startActivity(intent);
            } else if(status.equals(String.valueOf(6101))) {
                // The 6101 response carries its data as a string map; without a non-empty userName
                // the button stays in send mode and only the message is shown.
                Map<String, String> data = ((Map<String, String>) map.get("data"));
                userName = data.get("userName");
                if(userName != null && !TextUtils.isEmpty(userName)) {
                    state = Step.JUMP_LOGIN;
                    sendButton.setText(R.string.reg1_btn_jump_login);
                }
                ToastHelper.showToast(this, R.id.contentView, map.get("message").toString());
            }else {
                ToastHelper.showToast(this, R.id.contentView, map.get("message").toString());
            }
        } else {
            // A null result after handleError is reported as a data load failure.
            ToastHelper.showToast(this, R.id.contentView, getResources().getString(R.string.qry_data_fail));
        }
    }


}
