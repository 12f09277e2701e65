/*
 * Hosts a registration screen built from activity_register, holding four page layouts with
 * matching title strings. Subclasses inflate a page with getContentView, put it into the page
 * container with setViewPage, and mark progress with setDotView. findView must run after
 * setContentView so both containers exist.
 */
package com.DORLAVIO.biaori.activitybase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.DORLAVIO.biaori.R;

import app.download.AppUtils;

public class RegisterBaseActivity extends BaseActivity {

	private RelativeLayout viewPage;
	private LinearLayout dotLayout;
	public int[] views = new int[] { R.layout.register_page1, R.layout.register_page2,
											 R.layout.register_page3, R.layout.register_page4};
	public int[] viewTitle = new int[] { R.string.pager1_title, R.string.pager2_title,
			 R.string.pager3_title, R.string.pager4_title};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findView();
	}

	private void findView() {
		viewPage = (RelativeLayout) findViewById(R.id.register_views);
		dotLayout = (LinearLayout) findViewById(R.id.register_dot);
	}

	/**
	 * 初始化小点点；
	  */
	private void initDot() {
		ImageView dot = new ImageView(this);
		dot.setBackgroundResource(R.drawable.guide_dot);
		// Each dot is a 30 by 2 dip bar, wrapped in its own padded LinearLayout so setDotView can
		// reach the bar as child 0 of each wrapper.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(AppUtils.dip2px(this, 30), AppUtils.dip2px(this, 2));
		dot.setLayoutParams(params);
		dot.setPadding(5, 0, 5, 0);
		LinearLayout parent = new LinearLayout(this);
		parent.setPadding(5, 0, 5, 0);
		parent.addView(dot);
		dotLayout.addView(parent);
	}

	public View getContentView(int position) {
		// An index at or past the page count yields null rather than a view.
		if (position < views.length) {
			return LayoutInflater.from(this).inflate(views[position], null);
		} else {
			return null;
		}
	}

	public void setDotView(int position) {
		dotLayout.setVisibility(View.VISIBLE);
		// Each call appends one dot per page, and dots up to and including position get the
		// focused drawable, so position 1 with four pages focuses the first two.
		for (int i = 0; i < views.length; i++) {
			initDot();
			if (i <= position) {
				ViewGroup parent = (ViewGroup) dotLayout.getChildAt(i);
				View tab = parent.getChildAt(0);
				tab.setBackgroundResource(R.drawable.guide_dot_focused);
			}
		}
	}

	public void setViewPage(View view) {
		viewPage.addView(view);
	}
}
