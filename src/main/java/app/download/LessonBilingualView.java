/*
 * Draws a lesson's items in columns each getLineWidth() wide, starting at the right edge and
 * moving left. The adapter's mode selects the main text (1), the translation (2) or both
 * interleaved (3). While drawing, each item's start and end coordinates are stored on its
 * MidLessonObject, and onTouchEvent hit-tests those same stored coordinates to select an item and
 * send handler a what=2 message with its index. initPaints runs the same layout with a null canvas
 * to count the columns in row and derive the view's width from them.
 */
package app.download;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.DORLAVIO.biaori.mid.bean.ItemTagObject;
import com.DORLAVIO.biaori.mid.bean.MidLessonObject;

import java.util.ArrayList;

public class LessonBilingualView extends TagTextRenderer {

	public LessonBilingualView(Context context) {
		super(context);
	}

	public LessonBilingualView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LessonBilingualView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private LessonAdapter adapter;
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until an adapter is set and reports ready.
		if(adapter == null||!adapter.isReady()){
			return;
		}
		
		super.onDraw(canvas);
		// pendingTags starts empty on every frame, so tag regions from earlier frames do not pile
		// up.
		resetRects();
		
		drawByStyle(canvas);
	}

	private void resetRects() {
		pendingTags = new ArrayList<>();
	}
	
	/**
	 * spacingFactor also sets the column pitch used by the hit tests: breakWidth is getLineWidth()
	 * times spacingFactor, so mode 3 alternate (3.0) puts an item's successive columns three line
	 * widths apart. Any other mode draws nothing and leaves compact and spacingFactor as they
	 * were.
	 */
	private void drawByStyle(Canvas canvas) {
		mode = adapter.getMode();
		switch(adapter.getMode()){
		case 1:
			if (adapter.isAlternate()) {
				compact = true;
				spacingFactor = 2.0f;
			} else {
				compact = false;
				spacingFactor = 1.0f;
			}
			drawHighlightLines(canvas);
			break;
		case 2:
			compact = false;
			spacingFactor = 1.0f;
			drawTranslatedLines(canvas);
			break;
		case 3:
			if (adapter.isAlternate()) {
				compact = true;
				spacingFactor = 3.0f;
			} else {
				compact = false;
				spacingFactor = 2.0f;
			}
			drawSplitLines(canvas);
			break;
		}
	}

	/**
	 * Records the translation coordinates: the start is the right edge of the current column
	 * (cursorX plus the line width) and the top of the line (baseY minus textSize). Word types "1"
	 * and "2" are drawn as headings or plain text, and no end position is stored for them.
	 */
	private void drawTranslatedLines(Canvas canvas) {
		row = 0;
		cursorX = measuredWidth - getLineWidth();
		baseY = textSize;
		ArrayList<ItemTagObject> items;
		MidLessonObject lessonItem;
		String transText;
		for (int i = 0; i < adapter.getObjects().size(); i++) {
			lessonItem = adapter.getObjects().get(i);
			items = lessonItem.getItem();
			transText = lessonItem.getTrans();
			adapter.getObjects().get(i).setTransStartX(cursorX + getLineWidth());
			adapter.getObjects().get(i).setTransStartY(baseY - textSize);
			if("1".equals(lessonItem.getWordtype())){
				drawHeadChars(canvas, items);
				advanceLine(canvas, "");
				continue;
			}else if("2".equals(lessonItem.getWordtype())){
				drawPlainChars(canvas, items);
				advanceLine(canvas, "");
				continue;
			}
			boolean isSelected = (i == adapter.getCurrentIndex())?true:false;
				if (items != null && !items.isEmpty()) {
					drawTranslatedItems(canvas, items, transText, isSelected);
					adapter.getObjects().get(i).setTransEndX(cursorX);
					adapter.getObjects().get(i).setTransEndY(baseY - textSize);
						// Group id 0 ends the column after the item; other group ids let the next
						// item continue in the same column.
						if(lessonItem.getGroupid() == 0 ){
							advanceLine(canvas, "1");
						}
				} else if (!lessonItem.getParagraph().isEmpty()) {
					advanceLine(canvas, "1");
				} else if (!lessonItem.getLinetype().isEmpty()) {
					advanceLine(canvas, lessonItem.getLinetype());
				}
		}
		// Counts the final, partly filled column so that initPaints' width covers it.
		row++;
	}

	/**
	 * Same traversal as drawTranslatedLines, but it stores the main-text coordinates and draws
	 * headings with superscripts when compact.
	 */
	private void drawHighlightLines(Canvas canvas) {
		row = 0;
		cursorX = measuredWidth - getLineWidth();
		baseY = textSize;
		ArrayList<ItemTagObject> items;
		MidLessonObject lessonItem;
		for (int i = 0; i < adapter.getObjects().size(); i++) {
			lessonItem = adapter.getObjects().get(i);
			items = lessonItem.getItem();
			adapter.getObjects().get(i).setStartX(cursorX + getLineWidth());
			adapter.getObjects().get(i).setStartY(baseY - textSize);
			if("1".equals(lessonItem.getWordtype())){
				if(compact)
					drawHeadWithSuperscript(canvas, items);
				else
					drawHeadChars(canvas, items);
				advanceLine(canvas, "");
				continue;
			}else if("2".equals(lessonItem.getWordtype())){
				drawPlainChars(canvas, items);
				advanceLine(canvas, "");
				continue;
			}
			boolean isSelected = (i == adapter.getCurrentIndex())?true:false;
				if (items != null && !items.isEmpty()) {
					drawItems(canvas, items, isSelected);
					adapter.getObjects().get(i).setEndX(cursorX);
					adapter.getObjects().get(i).setEndY(baseY - textSize);
					if(lessonItem.getGroupid() == 0 ){
						advanceLine(canvas, "1");
					}
				} else if (!lessonItem.getParagraph().isEmpty()) {
					advanceLine(canvas, "1");
				} else if (!lessonItem.getLinetype().isEmpty()) {
					advanceLine(canvas, lessonItem.getLinetype());
				}
			}
		row++;
	}

	private void drawSplitLines(Canvas canvas) {
		row = 0;
		cursorX = measuredWidth - getLineWidth();
		baseY = textSize;
		// endRow and endCol track where the last translation stopped, so the next translation can
		// resume there.
		endRow = cursorX - getLineWidth();
		endCol = baseY;
		ArrayList<ItemTagObject> items;
		MidLessonObject lessonItem;
		String valueText;
		for (int i = 0; i < adapter.getObjects().size(); i++) {
			lessonItem = adapter.getObjects().get(i);
			items = lessonItem.getItem();
			valueText = lessonItem.getTrans();
			adapter.getObjects().get(i).setStartX(cursorX + getLineWidth());
			adapter.getObjects().get(i).setStartY(baseY - textSize);
			if("1".equals(lessonItem.getWordtype())){
				if(compact)
					drawHeadWithSuperscript(canvas, items);
				else
					drawHeadChars(canvas, items);
				advanceLine(canvas, "");
				continue;
			}else if("2".equals(lessonItem.getWordtype())){
				drawPlainChars(canvas, items);
				advanceLine(canvas, "");
				continue;
			}
			boolean isSelected = (i == adapter.getCurrentIndex())?true:false;
				if (items != null && !items.isEmpty()) {
					// The translation starts in the column just left of where this item's main
					// text began.
					int oldX = cursorX - getLineWidth();
					int oldY = baseY;
					drawItems(canvas, items, isSelected);
					adapter.getObjects().get(i).setEndX(cursorX);
					adapter.getObjects().get(i).setEndY(baseY - textSize);
					// The translation is only laid out with a real canvas, so the measuring pass
					// leaves the translation coordinates and endRow unchanged.
					if(canvas != null)
					{
						int wrappedX = oldX;
						int wrappedY = oldY;
						// If that spot is past the previous translation's end, the translation
						// continues from endRow and endCol instead.
						if(isAfterEnd(oldX, oldY))
						{
							wrappedX = endRow;
							wrappedY = endCol;
						}
						adapter.getObjects().get(i).setTransStartX(wrappedX + getLineWidth());
						adapter.getObjects().get(i).setTransStartY(wrappedY - textSize);
						drawWrappedText(canvas, wrappedX, wrappedY, items, valueText, isSelected);
						adapter.getObjects().get(i).setTransEndX(endRow);
						adapter.getObjects().get(i).setTransEndY(endCol - textSize);
					}
					if(lessonItem.getGroupid() == 0 ){
						advanceLine(canvas, "1");
					}
				} else if (!lessonItem.getParagraph().isEmpty()) {
					advanceLine(canvas, "1");
				} else if (!lessonItem.getLinetype().isEmpty()) {
					advanceLine(canvas, lessonItem.getLinetype());
				}
		}
		row++;
	}
	
	/**
	 * The default line width is 1.1 × textSize + 2, rounded up. The layout pass then leaves row as
	 * the column count, so for example 12 columns of 24 px give a width of 288.
	 */
	public void initPaints() {
		textPaint.setTextSize(textSize);
		if(getLineWidth() == 0 ){
			setLineWidth((int) Math.ceil(textSize * 1.1 + 2));
		}
		drawByStyle(null);
		measuredWidth = (int) ((row) * getLineWidth());
		measure(measuredWidth, measuredHeight);
		layout(getLeft(), getTop(), getLeft() + measuredWidth ,getBottom());
	}
	
	private int lastWidth = 0;
	private int lastHeight = 0;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredHeight = measureSize(heightMeasureSpec);
		// Layout is recomputed whenever the available height changes, because the number of
		// columns depends on it; nothing is laid out before an adapter is set.
		if (adapter != null && (measuredWidth == 0||lastHeight != measuredHeight)) {
			lastHeight = measuredHeight;
			initPaints();
		}
		setMeasuredDimension(measuredWidth, measuredHeight);
		// A change in the actual width is reported to handler as what=1.
		if(lastWidth != getWidth())
		{
			lastWidth = getWidth();
			if(handler!=null)
				handler.sendEmptyMessage(1);
		}
	}

	private int measureSize(int measureSpec) {
		return MeasureSpec.getSize(measureSpec);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eX = (int) event.getX();
		int eY = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			int hitItem = hitTestItem(eX, eY);
			if (hitItem >= 0
					&& !adapter.getObjects().get(hitItem).getStarttime()
							.isEmpty()) {
				adapter.selectItem(hitItem);
				if (handler != null) {
					 Message msg = new Message();
					 msg.what = 2;
					 msg.arg1 = hitItem;
					 handler.sendMessage(msg);
				}
			}
			handleClick(eX, eY);
			performClick();
		}
		return true;
	}
	
	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private int hitTestItem(int fingerX, int fingerY) {
		// Both tests run, and a main-text hit wins over a translation hit.
		int result = hitTestMainLine(fingerX, fingerY);
		int transResult = hitTestTranslation(fingerX, fingerY);
		if(result != -1){
			return result;
		}
		return transResult;
	}

	/**
	 * Scans items in order and skips any without an end position (endX 0). Because items run
	 * leftward, a touch right of an item's start returns -1 at once. For example, startX 300, endX
	 * 180, line width 24 and spacingFactor 2 give breakWidth 48 and a span of 120, so there are
	 * three columns: 276–300, 228–252 and 180–204. In the first column the touch must be at or
	 * below startY, and in the last at or above endY, except on a column's left edge.
	 */
	private int hitTestMainLine(int fingerX, int fingerY) {
		MidLessonObject lessonItem;
		for (int i = 0; i < adapter.getObjects().size(); i++) {
			lessonItem = adapter.getObjects().get(i);
			int startX = lessonItem.getStartX();
			int startY = lessonItem.getStartY();
			int endX = lessonItem.getEndX();
			int endY = lessonItem.getEndY();

			if (fingerX < endX || endX == 0) {
				continue;
			}
			if (fingerX > startX) {
				return -1;
			}
			int breakWidth = (int) (getLineWidth() * spacingFactor);
			int rowCount = (startX - endX) / breakWidth;
			if ((startX - endX) % breakWidth != 0) {
				rowCount++;
			}
			
			for (int c = 0; c < rowCount; c++) {
				int rowStart = startX - c * breakWidth;
				int rowEnd = rowStart - getLineWidth();
				 if ((fingerX <= rowStart)
						 && (fingerX >= rowEnd)
						 && (fingerY <= endY||
								 fingerX - getLineWidth() >= rowEnd || c != rowCount-1)
						 && ((fingerY >= startY)||
								 getLineWidth() + fingerX <= rowStart || c != 0)
					) {
					return i;
				}

			}

		}
		return -1;
	}
	/**
	 * Same column geometry as hitTestMainLine, applied to the translation coordinates.
	 */
	private int hitTestTranslation(int fingerX, int fingerY) {
		MidLessonObject lessonItem;
		for (int i = 0; i < adapter.getObjects().size(); i++) {
			lessonItem = adapter.getObjects().get(i);
			int startX = lessonItem.getTransStartX();
			int startY = lessonItem.getTransStartY();
			int endX = lessonItem.getTransEndX();
			int endY = lessonItem.getTransEndY();
			if (fingerX < endX || endX == 0) {
				continue;
			}
			if (fingerX > startX) {
				return -1;
			}
			int breakWidth = (int) (getLineWidth() * spacingFactor);
			int rowCount = (startX - endX) / breakWidth;
			if ((startX - endX) % breakWidth != 0) {
				rowCount++;
			}
			
			for (int c = 0; c < rowCount; c++) {
				int rowStart = startX - c * breakWidth;
				int rowEnd = rowStart - getLineWidth();
				 if ((fingerX <= rowStart)
						 && (fingerX >= rowEnd)
						 && (fingerY <= endY||
								 fingerX - getLineWidth() >= rowEnd || c != rowCount-1)
						 && ((fingerY >= startY)||
								 getLineWidth() + fingerX <= rowStart || c != 0)
					) {
					return i;
				}

			}

		}
		return -1;
	}
	
	/**
	 * The layout is computed on the next measure, because onMeasure lays out while measuredWidth
	 * is still 0.
	 */
	public void setAdapter(LessonAdapter mAdapter){
		this.adapter = mAdapter;
	}
	
}
