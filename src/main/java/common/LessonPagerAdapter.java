/*
 * Gives the lesson pager its pages by position from a list the screen built. FragmentPagerAdapter
 * keeps each fragment in the manager once it has been created.
 */
package common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import app.download.BaseFragment;

/**
 * The pages of a lesson screen, in tab order.
 */
public class LessonPagerAdapter extends FragmentPagerAdapter {

	private final ArrayList<BaseFragment> fragments;

	public LessonPagerAdapter(FragmentManager manager, ArrayList<BaseFragment> fragments) {
		super(manager);
		// The list is kept by reference, so later changes need notifyDataSetChanged.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
