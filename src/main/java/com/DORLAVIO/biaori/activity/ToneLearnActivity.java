/*
 * Shows the tone entries from the intent one per ViewPager page, with a script picker, a drawing
 * drawer and sound playback. readExtras must run first in onCreate, because setupHead reads the
 * pseudonyms, toneInfos and startIndex it fills; bindViews then builds the pager, sizes the drawer
 * and creates the script popup. Picking a script sets toneType and rebuilds the pager at the same
 * position. Each played sound's page and kind are kept in savedState, so the completion callbacks
 * and onPause can stop the matching page's animation.
 */
package com.DORLAVIO.biaori.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseSoundsActivity;
import com.DORLAVIO.biaori.bean.PseudonymInfo;
import com.DORLAVIO.biaori.bean.ToneInfo;
import com.DORLAVIO.biaori.service.PlayerService;

import java.util.ArrayList;
import java.util.List;

import app.download.AppUtils;
import app.download.HeaderHelper;
import android.support.v4.view.ViewPager;
import app.download.PaintView;
import app.download.PopupTouchInterceptor;
import app.download.PseudonymAdapter;
import app.download.TipsClickListener;
import app.download.ToneInfoPagerAdapter;
import app.download.ToneLearnFragment;

public class ToneLearnActivity extends BaseSoundsActivity implements
		OnClickListener, OnTouchListener, OnItemClickListener,
		PlayerService.ResultCallback, ToneLearnFragment.ToneLearnListener {

	/**
	 * Bundle key for the page position of the sound kept in savedState; the completion callbacks
	 * use it to find that page's fragment.
	 */
	public static String keyPosition = "keyPosition";

	public static String keyType = "keyType";

	/**
	 * Kind stored under keyType by playRamonSound; onPause routes it to onRamonSoundDone.
	 */
	public static int TYPE_RAMON_SOUND = 0;

	/**
	 * Kind stored under keyType by playExmSound; onPause routes it to onExmSoundDone.
	 */
	public static int TYPE_EXM_SOUND = 1;
	
	/** default popWindow */
	private PopupWindow popupWindow;

	/** pinCheckTextview */
	private TextView popClickView;

	/** list data */
	private List<ToneInfo> toneInfos;

	/** list pseudonyms */
	private List<PseudonymInfo> pseudonyms;

	/** pseudonyms adapter */
	private PseudonymAdapter popAdapter;

	/**
	 * viewpage current index
	 */
	private int startIndex;

	/**
	 * viewpage current type ping is one pian is two
	 */
	private int toneType;

	/** title */
	private TextView titleView;

	/** viewpage */
	private ViewPager viewPager;

	/** adapter */
	private ToneInfoPagerAdapter pagerAdapter;

	private Button lastButton;

	private Button nextButton;

	private TextView closeView;

	/** reset */
	private ImageButton resetButton;

	private PaintView paintView;

	private SlidingDrawer drawer;

	/** drawer height */
	private int canvasHeight;

	private int canvasWidth;

	/**
	 * Script names, paired by index with paraArray to build the pseudonyms list shown in the
	 * popup.
	 */
	private String[] typeTexts;

	private int[] paraArray;

	/**
	 * current playback state
	 */
	private Bundle savedState;

	/** Lets the popup touch interceptor reach the popup window. */
	public static PopupWindow getPopupWindow(ToneLearnActivity activity) {
		return activity.popupWindow;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tonelearn);
		readExtras();
		setupHead();
		bindViews();
		setupTips();
	}

	private void setupTips() {
		final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.tonelear_tips);
		final SharedPreferences prefs = getSharedPreferences("common",
				MODE_PRIVATE);
		// The overlay shows while GIF_TIPS is true or absent; its click listener gets the same
		// preferences.
		boolean show = prefs.getBoolean("GIF_TIPS", true);
		if (show) {
			frameLayout.setVisibility(View.VISIBLE);
			frameLayout.setOnClickListener(new TipsClickListener(this,
					frameLayout, prefs));
		} else {
			frameLayout.setVisibility(View.GONE);
		}
	}

	private void readExtras() {
		Bundle extras = this.getIntent().getExtras();
		// The intent must carry extras with a serializable list under content and ints under
		// currentIndex and currentType; without extras this line throws.
		toneInfos = (List<ToneInfo>) extras.getSerializable("content");
		startIndex = extras.getInt("currentIndex");
		toneType = extras.getInt("currentType");
		canvasWidth = AppUtils.getDisplay(this).getWidth();
		canvasHeight = AppUtils.getDisplay(this).getHeight();
		// Integer division runs first: a 1280-pixel screen gives 1280 / 7 = 182, times 3 = 546, a
		// little under the exact 548.
		canvasHeight = canvasHeight / 7 * 3;
		typeTexts = getResources().getStringArray(R.array.tone_text_type);
		paraArray = getResources().getIntArray(R.array.tone_text_para);
		pseudonyms = new ArrayList<PseudonymInfo>();
		// paraArray must have at least as many entries as typeTexts, or this loop goes out of
		// bounds.
		for (int i = 0; i < typeTexts.length; i++) {
			pseudonyms.add(new PseudonymInfo(paraArray[i], typeTexts[i]));
		}
	}

	private void bindViews() {
		viewPager = (ViewPager) this.findViewById(R.id.tonelearn_viewpager);
		lastButton = (Button) this.findViewById(R.id.tonelearn_last);
		nextButton = (Button) this.findViewById(R.id.tonelearn_next);
		drawer = (SlidingDrawer) findViewById(R.id.tonelearn_slidingdrawer);
		resetButton = (ImageButton) findViewById(R.id.tonelearn_reset);
		closeView = (TextView) findViewById(R.id.tonelearn_close);
		paintView = (PaintView) findViewById(R.id.tonelearn_paintview);
		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		closeView.setOnClickListener(this);
		// Pager touches go to onTouch, which closes an open drawer before a swipe can start.
		viewPager.setOnTouchListener(this);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		setupPager();
		resizeViews();
		setupPopup();
	}

	private void resizeViews() {

		// The cast requires the drawer and the paint view to sit in a RelativeLayout; any other
		// parent throws ClassCastException here.
		LayoutParams rparams = (LayoutParams) drawer.getLayoutParams();
		rparams.height = canvasHeight;
		drawer.setLayoutParams(rparams);

		LayoutParams rlparams = (LayoutParams) paintView
				.getLayoutParams();
		rlparams.height = canvasHeight;
		paintView.setLayoutParams(rlparams);
		// The paint view's canvas is given the full screen width and the same 3/7 height as the
		// drawer.
		paintView.setCanvasSize(canvasWidth, canvasHeight);

	}

	private void setupPager() {
		pagerAdapter = new ToneInfoPagerAdapter(getSupportFragmentManager(),
				toneInfos, toneType);
		viewPager.setAdapter(pagerAdapter);
		// Jumps to the start page without animation; the nav buttons are set here directly for
		// that page.
		viewPager.setCurrentItem(startIndex, false);
		updateNavButtons(startIndex);
	}

	private void setupPopup() {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.fiftytone_popwindow, null);
		ListView listView = (ListView) layout.findViewById(R.id.tone_poplist);
		popAdapter = new PseudonymAdapter(this, pseudonyms);
		listView.setAdapter(popAdapter);
		// Leaves out the last entry (both scripts), which a learning page can't show.
		popAdapter.setShowCount(pseudonyms.size() - 1);
		listView.setOnItemClickListener(this);
		popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Color 0 has zero alpha, so the popup background is transparent; a background is set so
		// touches outside can dismiss the popup.
		ColorDrawable dw = new ColorDrawable(0);  
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.update();
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// The interceptor gets the activity and reaches the popup through getPopupWindow.
		popupWindow.setTouchInterceptor(new PopupTouchInterceptor(this));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tonelearn_last:
			if (drawer.isOpened())
				closeDrawer();
			// ViewPager clamps the index, so pressing this on the first page stays on page 0; the
			// buttons are also hidden at either end.
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);

			break;

		case R.id.tonelearn_next:
			if (drawer.isOpened())
				closeDrawer();
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			break;

		case R.id.tonelearn_close:
			closeDrawer();
			break;
		case R.id.tonelearn_reset:
			paintView.reset();
			break;
		case R.id.popclick_text:
			// The popup opens under the script label in the header.
			popupWindow.showAsDropDown(popClickView);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, closes an open drawer, and the event is not passed on, so the
		// activity stays open.
		if (drawer.isOpened()) {
			closeDrawer();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeDrawer() {
		// The drawing is cleared before closing, so the drawer reopens blank; the page buttons, a
		// pager touch, a key press and the close view all come through here.
		paintView.reset();
		drawer.animateClose();
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * -1 means no page has started its animation yet, so the first settle has nothing to stop.
		 */
		private int currentPosition = -1;

		@Override
		public void onPageScrollStateChanged(int scrollState) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Acts only when the pager is at rest exactly on a page, and only once per page
			// change. It stops the previous page's stroke animation and starts the new page's.
			if (positionOffset > 0.0f) {
				return;
			} else {
				if (currentPosition == position) {
					return;
				}
				if (currentPosition != -1) {
					// Fetches the fragment already placed at the old position through the adapter,
					// to stop its animation.
					ToneLearnFragment previous = (ToneLearnFragment) pagerAdapter
							.instantiateItem(viewPager, currentPosition);
					if (previous != null) {
						previous.stopGif();
					}
				}
				currentPosition = position;
				ToneLearnFragment next = (ToneLearnFragment) pagerAdapter
						.instantiateItem(viewPager, currentPosition);
				next.startGif();
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Title and buttons follow the selected page; the animation switch happens in
			// onPageScrolled.
			updateTitle(position);
			updateNavButtons(position);

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.tonelearn_viewpager:
			if (drawer.isOpened()) {
				closeDrawer();
				// Returning true consumes the touch, so it only closes the drawer and doesn't also
				// swipe the pager.
				return true;
			}
			break;
		default:
			break;
		}
		return false;

	}

	private void updateTitle(int position) {
		String result = this.getResources().getString(R.string.tone_learn_title)
				+ " ";
		// toneType 1 appends the ping word and 2 the pian word; any other value leaves the title
		// text followed by a space.
		if (toneType == 1) {
			result = result + toneInfos.get(position).getPingWord();
		} else if (toneType == 2) {
			result = result + toneInfos.get(position).getPianWord();
		}
		titleView.setText(result);

	}

	private void setupHead() {
		View outterLayout = LayoutInflater.from(this).inflate(
				R.layout.head_tonelearn, null);
		popClickView = (TextView) outterLayout.findViewById(R.id.popclick_text);
		titleView = (TextView) outterLayout.findViewById(R.id.head_title);
		popClickView.setOnClickListener(this);
		// toneType is 1-based here: currentType 1 picks the first script name, while 0 or a
		// missing value would index -1 and throw.
		popClickView.setText(pseudonyms.get(toneType - 1).getText());
		updateTitle(startIndex);
		ViewGroup actionBar = (ViewGroup) this.findViewById(R.id.head);
		// The settings button of the shared header is hidden on this screen before the custom
		// content is added.
		actionBar.findViewById(R.id.head_setting).setVisibility(View.GONE);
		HeaderHelper.initWithContent(actionBar, this, true, outterLayout);
	}

	private void updateNavButtons(int position) {

		// With a single item, position == 0 matches first, so the next button stays visible on the last
		// page.
		if (position == 0) {
			lastButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		} else if (position == toneInfos.size() - 1) {
			lastButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
		} else {
			lastButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// On pause, the animation of the last requested sound is stopped through the same
		// callbacks used when playback ends. TYPE_RAMON_SOUND goes to stopRamonAnim and TYPE_EXM_SOUND to
		// stopExmAnim.
		if (savedState != null) {
			if (savedState.getInt(keyType) == TYPE_RAMON_SOUND) {
				onRamonSoundDone(savedState);
			} else if (savedState.getInt(keyType) == TYPE_EXM_SOUND) {
				onExmSoundDone(savedState);
			}
		}
	}

	@Override
	public void onShowClick() {
		if (!drawer.isOpened()) {
			drawer.animateOpen();
		}
	}

	@Override
	public void playRamonSound(String path, int position) {
		if (path != null) {
			// Each play replaces savedState, so only the latest sound's page and kind are
			// remembered for onPause.
			savedState = new Bundle();
			savedState.putInt(keyPosition, position);
			savedState.putInt(keyType, TYPE_RAMON_SOUND);
			playerBinder
					.play(this, path, this, savedState, "/PEP/BiaoRi/tone/");
		}
	}

	@Override
	public void playExmSound(String path, int position) {
		if (path != null) {
			savedState = new Bundle();
			savedState.putInt(keyPosition, position);
			savedState.putInt(keyType, TYPE_EXM_SOUND);
			playerBinder
			.play(this, path, this, savedState, "/PEP/BiaoRi/tone/");
		}
	}

	@Override
	public void onRamonSoundDone(Bundle bundle) {
		ToneLearnFragment playFragment = (ToneLearnFragment) pagerAdapter
				.instantiateItem(viewPager, bundle.getInt(keyPosition));
		// The fragment's view may not exist yet, so the animation is stopped only when its horn
		// layout is present.
		if (playFragment != null && playFragment.getHornLayout() != null)
			playFragment.stopRamonAnim();
	}

	@Override
	public void onExmSoundDone(Bundle bundle) {
		ToneLearnFragment playFragment = (ToneLearnFragment) pagerAdapter
				.instantiateItem(viewPager, bundle.getInt(keyPosition));
		if (playFragment != null && playFragment.getHornLayout() != null)
			playFragment.stopExmAnim();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.tone_poplist:
			// The progress indicator is shown and dismissed on the same pass, around a possible
			// pager rebuild.
			AppUtils.showProgress(this);
			PseudonymInfo pseudonymInfo = pseudonyms.get(position);
			// Choosing the script already shown skips the rebuild and only closes the popup.
			if (!popClickView.getText().equals(pseudonymInfo.getText())) {
				popClickView.setText(pseudonymInfo.getText());
				// List order maps to toneType: the first entry becomes 1 and the second 2,
				// matching the branches in updateTitle.
				toneType = position + 1;
				rebuildPager();
			}
			popupWindow.dismiss();
			AppUtils.dismissProgress();
			break;
		default:
			break;
		}

	}

	private void rebuildPager() {
		// The current position is read before the adapter is replaced, so the new pager reopens on
		// the same entry with fragments made for the new toneType.
		int pos = viewPager.getCurrentItem();
		pagerAdapter = new ToneInfoPagerAdapter(getSupportFragmentManager(),
				toneInfos, toneType);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(pos);
		pagerAdapter.notifyDataSetChanged();
		updateNavButtons(pos);
		updateTitle(pos);
	}
}
