/*
 * Wraps a fixed list of navigation entries for the kana chart's header. setShowCount limits how
 * many rows getCount reports, and setSelectedPosition marks one row; both call
 * notifyDataSetChanged so observers such as NavigationScrollView rebuild. The selected row gets
 * white text and a visible underline, and the others get the section-header color with the line
 * hidden.
 */
package app.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.NavigationInfo;

import java.util.List;

/**
 * The tabs of the kana chart's header: the selected one is underlined; setShowCount shows only the
 * first ones.
 */
public class NavigationAdapter extends BaseAdapter<NavigationInfo> {

	private final Context context;
	private final List<NavigationInfo> navigations;
	private int showCount;
	private int selectedPosition = 0;

	public NavigationAdapter(Context context, List<NavigationInfo> navigations) {
		super(context);
		this.context = context;
		this.navigations = navigations;
		// The adapter starts by showing every entry. A later count above the list's size would
		// make getItem throw for the extra positions, so callers keep the count within range.
		this.showCount = navigations.size();
	}

	public void setShowCount(int count) {
		showCount = count;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount() {
		return showCount;
	}

	@Override
	public NavigationInfo getItem(int position) {
		return navigations.get(position);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
		return inflater.inflate(R.layout.fiftytone_navigation_item, parent, false);
	}

	@Override
	public void bindView(NavigationInfo item, int position, View view) {
		TextView title = (TextView) view.findViewById(R.id.navigation_title);
		boolean selected = position == selectedPosition;
		title.setText(item.getTitle());
		title.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.menu_section_header));
		// INVISIBLE, not GONE, keeps the line's space, so tabs keep their height when the
		// selection moves.
		view.findViewById(R.id.navigation_line).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}
}
