/*
 * Reading-settings screen that lets the user pick one of three font sizes and turn read-aloud
 * audio on or off. onCreate loads the saved size, binds the views and registers itself with the
 * FontSizeHelper singleton as its option listener. A tap on a size row goes through changeSize,
 * which moves the check mark and saves the size. changeSize does not resize the sample text
 * itself; that happens only in onSizeChanged, the listener callback. The audio switch reads and
 * writes the boolean "readAudio" in the default shared preferences, and a missing value counts as
 * on.
 */
package com.DORLAVIO.biaori.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;

import app.download.FadeController;
import app.download.FontSizeHelper;
import app.FontSizes;
import app.download.HeaderHelper;

public class ReadSetActivity extends BaseActivity implements View.OnClickListener,FontSizeHelper.OptionListener,FadeController.SwitchListener{
	/**
	 * The size currently marked as chosen. It is compared by value against the three SIZE_
	 * constants, so a stored size equal to none of them leaves every row unmarked.
	 */
	private int currentSize;
	private TextView examText;
	private ImageView largeCheck,mediumCheck,smallCheck;
	private LinearLayout largeLine,smallLine;
	private RelativeLayout largeLayout,mediumLayout,smallLayout;
	private ImageView mediumLine;
	private FadeController audioSwitch;
	/**
	 * Rows map to FontSizes.SIZES by index: 2 is large, 1 is medium and 0 is small.
	 */
	private final int SIZE_LARGE = FontSizes.SIZES[2];
	private final int SIZE_MEDIUM = FontSizes.SIZES[1];
	private final int SIZE_SMALL = FontSizes.SIZES[0];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readset);
		loadCurrentSize();
		bindViews();
		FontSizeHelper.getInstance().setOptionListener(this);
	}
	private void loadCurrentSize() {
		currentSize = FontSizeHelper.getSize(this);
		System.out.println("currentSize:"+currentSize);
	}
	private void bindViews() {
		examText = (TextView)findViewById(R.id.read_exm_text);
		largeCheck = (ImageView)findViewById(R.id.read_l_click);
		mediumCheck = (ImageView)findViewById(R.id.read_m_click);
		smallCheck = (ImageView)findViewById(R.id.read_s_click);
		largeLayout = (RelativeLayout)findViewById(R.id.read_l);
		mediumLayout = (RelativeLayout)findViewById(R.id.read_m);
		smallLayout = (RelativeLayout)findViewById(R.id.read_s);
		mediumLine = (ImageView)findViewById(R.id.read_m_line);
		smallLine = (LinearLayout)findViewById(R.id.read_s_line);
		largeLine = (LinearLayout)findViewById(R.id.read_l_line);
		largeLayout.setOnClickListener(this);
		mediumLayout.setOnClickListener(this);
		smallLayout.setOnClickListener(this);
		audioSwitch = (FadeController)findViewById(R.id.swit);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
		// The switch starts from the stored value, or on when "readAudio" has never been written.
		audioSwitch.setState(preferences.getBoolean("readAudio", true));
		audioSwitch.setShapeType(FadeController.SHAPE_CIRCLE);
		audioSwitch.setSlideListener(this);
		// A size of zero or less keeps the text size set in the layout. showSizeMark still runs
		// for it and simply marks no row.
		if(currentSize>0){
			examText.setTextSize(currentSize);
		}
		showSizeMark(currentSize);
		HeaderHelper.initHeader((ViewGroup)findViewById(R.id.head), this,getIntent().getStringExtra("title"),true);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.read_l:
				changeSize(SIZE_LARGE);
				break;
			case R.id.read_m:
				changeSize(SIZE_MEDIUM);
				break;
			case R.id.read_s:
				changeSize(SIZE_SMALL);
				break;
		}
	}
	private void changeSize(int size){
		// Tapping the row that is already marked does nothing, so the size is neither redrawn nor
		// saved again. Example: from medium, tapping large hides the medium check and shows its
		// divider, then showSizeMark shows the large check and hides the large divider before the
		// new size is stored.
		if(currentSize!=size){
			if(currentSize==SIZE_LARGE){
				largeCheck.setVisibility(View.INVISIBLE);
				largeLine.setVisibility(View.VISIBLE);
			}else if(currentSize==SIZE_MEDIUM){
				mediumCheck.setVisibility(View.INVISIBLE);
				mediumLine.setVisibility(View.VISIBLE);
			}else if(currentSize==SIZE_SMALL){
				smallCheck.setVisibility(View.INVISIBLE);
				smallLine.setVisibility(View.VISIBLE);
			}
			showSizeMark(size);
			// currentSize is updated only after the branch above, because that branch needs the
			// old value to clear the old row.
			currentSize = size;
			FontSizeHelper.saveSize(this, currentSize);
		}
	}
	private void showSizeMark(int size){
		if(size==SIZE_LARGE){
			largeCheck.setVisibility(View.VISIBLE);
			largeLine.setVisibility(View.INVISIBLE); 
		}else if(size==SIZE_MEDIUM){
			mediumCheck.setVisibility(View.VISIBLE);
			mediumLine.setVisibility(View.INVISIBLE);
		}else if(size==SIZE_SMALL){
			smallCheck.setVisibility(View.VISIBLE);
			smallLine.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * This is the only place that resizes the sample text after onCreate. It is the FontSizeHelper
	 * option callback registered in onCreate.
	 */
	@Override
	public void onSizeChanged(int size) {
		examText.setTextSize(size);
	}
	@Override
	public void onSwitchOff() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("readAudio", false);
		editor.commit();
	}
	@Override
	public void onSwitchOn() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("readAudio", true);
		editor.commit();
	}
}
