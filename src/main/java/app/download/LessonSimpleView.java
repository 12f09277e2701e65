/*
 * Lays out lesson items in horizontal rows from top to bottom and stores each item's start and end
 * position on its MidLessonObject. Word type "1" is drawn with superscript tags, "2" as wrapped
 * text, and other items as tag rows, where group id 0 starts a new line. The view height is fixed
 * at 100 line heights, set on the first measure.
 */
package app.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.DORLAVIO.biaori.mid.bean.ItemTagObject;
import com.DORLAVIO.biaori.mid.bean.MidLessonObject;

import java.util.ArrayList;

public class LessonSimpleView extends TagTextLayout {
	private LessonAdapter adapter;
	public LessonSimpleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LessonSimpleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LessonSimpleView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(adapter == null||!adapter.isLoaded()){
			return;
		}
		super.onDraw(canvas);
		
		resetOffset();
		compact = true;
		spacingFactor = 1.5f;
		// The first baseline sits 1.5 line heights down; start positions are stored half a line
		// above the baseline and end positions half a line below it.
		baseY = getLineHeight() * 3 / 2;
		drawItems(canvas);
	}

	private void resetOffset() {
		indentX = 0;
	}
	
	private void drawItems(Canvas canvas){
		row = 0;
		cursorX = 0;
		ArrayList<ItemTagObject> items;
		MidLessonObject lessonItem;
		for (int i = 0; i < adapter.getItems().size(); i++) {
			lessonItem = adapter.getItems().get(i);
			items = lessonItem.getItem();
			adapter.getItems().get(i).setStartX(cursorX);
			adapter.getItems().get(i).setStartY(baseY - getLineHeight()/2);
			if("1".equals(lessonItem.getWordtype())){
				drawSuperscriptTags(canvas, items);
				newLineWithSpacing(canvas, "");
				continue;
			}else if("2".equals(lessonItem.getWordtype())){
				drawWrappedText(canvas, items);
				newLineWithSpacing(canvas, "");
				continue;
			}
			boolean isSelected = (i == adapter.getCurrentIndex())?true:false;
				if (items != null && !items.isEmpty()) {
						layoutTagRow(canvas, items, isSelected);
						adapter.getItems().get(i).setEndX(cursorX);
						adapter.getItems().get(i).setEndY(baseY + getLineHeight()/2);
						if(lessonItem.getGroupid() == 0 ){
							newLineWithSpacing(canvas, "1");
						}
				} else if (!lessonItem.getParagraph().isEmpty()) {
					newLineWithSpacing(canvas, "1");
				} else if (!lessonItem.getLinetype().isEmpty()) {
					newLineWithSpacing(canvas, lessonItem.getLinetype());
				}
		}
	}
	
	/**
	 * Ascent is negative, so bottom minus ascent is the full glyph height, rounded up.
	 */
	private int measureTextHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.bottom - fm.ascent);
	}
	
	public void initPaints() {
		textPaint.setTextSize(textSize);
		if (getLineHeight() == 0) {
			if(compact)
				setLineHeight(measureTextHeight(textSize));
			else
				setLineHeight((int) ((double) measureTextHeight(textSize) * 1.2));
		}
		// The height is 100 lines whatever the content; onMeasure runs this only while textHeight
		// is still 0.
		textHeight =  getLineHeight() * 100;
		measure(textWidth, textHeight);
		layout(getLeft(), getTop(), getLeft(), getBottom()+ textHeight);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textWidth = measureSize(widthMeasureSpec);
		// Paints are set up only on the first measure, while textHeight is still 0.
		if (textHeight == 0) {
			initPaints();
		}
		setMeasuredDimension(textWidth, textHeight);
	}

	private int measureSize(int measureSpec) {
		return MeasureSpec.getSize(measureSpec);
	}
	
	public void setAdapter(LessonAdapter adapter){
		this.adapter = adapter;
	}
}
