/*
 * Turns exercise items into a list of their non-empty answers, shown as numbered text rows, and
 * tells an AnswerSelectListener whether any are left. setData rebuilds the list, reports, then
 * redraws; positions count only the kept answers, so they may differ from the items' own indices.
 */
package app.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.LineExesDataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of the current exercise question, one row each, shown in the answer drawer; it
 * tells its listener whether there are any, so that the drawer's button shows only then.
 */
public class AnswerListAdapter extends BaseAdapter<String> {

	public interface AnswerSelectListener {
		void setSlideButtonVisible(boolean visible);
	}

	private final Context context;
	private final List<String> answers = new ArrayList<String>();
	private AnswerSelectListener listener;
	private int textSize = 15;

	public AnswerListAdapter(Context context, List<LineExesDataObject> data) {
		super(context);
		this.context = context;
		// No listener is set yet, so this first report reaches no one; the next setData is the
		// first one a listener hears.
		setData(data);
	}

	public void setAnswerSelectListener(AnswerSelectListener listener) {
		this.listener = listener;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setData(List<LineExesDataObject> data) {
		answers.clear();
		if (data != null) {
			for (LineExesDataObject item : data) {
				// Null or empty answers are dropped: items answering "a", "" and "b" give two
				// rows.
				if (item.getAnswer() != null && item.getAnswer().length() > 0) {
					answers.add(item.getAnswer());
				}
			}
		}
		if (listener != null) {
			listener.setSlideButtonVisible(!answers.isEmpty());
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public String getItem(int position) {
		return answers.get(position);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
		TextView view = new TextView(context);
		view.setPadding(12, 8, 12, 8);
		view.setTextColor(context.getResources().getColor(R.color.gray));
		return view;
	}

	@Override
	public void bindView(String item, int position, View view) {
		TextView text = (TextView) view;
		// The one-argument form is in sp, 15 unless setTextSize changed it.
		text.setTextSize(textSize);
		// Position 1 holding "b" reads "2. b".
		text.setText((position + 1) + ". " + item);
	}
}
