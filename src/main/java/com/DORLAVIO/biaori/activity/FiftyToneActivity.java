/*
 * Shows the tone chart as swipeable grid pages, one per sound type, and lets the user either hear
 * a tone or open it for study. Resource arrays are read first into navigation and text-type lists,
 * and the pages, popup list and header tabs are then built from those lists, so initData must run
 * before initViews. Switching between LISTEN and LEARN shrinks or restores the visible page, tab
 * and popup counts and resets every grid to the first text type. In listen mode a tap starts
 * playback, highlights the tapped script, and onDone restores its colour using the page and
 * position carried in the Bundle.
 */
package com.DORLAVIO.biaori.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseSoundsActivity;
import com.DORLAVIO.biaori.bean.NavigationInfo;
import com.DORLAVIO.biaori.bean.PseudonymInfo;
import com.DORLAVIO.biaori.bean.ToneInfo;
import com.DORLAVIO.biaori.service.PlayerService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download.AppUtils;
import app.download.HeaderHelper;
import android.support.v4.view.ViewPager;
import app.download.NavigationAdapter;
import app.download.NavigationScrollView;
import app.download.PopupTouchInterceptor;
import app.download.PseudonymAdapter;
import app.download.TipsClickListener;
import app.download.ToneGridAdapter;
import app.download.ToneInfoDao;
import app.download.ViewPagerAdapter;

/**
 * 五十音图
 */
