/*
 * Serves an array of drawable resource ids as image rows, one per position, reusing the rows the
 * list hands back.
 */
package app.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.DORLAVIO.biaori.R;

/**
 * The shelf's covers, one image a position.
 */
public class CoverFlowAdapter extends BaseAdapter<Integer> {

	private final int[] covers;

	public CoverFlowAdapter(Context context, int[] covers) {
		super(context);
		this.covers = covers;
	}

	@Override
	public int getCount() {
		return covers.length;
	}

	@Override
	public Integer getItem(int position) {
		return covers[position];
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
		return inflater.inflate(R.layout.main_coverflow_item, parent, false);
	}

	/**
	 * The cast requires main_coverflow_item's root view to be an ImageView; a row built from any
	 * other root fails here.
	 */
	@Override
	public void bindView(Integer cover, int position, View view) {
		((ImageView) view).setImageResource(cover);
	}
}
