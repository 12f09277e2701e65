/*
 * Settings menu built as a list. Row titles and layout types come from two resource arrays,
 * followed by one trailing row that uses setting_btn_text with type 2. onItemClick routes taps by
 * position, so the ITEM_ constants must follow the order of setting_item_title. On start, if the
 * network is up, UnreadCountTask runs and UnreadCountCallback marks the inbox row when the count
 * is above zero; opening the inbox clears the mark and records the date. onResult, the
 * SettingClickListener callback given to the adapter, calls AppUtils.logout when the status is
 * "0", and onDialogClick finishes the activity.
 */
package com.DORLAVIO.biaori.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;
import com.DORLAVIO.biaori.bean.SettingInfo;
import com.umeng.fb.FeedbackAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.download.AppUtils;
import app.ConfirmDialog;
import app.download.HeaderHelper;
import app.download.DicateDialogFragment;
import app.download.ResultCallbacks;
import app.download.SettingsAdapter;
import app.download.ToastHelper;
import app.UnreadCountTask;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener,ResultCallbacks.SettingClickListener,ConfirmDialog.ClickListener{
	/**
	 * These are row positions in the list. ITEM_LOGOUT has no case in onItemClick, so a tap there
	 * does nothing in that method.
	 */
	public static final int ITEM_INBOX = 0;
	public static final int ITEM_READ_SET = 1;
	public static final int ITEM_RESOURCES = 2;
	public static final int ITEM_DEVICE = 3;
	public static final int ITEM_PASSWORD = 4;
	public static final int ITEM_DIALOG = 5;
	public static final int ITEM_FEEDBACK = 6;
	public static final int ITEM_ABOUT = 7;
	public static final int ITEM_LOGOUT = 8;
	private ListView settingList;
	private String[] itemTitles;
	private int[] itemLayoutTypes;
	private List<SettingInfo> items;
	private SettingsAdapter adapter;
	private FeedbackAgent feedbackAgent;
	private UnreadCountCallback unreadCallback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// items must be built before setupAdapter hands them to the adapter, and the adapter must
		// exist before the unread check can update it.
		buildItems();
		bindViews();
		setupAdapter();
		checkUnread();
	}
	/**
	 * Without a network the unread count is never requested, so the inbox row stays unmarked and a
	 * toast is shown instead.
	 */
	private void checkUnread() {
		boolean connected = AppUtils.isNetworkAvailable(this);
		if(connected){
			unreadCallback = new UnreadCountCallback();
			new UnreadCountTask(this, unreadCallback).execute();
		}else{
			ToastHelper.showToast(this, getResources().getString(R.string.network_unavaliable));
		}
	}
	private void buildItems() {
		items = new ArrayList<SettingInfo>();
		itemTitles = getResources().getStringArray(R.array.setting_item_title);
		itemLayoutTypes = getResources().getIntArray(R.array.setting_item_layout_type);
		SettingInfo itemInfo = null;
		// Titles and layout types pair by index, so the type array needs at least as many entries
		// as the title array. For example, 8 titles fill rows 0 to 7, and the extra row lands at
		// 8.
		for(int i = 0 ; i < itemTitles.length ; i++){
			itemInfo = new SettingInfo();
			itemInfo.setText(itemTitles[i]);
			itemInfo.setType(itemLayoutTypes[i]);
			items.add(itemInfo);
		}
		itemInfo =  new SettingInfo();
		itemInfo.setText(getResources().getString(R.string.setting_btn_text));
		itemInfo.setType(2);
		items.add(itemInfo);
	}
	private void bindViews() {
		settingList = (ListView)findViewById(R.id.setting_listview);
		settingList.setOnItemClickListener(this);
	}
	private void setupAdapter(){
		adapter = new SettingsAdapter(this,items);
		adapter.setOnSettingClickListener(this);
		settingList.setAdapter(adapter);
		HeaderHelper.initHeader((ViewGroup)findViewById(R.id.head), this,getResources().getString(R.string.setting_head_title),true);
	}
	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		switch(position){
			case ITEM_READ_SET:
				intent = new Intent(this,ReadSetActivity.class);
				// Each launched screen gets the row's text as its "title" extra, which
				// ReadSetActivity and ResourcesManageActivity use for their header.
				intent.putExtra("title", items.get(position).getText());
				startActivity(intent);
				break;
			case ITEM_INBOX:
				// The tip is cleared before the inbox opens, and clearing it also stores today's
				// date.
				setUnreadTip(false);
				intent = new Intent(this,InboxActivity.class);
				intent.putExtra("title", items.get(position).getText());
				startActivity(intent);
				break;
			case ITEM_RESOURCES:
				intent = new Intent(this,ResourcesManageActivity.class);
				intent.putExtra("title", items.get(position).getText());
				startActivity(intent);
				break;
			case ITEM_DEVICE:
				intent = new Intent(this,DeviceManageActivity.class);
				intent.putExtra("title", items.get(position).getText());
				startActivity(intent);
				break;
			case ITEM_PASSWORD:
				intent = new Intent(this,ModifyPasswordActivity.class);
				intent.putExtra("title", items.get(position).getText());
				startActivity(intent);
				break;
			case ITEM_DIALOG:
				DicateDialogFragment dialog = DicateDialogFragment.newInstance();
				// The dialog is shown with an empty tag.
				dialog.show(getFragmentManager(), "");
				break;
			case ITEM_FEEDBACK:
				// A new FeedbackAgent is created on each tap.
				feedbackAgent = new FeedbackAgent(this);
				feedbackAgent.startFeedbackActivity();
				break;
			case ITEM_ABOUT:
				intent = new Intent(this,AboutActivity.class);
				intent.putExtra("title", items.get(position).getText());
				startActivity(intent);
				break;
		}
	}
	@SuppressLint("SimpleDateFormat")
	private void setUnreadTip(boolean isShow){
		int firstVisiblePos = settingList.getFirstVisiblePosition();
		int currentPos = 0;
		// With currentPos fixed at 0, this holds only when the first row is laid out at the top
		// of the list; otherwise only the adapter is updated, and its next layout shows the tip.
		if(currentPos-firstVisiblePos>=0 && currentPos-firstVisiblePos<settingList.getChildCount()){
			View itemView = settingList.getChildAt(currentPos-firstVisiblePos);
			TextView unreadIcon = (TextView)itemView.findViewById(R.id.set_item1_tip);
			if(isShow){
				unreadIcon.setVisibility(View.VISIBLE);
			}else{
				unreadIcon.setVisibility(View.GONE);
			}
		}
		// The adapter records the state for row currentPos, so rows it builds later match it.
		adapter.setSelection(isShow, currentPos);
		if(!isShow){
			// The date is stored as a yyyy-MM-dd string under LAST_READ_MSG_TIME only when the tip
			// is cleared, never when it is shown.
			String currentDate = new SimpleDateFormat( "yyyy-MM-dd").format(new Date());
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString( "LAST_READ_MSG_TIME" , currentDate);
			editor.commit();
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onResult(Object result) {
		if(result!=null){
			Map<String,Object> resultMap = (Map<String, Object>) result;
			String status = String.valueOf(resultMap.get("status"));
			// On status "0" the logout runs through AppUtils.logout; any other status shows the
			// server's message.
			if(status.equals("0")){
				AppUtils.logout(this);
			}else{
				//出错提示
				ToastHelper.showToast(this, resultMap.get("message").toString());
			}
		}else{
			ToastHelper.showToast(this, getResources().getString(R.string.setting_loginout_fail));
		}
	}
	
	public class UnreadCountCallback implements ResultCallbacks.UnreadCallback{

		@Override
		public void onResult(Object result) {
			if(result!=null){
				Map<String,Object> resultMap = (Map<String, Object>) result;
				String status = String.valueOf(resultMap.get("status"));
				if(status.equals("0")){
					// count is cast to String before parsing, so it must arrive as a numeric
					// string. A count of 0 leaves the tip as it is.
					int count = Integer.parseInt((String) resultMap.get("count"));
					if(count>0){
						setUnreadTip(true);
					}
				}
			}
		}
		
	}
	@Override
	public void onDialogClick(ConfirmDialog dialog, View view, int action,
			Object data) {
		// Every dialog action, whichever button was pressed, closes this screen.
		finish();
	}
}