public class FiftyToneActivity extends BaseSoundsActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PlayerService.BundleCallback,
		NavigationScrollView.OnNavigationItemClickListener {

	private List<View> pageViews;
	private ViewPagerAdapter pagerAdapter;
	private List<NavigationInfo> navigationInfos;
	private List<PseudonymInfo> pseudonymInfos;
	private String[] textTypes;
	private String[] soundTypes;
	private int[] textParams;
	private int[] soundParams;
	private ViewPager viewPager;
	private NavigationScrollView navigationView;
	private TextView listenText;
	private TextView learnText;
	private TextView popClickText;
	private PseudonymAdapter popListAdapter;
	private PopupWindow popWindow;
	private NavigationAdapter navigationAdapter;
	private ToneInfoDao toneDataSource;
	/**
	 * Grid columns per page, indexed by page number; initPages reads one entry per navigation
	 * entry, so tone_sound_type can have at most three entries.
	 */
	private int[] columnCounts = new int[] { 5, 5, 3 };

	/**
	 * Script TextViews highlighted during playback, keyed by the page index followed by the grid
	 * position as strings (page 1, position 12 gives "112"), so onDone can find the view to reset.
	 */
	private Map<String, View> scriptViews = new HashMap<String, View>();

	/**
	 * Page and position of the tone last started, or -1 when none; used to ignore a repeat tap on
	 * the playing tone, and cleared by onDone when that same tone ends.
	 */
	private int playingPosition = -1;
	private int playingPageIndex = -1;
	/**
	 * Bundle keys that carry the position and page through the player and back into onDone.
	 */
	private String positionKey = "keyPosition";
	private String pageKey = "keyPageIndex";
	private LearnMode mode = LearnMode.LISTEN;

	/**
	 * Public static accessor that lets other classes reach this activity's popup window.
	 */
	public static PopupWindow getPopWindow(FiftyToneActivity activity) {
		return activity.popWindow;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fiftytone);
		// initData fills the lists that initViews reads, so this order must be kept.
		initData();
		initViews();
		initTips();
	}

	private void initTips() {
		final FrameLayout tips = (FrameLayout) findViewById(R.id.fiftytone_tips);
		final SharedPreferences sp = getSharedPreferences("common",
				Activity.MODE_PRIVATE);
		// The tips overlay shows until the FIFTY_TONE_TIPS flag in the "common" preferences is
		// false; its click listener is given the overlay and the preferences.
		boolean show = sp.getBoolean("FIFTY_TONE_TIPS", true);
		if (show) {
			tips.setVisibility(View.VISIBLE);
			tips.setOnClickListener(new TipsClickListener(this, tips, sp));
		} else {
			tips.setVisibility(View.GONE);
		}
	}

	private void initData() {
		soundTypes = getResources().getStringArray(R.array.tone_sound_type);
		soundParams = getResources().getIntArray(R.array.tone_sound_para);
		navigationInfos = new ArrayList<NavigationInfo>();
		// soundParams is read with the same index, so tone_sound_para needs at least as many
		// entries as tone_sound_type.
		for (int i = 0; i < soundTypes.length; i++) {
			navigationInfos.add(new NavigationInfo(soundParams[i], null,
					soundTypes[i]));
		}

		textTypes = getResources().getStringArray(R.array.tone_text_type);
		textParams = getResources().getIntArray(R.array.tone_text_para);
		pseudonymInfos = new ArrayList<PseudonymInfo>();
		// textParams is read with the same index, so tone_text_para needs at least as many entries
		// as tone_text_type.
		for (int i = 0; i < textTypes.length; i++) {
			pseudonymInfos.add(new PseudonymInfo(textParams[i], textTypes[i]));
		}
	}

	private void initViews() {
		listenText = (TextView) findViewById(R.id.listen_text);
		learnText = (TextView) findViewById(R.id.learn_text);
		viewPager = (ViewPager) findViewById(R.id.fifty_tone_viewpager);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		listenText.setOnClickListener(this);
		learnText.setOnClickListener(this);

		initPages();
		initPopWindow();
		initHeader();
	}

	private void initPages() {
		pageViews = new ArrayList<View>();
		// The page index i is also the sound type passed to loadTones and the index into
		// columnCounts.
		for (int i = 0; i < navigationInfos.size(); i++) {
			View viewPagerItem = LayoutInflater.from(this).inflate(
					R.layout.fiftytone_viewpager_item, null);
			GridView grid = (GridView) viewPagerItem
					.findViewById(R.id.tone_gridview);
			grid.setOnItemClickListener(this);
			grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			grid.setNumColumns(columnCounts[i]);
			ToneGridAdapter adapter = new ToneGridAdapter(this,
					loadTones(i));
			adapter.setColumns(columnCounts[i]);
			grid.setAdapter(adapter);
			pageViews.add(viewPagerItem);
		}

		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0, false);
		// With at most three pages, a limit of 5 keeps every page attached as a pager child, so
		// updateGridAdapters reaches every grid.
		viewPager.setOffscreenPageLimit(5);

	}

	private void initHeader() {
		View titleContentView = LayoutInflater.from(this).inflate(
				R.layout.head_fiftytone_add, null);
		navigationView = (NavigationScrollView) titleContentView
				.findViewById(R.id.horizontal_scrollview);
		popClickText = (TextView) titleContentView
				.findViewById(R.id.popclick_text);

		navigationView.setOnNavigationItemClickListener(this);
		popClickText.setOnClickListener(this);
		// The label starts on the first text type; resetTabs puts it back there on each mode
		// switch.
		popClickText.setText(pseudonymInfos.get(0).getText());

		navigationAdapter = new NavigationAdapter(this,
				navigationInfos);
		navigationView.setAdapter(navigationAdapter);

		ViewGroup head = (ViewGroup) findViewById(R.id.head);
		View setting = head.findViewById(R.id.head_setting);
		setting.setVisibility(View.GONE);
		HeaderHelper.initWithContent(head, this, true, titleContentView);
	}

	private void initPopWindow() {
		View ppWindow = LayoutInflater.from(this).inflate(
				R.layout.fiftytone_popwindow, null);
		ListView popList = (ListView) ppWindow.findViewById(R.id.tone_poplist);
		popListAdapter = new PseudonymAdapter(this,
				pseudonymInfos);
		popList.setAdapter(popListAdapter);
		popList.setOnItemClickListener(this);

		// The popup list shares onItemClick with the grids and is told apart by its tone_poplist
		// id.
		popWindow = new PopupWindow(ppWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		Drawable bg = new ColorDrawable(Color.TRANSPARENT);
		popWindow.setBackgroundDrawable(bg);
		popWindow.update();
		popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popWindow.setTouchable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		// The popup takes focus and accepts outside touches, and every touch also goes through
		// PopupTouchInterceptor.
		popWindow.setTouchInterceptor(new PopupTouchInterceptor(this));
	}

	@Override
	public void onClick(View v) {
		// Tapping the mode that is already active does nothing, and popclick_text opens the
		// text-type popup under the label.
		switch (v.getId()) {
		case R.id.listen_text:
			if (mode == LearnMode.LEARN) {
				switchToListen();
			}
			break;
		case R.id.learn_text:
			if (mode == LearnMode.LISTEN) {
				switchToLearn();
			}
			break;
		case R.id.popclick_text:
			popWindow.showAsDropDown(popClickText);
			break;
		}
	}

	private void switchToListen() {
		Resources res = getResources();
		learnText.setTextSize(AppUtils.pxToSp(FiftyToneActivity.this,
				res.getDimension(R.dimen.text_normal_size)));
		listenText.setTextSize(AppUtils.pxToSp(FiftyToneActivity.this,
				res.getDimension(R.dimen.text_onfous_size)));
		learnText.setBackgroundColor(res.getColor(R.color.mode_bg_nomal));
		listenText.setBackgroundColor(res.getColor(R.color.mode_bg_onfocus));
		learnText.setTextColor(res.getColor(R.color.mode_nomal));
		listenText.setTextColor(res.getColor(R.color.mode_onfocus));

		mode = LearnMode.LISTEN;
		// Listen mode brings back every page and tab and the full popup list.
		resetTabs(soundTypes.length);
		popListAdapter.setShowCount(pseudonymInfos.size());
	}

	private void switchToLearn() {
		Resources res = getResources();
		listenText.setTextSize(AppUtils.pxToSp(FiftyToneActivity.this,
				res.getDimension(R.dimen.text_normal_size)));
		learnText.setTextSize(AppUtils.pxToSp(FiftyToneActivity.this,
				res.getDimension(R.dimen.text_onfous_size)));
		listenText.setBackgroundColor(res.getColor(R.color.mode_bg_nomal));
		learnText.setBackgroundColor(res.getColor(R.color.mode_bg_onfocus));
		listenText.setTextColor(res.getColor(R.color.mode_nomal));
		learnText.setTextColor(res.getColor(R.color.mode_onfocus));

		mode = LearnMode.LEARN;
		// Learn mode keeps only the first page and tab and hides the last text type in the popup,
		// so with four text types only three are offered.
		resetTabs(1);
		popListAdapter.setShowCount(pseudonymInfos.size() - 1);
	}

	/**
	 * Shows size pages and tabs, jumps to page 0 without animation and sets every grid to text
	 * type 1 (index 0 plus one), so the header label goes back to the first text type to match.
	 */
	private void resetTabs(int size) {
		pagerAdapter.setPageCount(size);
		viewPager.setCurrentItem(0, false);
		updateGridAdapters(0, ListType.Psedonym);

		navigationAdapter.setShowCount(size);
		popClickText.setText(pseudonymInfos.get(0).getText());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Both the popup list and every grid page send clicks here, and the AdapterView id tells
		// them apart.
		switch (adapterView.getId()) {
		case R.id.tone_poplist:
			onPopItemSelected(position);
			break;
		case R.id.tone_gridview:
			onToneClicked(view, position);
			break;
		}
	}

	private void onToneClicked(View view, int position) {
		// The tapped cell's parent is the GridView, whose adapter holds the tones of the page
		// shown.
		GridView grid = (GridView) view.getParent();
		ToneGridAdapter adapter = (ToneGridAdapter) grid.getAdapter();
		
		switch (mode) {
		case LISTEN:
			if ((playingPosition == position)
					&& (viewPager.getCurrentItem() == playingPageIndex)) {
				// 正在播放当前选择项
				break;
			}
			playingPosition = position;
			playingPageIndex = viewPager.getCurrentItem();

			String soundFileName = adapter.getTone(position)
					.getRamonSound();
			// The page index picks the sound folder: 0, 1 and 2 map to qingyin, zhuoyin and aoyin,
			// and any other index keeps the bare name.
			int index = viewPager.getCurrentItem();
			if (index == 0) {
				soundFileName = "mp3/qingyin/" + soundFileName;
			} else if (index == 1) {
				soundFileName = "mp3/zhuoyin/" + soundFileName;
			} else if (index == 2) {
				soundFileName = "mp3/aoyin/" + soundFileName;
			}
			if (soundFileName == null || soundFileName == "") {
				return;
			}

			// The tapped script is coloured as playing and stored under its page-plus-position key
			// so onDone can restore it.
			TextView script = (TextView) view.findViewById(R.id.tone_script);
			script.setTextColor(getResources().getColor(R.color.tone_onfocus));
			String scriptKey = String.valueOf(viewPager.getCurrentItem())
					+ String.valueOf(position);
			scriptViews.put(scriptKey, script);

			// The Bundle goes to the player and comes back in onDone, where it identifies which
			// tone finished.
			Bundle playerBundle = new Bundle();
			playerBundle.putInt(positionKey, position);
			playerBundle.putInt(pageKey, viewPager.getCurrentItem());
			// playerBinder is inherited from BaseSoundsActivity; this activity is passed both as
			// the context and as the BundleCallback.
			playerBinder.play(this, soundFileName, this,
					playerBundle, "/ExampleCo/BiaoRi/tone/");
			break;
		case LEARN:
			Intent intent = new Intent();
			intent.setClass(this, ToneLearnActivity.class);
			Bundle toneBundle = new Bundle();
			// The list returned by getTones must implement Serializable at runtime, or this cast
			// throws ClassCastException.
			toneBundle.putSerializable("content",
					(Serializable) adapter.getTones());
			toneBundle.putSerializable("currentIndex", position);
			toneBundle.putSerializable("currentType", adapter.getToneType());
			intent.putExtras(toneBundle);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Changes the text type only when the chosen entry differs from the label text; the popup
	 * closes either way.
	 */
	private void onPopItemSelected(int position) {
		AppUtils.showProgress(this);
		if (!popClickText.getText()
				.equals(pseudonymInfos.get(position).getText())) {
			popClickText.setText(pseudonymInfos.get(position).getText());
			updateGridAdapters(position, ListType.Psedonym);
		}
		popWindow.dismiss();
		AppUtils.dismissProgress();
	}

	private void updateGridAdapters(int index, ListType type) {
		// Walks the pager's attached children rather than pageViews. For Psedonym each grid gets
		// the 1-based type index + 1, so popup position 0 gives type 1; Navigation does nothing.
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			View pageView = viewPager.getChildAt(i);
			GridView grid = (GridView) pageView.findViewById(R.id.tone_gridview);
			switch (type) {
			case Psedonym:
				((ToneGridAdapter) grid.getAdapter())
						.setPseudonymType(index + 1);
				break;
			default:
				break;
			}
		}
	}

	private List<ToneInfo> loadTones(int soundType) {
		// The DAO is created on first use and reused for each page.
		if (toneDataSource == null) {
			toneDataSource = new ToneInfoDao(this);
		}
		return toneDataSource.getTonesByType(soundType);
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the header tab in step with swipes.
			navigationAdapter.setSelectedPosition(position);
		}

	}

	enum ListType {
		Navigation, Psedonym,
	}

	enum LearnMode {
		LISTEN, LEARN,
	}

	@Override
	public void onNavigationSelected(int position) {
		AppUtils.showProgress(this);
		// Updates the tab and the page only where they differ, so a tap on the current tab changes
		// nothing.
		if (position != navigationAdapter.getSelectedPosition()) {
			navigationAdapter.setSelectedPosition(position);
		}
		if (position != viewPager.getCurrentItem()) {
			viewPager.setCurrentItem(position, false);
		}
		AppUtils.dismissProgress();
	}

	/**
	 * PlayerService的Callback
	 */
	@Override
	public void onDone(Bundle bundle) {
		// Clears the playing marker only if the finished tone is still the current one, so a tone
		// that ends after a newer tap leaves the newer marker alone. The colour is restored either
		// way if the view was stored.
		if (playingPosition == bundle.getInt(positionKey)
				&& bundle.getInt(pageKey) == playingPageIndex) {
			playingPosition = -1;
			playingPageIndex = -1;
		}
		String scriptKey = String.valueOf(bundle.getInt(pageKey))
				+ String.valueOf(bundle.getInt(positionKey));
		TextView tv = (TextView) scriptViews.get(scriptKey);
		if (tv != null) {
			tv.setTextColor(getResources().getColor(R.color.black));
		}
	}

}
