/*
 * Backs a drop-down list of script choices, drawing each choice's text into an inflated row and
 * letting the caller cap how many rows appear.
 */
package app.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.PseudonymInfo;

import java.util.List;

/**
 * The script choices of the kana screens' drop-down list; setShowCount shows only the first ones.
 */
public class PseudonymAdapter extends BaseAdapter<PseudonymInfo> {

	private final List<PseudonymInfo> pseudonyms;
	private int showCount;

	public PseudonymAdapter(Context context, List<PseudonymInfo> pseudonyms) {
		super(context);
		this.pseudonyms = pseudonyms;
		// Starts by showing every choice.
		this.showCount = pseudonyms.size();
	}

	public void setShowCount(int count) {
		// The list keeps all its items; getCount reports this count, so items past it stay unshown
		// until the count is raised again.
		showCount = count;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return showCount;
	}

	@Override
	public PseudonymInfo getItem(int position) {
		return pseudonyms.get(position);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
		// Inflated without attaching; the list adds the row itself.
		return inflater.inflate(R.layout.fiftytone_popwindow_item, parent, false);
	}

	@Override
	public void bindView(PseudonymInfo item, int position, View view) {
		((TextView) view.findViewById(R.id.tone_pop_itemtext)).setText(item.getText());
	}
}
