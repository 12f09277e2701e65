/*
 * Shows a two-page image guide and ends it when the user drags left on the last page or onClick
 * fires. finishGuide records in the login_setting preferences that the guide has been seen, then
 * opens IndexActivity and closes this screen. touchStartX doubles as a guard: once it is -1, later
 * finishGuide calls return early.
 */
package com.DORLAVIO.biaori.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.view.ViewPager;
import app.download.ViewPagerAdapter;

/**
 * 第一次进入登陆的引导
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	
	private List<View> pageViews;
	private ViewPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * X of the last ACTION_DOWN, or -1 once the guide has finished.
	 */
	private int touchStartX=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
	}

	private void initView(){
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		viewPager.setOnTouchListener(this);
		pagerAdapter = new ViewPagerAdapter(createPages());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
	}
	
	private List<View> createPages(){
		pageViews = new ArrayList<View>();
		
		// Both pages show the same drawable.
		int[] resIds=new int[]{R.drawable.bg_default,R.drawable.bg_default};
		ImageView iv ;
		for (int resId:resIds) {
			iv=new ImageView(this);
			iv.setImageDrawable(getResources().getDrawable(resId));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			pageViews.add(iv);
		}
		return pageViews;
	}
	
	@Override
	public void onClick(View v) {
		finishGuide();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A leftward drag of more than 100 px on the last page ends the guide. For example, a
			// touch down at 400 and a move to 250 gives 150.
			float x = touchStartX - event.getX();
			if (x > 100) {
				if (viewPager.getCurrentItem() == pageViews.size() - 1) {
					finishGuide();
				}
			}
			break;
		}
		// Returns false so the ViewPager still gets the touch and pages as usual.
		return false;
	}
	
	private synchronized void finishGuide(){
		// The -1 sentinel stops the repeated ACTION_MOVE events that follow the first finishing
		// drag from starting IndexActivity again.
		if (touchStartX == -1){
			return;
		}
		touchStartX = -1;
		markNotFirst();
		startActivity(new Intent(GuideActivity.this,
				IndexActivity.class));
		finish();
	}
	
	private void markNotFirst() {
		SharedPreferences.Editor e = getSharedPreferences("login_setting", Activity.MODE_PRIVATE)
				.edit();
		e.putBoolean("isFirst", false);
		// commit writes synchronously, so isFirst is saved before the screen closes.
		e.commit();
	}
}
