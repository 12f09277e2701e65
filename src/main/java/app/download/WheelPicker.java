package app.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the item in the middle row is the chosen one. offset blank rows pad the
 * list above and below so that the first and last items can reach the middle; a selection counts
 * rows of that padded list, so with offset 1 selection 1 is the first item.
 */
public class WheelPicker extends ScrollView {

	private final LinearLayout column;
	private final int itemHeight;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int selection = 1;

	public WheelPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		itemHeight = AppUtils.dip2px(context, 36);
		column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		addView(column);
	}

	/**
	 * Takes effect at the next setItems, which rebuilds the padding rows.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setSeletion(int selection) {
		this.selection = selection;
		// Before any items exist, the value is only kept, and it is clamped later by setItems.
		if (!items.isEmpty()) {
			showSelection();
		}
	}

	public int getSeletion() {
		return selection;
	}

	public void setItems(List<String> items) {
		this.items = items;
		column.removeAllViews();
		// There are items.size() + 2*offset rows. With 3 items and offset 1 that is 5 rows, with
		// items at 1..3.
		for (int i = 0; i < items.size() + 2 * offset; i++) {
			boolean blank = i < offset || i >= offset + items.size();
			TextView row = new TextView(getContext());
			row.setGravity(Gravity.CENTER);
			row.setText(blank ? "" : items.get(i - offset));
			column.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		showSelection();
	}

	private void showSelection() {
		// Clamped to the item rows. With offset 1 and 3 items, selection stays within 1..3.
		selection = Math.max(offset, Math.min(selection, offset + items.size() - 1));
		for (int i = 0; i < column.getChildCount(); i++) {
			((TextView) column.getChildAt(i)).setTextColor(getResources().getColor(
					i == selection ? R.color.tone_onfocus : R.color.gray));
		}
		post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after layout. Scrolling (selection - offset) rows puts that
				// row in the middle.
				scrollTo(0, (selection - offset) * itemHeight);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is exactly 2*offset+1 rows, so one row sits in the middle. Offset 1 gives 3 rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (2 * offset + 1), MeasureSpec.EXACTLY));
	}

	/** The wheel stops where the finger leaves it, on the nearest item. */
	@Override
	public void fling(int velocityY) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && !items.isEmpty()) {
			// Nearest row to the scroll position. With 72 px rows, scrollY 100 rounds 1.39 to 1,
			// giving offset + 1.
			selection = offset + Math.round(getScrollY() / (float) itemHeight);
			showSelection();
		}
		return handled;
	}
}
