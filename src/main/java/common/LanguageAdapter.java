/*
 * Backs the language popup with the caller's list, one inflated row per entry showing the entry's
 * text.
 */
package common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.LanguageInfo;

import java.util.List;

import app.download.BaseAdapter;

/**
 * The rows of a lesson screen's language popup.
 */
public class LanguageAdapter extends BaseAdapter<LanguageInfo> {

	/**
	 * Held by reference, so the caller's later changes to the list change the rows once the list
	 * is redrawn.
	 */
	private final List<LanguageInfo> languages;

	public LanguageAdapter(Context context, List<LanguageInfo> languages) {
		super(context);
		this.languages = languages;
	}

	@Override
	public int getCount() {
		return languages.size();
	}

	@Override
	public LanguageInfo getItem(int position) {
		return languages.get(position);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
		// Passing false for attachToRoot leaves it to the list to attach the row; the parent is
		// passed only so the layout params are resolved.
		return inflater.inflate(R.layout.language_popwindow_item, parent, false);
	}

	@Override
	public void bindView(LanguageInfo item, int position, View view) {
		((TextView) view.findViewById(R.id.language_pop_itemtext)).setText(item.getText());
	}
}
