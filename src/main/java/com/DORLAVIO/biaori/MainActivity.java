/*
 * Runs the home screen: a cover-flow carousel of four bookshelf images under a header with a
 * settings icon. onCreate loads three string arrays from resources, binds the carousel, wires its
 * adapter and listeners, then builds the header. It also hands the system PowerManager to the
 * application singleton and starts the update check and feedback sync. Back exits the app, and the
 * settings icon opens the settings screen.
 */
package com.DORLAVIO.biaori;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.DORLAVIO.biaori.activity.SettingActivity;
import com.DORLAVIO.biaori.activitybase.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import app.download.AppUtils;
import app.download.CoverFlowAdapter;
import app.download.FancyCoverFlow;
import app.download.HeaderHelper;
import app.download.MainItemClickListener;
import app.download.MainItemSelectedListener;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_BUNDLE = "bundle";
	public static final String EXTRA_JSON_URL = "jsonUrl";
	public static final String EXTRA_RESOURCE_DOWNLOAD_PATH = "resource_download_path";

	private FancyCoverFlow coverFlow;
	private CoverFlowAdapter adapter;
	private String[] mainTitles, bookResPaths, downloadPaths;
	private int[] coverImages = { R.drawable.bookshelf_wushiyin,
			R.drawable.bookshelf_primary, R.drawable.bookshelf_intermediate,
			R.drawable.bookshelf_advanced };

	/**
	 * These static getters return the arrays themselves, not copies, so a caller that writes into
	 * one changes what this activity holds; the string arrays stay null until loadResources has
	 * run in onCreate.
	 */
	public static String[] getMainTitles(MainActivity mainActivity) {
		return mainActivity.mainTitles;
	}

	public static int[] getCoverImages(MainActivity mainActivity) {
		return mainActivity.coverImages;
	}

	public static String[] getDownloadPaths(MainActivity mainActivity) {
		return mainActivity.downloadPaths;
	}

	public static String[] getBookResPaths(MainActivity mainActivity) {
		return mainActivity.bookResPaths;
	}

	/**
	 * Field initializers run while the activity is constructed, before onCreate, so both listeners
	 * receive this instance while the title and path arrays are still null.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new MainItemSelectedListener(
			this);
	AdapterView.OnItemClickListener itemClickListener = new MainItemClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Order matters: setupHeader reads mainTitles[0], so the arrays must load first, and
		// findViews must set coverFlow before setupCoverFlow uses it.
		loadResources();

		findViews();

		setupCoverFlow();

		PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Until this line runs, MyApplication.getPowerManager() returns null, because the
		// application object has no other source for this value.
		MyApplication.getInstance().setPowerManager(mPowerManager);

		// 友盟自动更新
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		// 友盟检查消息
		FeedbackAgent fb = new FeedbackAgent(MainActivity.this);
		fb.sync();
	}

	private void loadResources() {
		mainTitles = getResources().getStringArray(R.array.main_titles);
		bookResPaths = getResources().getStringArray(R.array.book_res_path);
		downloadPaths = getResources().getStringArray(
				R.array.resource_download_path);

	}

	private void findViews() {
		coverFlow = (FancyCoverFlow) findViewById(R.id.main_fancyCoverFlow);
	}

	private void setupCoverFlow() {
		adapter = new CoverFlowAdapter(this, coverImages);

		coverFlow.setAdapter(adapter);
		// Unselected covers stay fully opaque at 90% scale with zero saturation and no rotation,
		// so size and colour alone set them apart from the selected cover.
		coverFlow.setUnselectedAlpha(1.0f);
		coverFlow.setUnselectedSaturation(0.0f);
		coverFlow.setUnselectedScale(0.90f);
		coverFlow.setMaxRotation(0);
		coverFlow.setScaleDownGravity(0.5f);
		coverFlow.setActionDistance(Integer.MAX_VALUE);
		coverFlow.setSelection(0);
		coverFlow.setOnItemSelectedListener(itemSelectedListener);
		coverFlow.setOnItemClickListener(itemClickListener);

		setupHeader();
	}

	private void setupHeader() {
		ViewGroup headerViewGroup = (ViewGroup) findViewById(R.id.head);
 
		ImageView settingView = (ImageView) headerViewGroup.findViewById(R.id.head_setting);
		settingView.setOnClickListener(this);
		settingView.setVisibility(View.VISIBLE);
		settingView.setImageDrawable(getResources().getDrawable(R.drawable.bookshelf_ico_set));
		HeaderHelper.initHeader(headerViewGroup, this, mainTitles[0], false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key, Back included, returns false and super.onKeyDown is never called, so Back is
		// handled only by AppUtils.exitApp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AppUtils.exitApp(MainActivity.this);

		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		default:
			break;
		}

	}
}
