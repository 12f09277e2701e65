/*
 * Serves a fixed list of views as pager pages, each view acting as its own page key, with a cap on
 * how many are offered.
 */
package app.download;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages made of plain views; setPageCount shows only the first pages.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final List<View> views;
	private int pageCount;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
		this.pageCount = views.size();
	}

	public void setPageCount(int count) {
		// Capped at the list size: asking for 10 pages with 4 views gives 4.
		pageCount = Math.min(count, views.size());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		int index = views.indexOf(object);
		// Views past the cap report POSITION_NONE, so the pager removes their pages after the
		// count shrinks.
		return index >= 0 && index < pageCount ? index : POSITION_NONE;
	}
}
