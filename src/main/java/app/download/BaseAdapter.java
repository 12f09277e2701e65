package app.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list adapter that makes a row with newView when there is none to reuse, then binds its item
 * with bindView.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

	private final LayoutInflater inflater;

	public BaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Called only when no row is offered for reuse.
	 */
	public abstract View newView(LayoutInflater inflater, int position, ViewGroup parent);

	/**
	 * The view may have shown another item before, so every field that varies must be set here.
	 */
	public abstract void bindView(T item, int position, View view);

	@Override
	public abstract T getItem(int position);

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row skips newView and goes straight to bindView.
		View view = convertView != null ? convertView : newView(inflater, position, parent);
		bindView(getItem(position), position, view);
		return view;
	}
}
