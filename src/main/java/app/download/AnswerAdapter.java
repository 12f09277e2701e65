/*
 * Shows answer strings as numbered text rows, and reports two things to an AnswerListener: taps,
 * and whether any answers exist. setAnswers swaps the list, redraws, then sends that yes or no;
 * each binding applies the current sp text size and ties the tap to the row's position.
 */
package app.download;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;

import java.util.List;

/**
 * The answers of an exercise item in the answer drawer, one numbered row each, in the reading
 * text size; setting them tells the listener whether there are any.
 */
public class AnswerAdapter extends BaseAdapter<String> {

	public interface AnswerListener {
		void onAnswerSelected(int position);

		/** Whether there are answers to show: the drawer's button shows only then. */
		void onVisibilityChanged(boolean visible);
	}

	private final Context context;
	private List<String> answers;
	private AnswerListener listener;
	/**
	 * Read at each binding, so a new size shows only on rows bound after setTextSize.
	 */
	private int textSize;

	public AnswerAdapter(Context context, List<String> answers) {
		super(context);
		this.context = context;
		this.answers = answers;
		this.textSize = FontSizeHelper.getSize(context);
	}

	public void setAnswers(List<String> answers) {
		this.answers = answers;
		notifyDataSetChanged();
		if (listener != null) {
			// Null and empty lists both report false.
			listener.onVisibilityChanged(answers != null && !answers.isEmpty());
		}
	}

	public void setListener(AnswerListener listener) {
		this.listener = listener;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public int getCount() {
		return answers == null ? 0 : answers.size();
	}

	@Override
	public String getItem(int position) {
		return answers.get(position);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
		TextView row = new TextView(context);
		// 8 dp rounded to pixels: at density 2, 8*2+0.5 gives 16 px.
		int pad = AppUtils.dip2px(context, 8);
		row.setPadding(pad, pad, pad, pad);
		row.setTextColor(context.getResources().getColor(R.color.gray));
		return row;
	}

	@Override
	public void bindView(String answer, final int position, View view) {
		TextView row = (TextView) view;
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// Numbering starts at 1: position 0 holding "yes" reads "(1) yes".
		row.setText("(" + (position + 1) + ") " + answer);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so a listener set after binding still hears
				// the tap.
				if (listener != null) {
					listener.onAnswerSelected(position);
				}
			}
		});
	}
}
