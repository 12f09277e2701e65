/*
 * Binds a list of tones to chart cells, picking each cell's kana by the chosen script and sizing
 * both texts from dimension resources chosen by the column count.
 */
package app.download;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.bean.ToneInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a kana chart page: each tone's kana in the chosen script (1 hiragana,
 * 2 katakana, 3 both) over its romaji. A row with no kana shows as a blank cell.
 */
public class ToneGridAdapter extends BaseAdapter<ToneInfo> {

	private final Context context;
	private final ArrayList<ToneInfo> tones;
	private int toneType = 1;
	private int scriptSize = R.dimen.tone_5_1_size;
	private int soundSize = R.dimen.tone_5_2_size;

	public ToneGridAdapter(Context context, List<ToneInfo> tones) {
		super(context);
		this.context = context;
		// Copied, so later changes to the caller's list don't reach the grid; getTones hands out
		// this copy.
		this.tones = new ArrayList<ToneInfo>(tones);
	}

	/** Sizes the texts for a page of the given number of columns (5 or 3). */
	public void setColumns(int columns) {
		// Any count above 3 takes the five-column sizes, so 4 does too; 3 or fewer take the
		// three-column ones.
		scriptSize = columns > 3 ? R.dimen.tone_5_1_size : R.dimen.tone_3_1_size;
		soundSize = columns > 3 ? R.dimen.tone_5_2_size : R.dimen.tone_3_2_size;
		notifyDataSetChanged();
	}

	public void setPseudonymType(int type) {
		toneType = type;
		notifyDataSetChanged();
	}

	public int getToneType() {
		return toneType;
	}

	public ToneInfo getTone(int position) {
		return tones.get(position);
	}

	public ArrayList<ToneInfo> getTones() {
		return tones;
	}

	@Override
	public int getCount() {
		return tones.size();
	}

	@Override
	public ToneInfo getItem(int position) {
		return tones.get(position);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
		return inflater.inflate(R.layout.fiftytone_gridview_item, parent, false);
	}

	@Override
	public void bindView(ToneInfo tone, int position, View view) {
		TextView script = (TextView) view.findViewById(R.id.tone_script);
		TextView sound = (TextView) view.findViewById(R.id.tone_sound);
		String text;
		if (toneType == 1) {
			text = tone.getPingWord();
		} else if (toneType == 2) {
			text = tone.getPianWord();
		} else {
			// Any type other than 1 or 2 shows both scripts.
			text = tone.getPingWord() + " " + tone.getPianWord();
		}
		// Trimming drops the joining space when one script is empty, and leaves an empty cell when
		// both are.
		script.setText(text.trim());
		// getDimension gives pixels, so the size is set in px units; the resources are read at
		// bind time so setColumns takes effect on the next rebind.
		script.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(scriptSize));
		sound.setText(tone.getRamon());
		sound.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(soundSize));
	}
}
