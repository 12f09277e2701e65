/*
 * Lays the tab views from a NavigationAdapter into one horizontal LinearLayout. setAdapter
 * registers an observer, so every data change rebuilds the whole row through fill. Each tab's
 * click reports its position to the listener, if one is set.
 */
package app.download;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of tabs that scrolls sideways; it shows its adapter's items and reports the tapped one.
 */
public class NavigationScrollView extends HorizontalScrollView {

	public interface OnNavigationItemClickListener {
		void onNavigationSelected(int position);
	}

	private final LinearLayout container;
	private NavigationAdapter adapter;
	private OnNavigationItemClickListener listener;

	public NavigationScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		addView(container);
	}

	public void setOnNavigationItemClickListener(OnNavigationItemClickListener listener) {
		this.listener = listener;
	}

	public void setAdapter(NavigationAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fill();
			}
		});
		fill();
	}

	private void fill() {
		// The row is rebuilt from scratch with no view reuse, so any change, such as a new
		// selection, recreates every tab.
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A final copy of i is needed because the click listener captures it as the tab's own
			// position.
			final int position = i;
			View item = adapter.getView(i, null, container);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onNavigationSelected(position);
					}
				}
			});
			container.addView(item);
		}
	}
}
