/*
 * Lays out one exercise item in a pass that serves both steps: drawItem with a null canvas counts
 * rows for onMeasure, and with a canvas paints the same layout. The headset square set in that
 * pass is what taps are tested against.
 */
package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.mid.bean.MidExesDataObject;
import com.DORLAVIO.biaori.mid.bean.MidExesObject;

import java.util.ArrayList;

/**
 * One exercise item of a middle lesson: its number, a headset when it has audio, its title and
 * its questions. A tap on the headset sends the handler 0 (play) or 1 (stop); a tap on a picture
 * opens it in image details.
 */
public class QuestionView extends TagTextLayout {
	private ItemAdapter adapter;
	private boolean playing = false;
	private final Rect headsetRect = new Rect();

	public QuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ItemAdapter adapter) {
		this.adapter = adapter;
		reload();
	}

	/** Shows the headset as stopped. */
	public void reset() {
		playing = false;
		invalidate();
	}

	/** Measures the item again after it changed. */
	public void reload() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textWidth = MeasureSpec.getSize(widthMeasureSpec);
		textPaint.setTextSize(textSize);
		// Line height is set once, 1.2 times the font's ascent-to-bottom span rounded up: 30 px
		// gives 36.
		if (getLineHeight() == 0) {
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			setLineHeight((int) Math.ceil((fm.bottom - fm.ascent) * 1.2));
		}
		drawItem(null);
		// Two lines are added to the counted rows: 3 rows of 36 px give 180.
		textHeight = (int) (getLineHeight() * (row + 2));
		setMeasuredDimension(textWidth, textHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawItem(canvas);
	}

	/** With a null canvas only measures, counting the rows. */
	private void drawItem(Canvas canvas) {
		// Each pass resets regions, the headset square and the cursor, so measuring and drawing
		// reach the same rows.
		regions = new ArrayList<Region>();
		headsetRect.setEmpty();
		cursorX = 0;
		row = 0;
		// With no item, or a width no wider than one character, nothing is laid out and row stays
		// 0.
		if (adapter == null || adapter.getItem() == null || textWidth <= textSize) {
			return;
		}
		MidExesObject item = adapter.getItem();
		compact = adapter.isSuperscript();
		spacingFactor = compact ? 1.5f : 1.0f;
		baseY = (int) (getLineHeight() * spacingFactor);
		if (!TextUtils.isEmpty(item.getNumber())) {
			String number = item.getNumber() + " ";
			if (canvas != null) {
				canvas.drawText(number, cursorX, baseY, textPaint);
			}
			cursorX += (int) textPaint.measureText(number);
		}
		if (!TextUtils.isEmpty(item.getMp3url())) {
			// A textSize square sitting on the baseline; the cursor then moves 1.5 textSizes, 60
			// px for 40.
			headsetRect.set(cursorX, baseY - textSize, cursorX + textSize, baseY);
			Bitmap icon = BitmapLoader.loadResource(playing ? R.drawable.learn_headset_gray : R.drawable.learn_headset);
			if (canvas != null && icon != null) {
				canvas.drawBitmap(icon, null, headsetRect, null);
			}
			cursorX += textSize * 3 / 2;
		}
		layoutTagRow(canvas, item.getTitle(), false);
		if (item.getData() != null) {
			for (MidExesDataObject data : item.getData()) {
				newLineWithSpacing(canvas, "1");
				layoutTagRow(canvas, data.getQuestion(), false);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Without audio the square is empty, so every tap goes to handleClick.
			if (headsetRect.contains(x, y)) {
				// Flipped before sending, so a first tap sends 0 and the next 1.
				playing = !playing;
				if (handler != null) {
					handler.sendEmptyMessage(playing ? 0 : 1);
				}
				invalidate();
			} else {
				handleClick(x, y);
			}
			performClick();
		}
		// Returning true keeps the gesture here so ACTION_UP arrives.
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
