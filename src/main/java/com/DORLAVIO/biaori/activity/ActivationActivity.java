/*
 * Activates a book with a code the user types, on one page of the paged layout inherited from its
 * base class. The book name and id arrive as intent extras. Submitting runs ActivationTask, which
 * reports back through onResult. A three-value state decides what the buttons and Back do: NORMAL
 * shows the form, ACTIVAING blocks input and Back, and OVER, reached only when the result's status
 * is "0", turns the buttons into navigation.
 */
package com.DORLAVIO.biaori.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.DORLAVIO.biaori.MainActivity;
import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.RegisterBaseActivity;

import java.util.Map;

import app.download.ActivationTask;
import app.download.AppUtils;
import app.download.HeaderHelper;
import app.download.ResultCallbacks;
import app.download.ToastHelper;

public class ActivationActivity extends RegisterBaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener,
		ResultCallbacks.ItemActionListener {
	enum ActivationState {
		NORMAL, ACTIVAING, OVER;
	}

	/**
	 * Index 3 picks this page's content view, its indicator dot and its header title from the
	 * inherited viewTitle array.
	 */
	private final int pageIndex = 3;
	private View contentView;
	private Button topButton, bottomButton, fetchCodeButton;
	private EditText codeInput;
	private TextView codeText, stateText, bookNameText;
	private String bookName, bookId;
	private ActivationState state = ActivationState.NORMAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = getContentView(pageIndex);
		setDotView(pageIndex);
		setViewPage(contentView);
		loadIntentExtras();
		findViews();
		setupViews();
	}

	/**
	 * Either extra may be absent, which leaves bookName or bookId null; the name is then formatted
	 * into the prompt and the id is sent with the request as is.
	 */
	private void loadIntentExtras() {
		bookName = getIntent().getStringExtra("bookName");
		bookId = getIntent().getStringExtra("bookId");
	}

	private void findViews() {
		codeText = (TextView) contentView.findViewById(R.id.reg_code_text);
		stateText = (TextView) contentView.findViewById(R.id.reg_code_state);
		bookNameText = (TextView) contentView
				.findViewById(R.id.reg_code_bookname);
		topButton = (Button) contentView.findViewById(R.id.reg_code_top);
		bottomButton = (Button) contentView.findViewById(R.id.reg_code_bottom);
		fetchCodeButton = (Button) contentView
				.findViewById(R.id.reg_code_getcode);
		codeInput = (EditText) contentView.findViewById(R.id.reg_code_input);

		topButton.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
		fetchCodeButton.setOnClickListener(this);
		codeInput.setOnEditorActionListener(this);
	}

	private void setupViews() {
		codeText.setText(getString(R.string.reg4_code_text, bookName));
		bookNameText.setText(bookName);

		ViewGroup headerViewGroup = (ViewGroup) findViewById(R.id.head);
		HeaderHelper.initHeader(headerViewGroup, this, getResources()
				.getString(viewTitle[pageIndex]), true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reg_code_top:
			handleTopAction();
			break;
		case R.id.reg_code_bottom:
			handleBottomAction();
			break;
		case R.id.reg_code_getcode:
			openPurchasePage();
			break;
		default:
			break;
		}
	}

	private void handleTopAction() {
		String code = codeInput.getText().toString();
		// No case handles ACTIVAING, so taps on the top button while a request runs do nothing.
		switch (state) {
		case NORMAL:
			if (!AppUtils.isNetworkAvailable(this)) {
				ToastHelper.showToast(this, getResources().getString(
						R.string.network_unavaliable));
				return;
			}
			if (isCodeValid(code)) {
				// State and the disabled back button are set before the task starts, so Back and
				// repeat submits are blocked until onResult.
				state = ActivationState.ACTIVAING;
				HeaderHelper.setBackEnabled((ViewGroup) findViewById(R.id.head), false);
				// The task receives the typed code, the book id and the fixed string "1", in that
				// order.
				new ActivationTask(this, this).execute(code, bookId,
						String.valueOf(1));

				topButton.setText(R.string.reg4_btn_top2);
				topButton.setTextColor(getResources().getColor(R.color.white));
				topButton.setBackgroundResource(R.drawable.no_btn_gray);
				bottomButton.setText(R.string.reg4_btn_bottom2);
				stateText.setText(R.string.reg4_jhing_text);
				stateText.setVisibility(View.VISIBLE);
				bookNameText.setVisibility(View.VISIBLE);
				codeText.setVisibility(View.GONE);
				codeInput.setVisibility(View.GONE);
			}
			break;
		case OVER:
			goToMain();
			break;
		}
	}

	private void handleBottomAction() {
		// The bottom button opens the home screen before activation and closes this page after
		// success; it does nothing while a request runs.
		switch (state) {
		case NORMAL:
			goToMain();
			break;
		case OVER:
			finish();
			break;
		}
	}

	private void goToMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens a fixed web address with ACTION_VIEW and leaves the choice of handler to the system.
	 */
	private void openPurchasePage() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri
				.parse("http://detail.tmall.com/item.htm?id=40678502557&spm=a310v.4.88.1");
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * Only null or empty input fails, so a code of only spaces such as "  " passes and is sent as
	 * typed.
	 */
	private boolean isCodeValid(String code) {
		if (TextUtils.isEmpty(code)) {
			ToastHelper.showToast(this, R.id.contentView,
					getResources().getString(R.string.code_empty));
			return false;
		}
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard action submits only in NORMAL; returning false leaves the editor's default
		// action handling in place.
		if (state == ActivationState.NORMAL) {
			handleTopAction();
		}
		return false;
	}

	@Override
	public void onResult(Object object) {
		// State and Back are restored before the result is read, so every outcome, including a
		// null result, unblocks the page.
		state = ActivationState.NORMAL;
		HeaderHelper.setBackEnabled((ViewGroup) findViewById(R.id.head), true);

		if (object != null) {
			Map results = ((Map) object);
			// String.valueOf lets the check accept a numeric or text status: Integer 0 and "0"
			// both give "0", while a missing key gives "null" and counts as failure.
			if (String.valueOf(results.get("status")).equals("0")) {
				// On success the state text and book name stay visible and the bottom label keeps
				// the text set at submit; the button handlers now act on OVER.
				state = ActivationState.OVER;
				topButton.setText(R.string.reg4_btn_top2);
				topButton.setTextColor(getResources().getColor(R.color.white));
				topButton.setBackgroundResource(R.drawable.no_btn_yellow);
				stateText.setText(R.string.reg4_jh_success);

			} else {
				// On failure the input form is restored so the user can retry, and the result's
				// message is shown.
				topButton.setText(R.string.reg4_btn_top1);
				topButton.setTextColor(getResources().getColor(R.color.white));
				topButton.setBackgroundResource(R.drawable.no_btn_yellow);
				bottomButton.setText(R.string.reg3_jh_pass);
				stateText.setVisibility(View.GONE);
				bookNameText.setVisibility(View.GONE);
				codeText.setVisibility(View.VISIBLE);
				codeInput.setVisibility(View.VISIBLE);

				ToastHelper.showToast(this, R.id.contentView, results.get("message")
						.toString());
			}
		} else {
			// A null result means the task produced no map; the same form is restored and a
			// generic failure message is shown.
			topButton.setText(R.string.reg4_btn_top1);
			topButton.setTextColor(getResources().getColor(R.color.white));
			topButton.setBackgroundResource(R.drawable.no_btn_yellow);
			bottomButton.setText(R.string.reg3_jh_pass);
			stateText.setVisibility(View.GONE);
			bookNameText.setVisibility(View.GONE);
			codeText.setVisibility(View.VISIBLE);
			codeInput.setVisibility(View.VISIBLE);

			ToastHelper.showToast(this, R.id.contentView, getResources()
					.getString(R.string.qry_data_fail));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a request runs, Back shows a warning and is consumed without calling super; in any
		// other state the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& state == ActivationState.ACTIVAING) {
			ToastHelper.showToast(this,
					getResources().getString(R.string.reg4_jh_unback));
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
