/*
 * Draws a list of lesson items from a LessonAdapter in adapter mode 1 (source text), 2 (the layout
 * that records only translation bounds) or 3 (source plus translation). While drawing, it writes
 * each item's start/end and translation start/end coordinates back into the items. The touch path
 * later scans those coordinates to turn a tap into an item index. initPaints runs the same layout
 * with a null canvas to count rows and size the view, and onDraw repeats it on a real canvas. The
 * layout state (row, cursorX, baseY, spacingFactor, compact, savedX/savedY) is inherited and
 * shared by every draw method.
 */
package app.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.DORLAVIO.biaori.mid.bean.ItemTagObject;
import com.DORLAVIO.biaori.mid.bean.MidLessonObject;

import java.util.ArrayList;

/**
 * 介绍 播放原文Textview
 */
public class LessonView extends TagTextLayout {
    /**
     * Nothing is measured, drawn or hit-tested until an adapter is set; onMeasure and onDraw skip
     * their work while it is null, but the touch and hit-test paths dereference it directly.
     */
    private LessonAdapter adapter;

    public LessonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LessonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LessonView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the adapter reports loaded, even super.onDraw is skipped.
        if (adapter == null || !adapter.isLoaded()) {
            return;
        }
        super.onDraw(canvas);

        // regions and indentX must start fresh each pass, because drawLines runs on every redraw.
        resetLines();
        drawLines(canvas);
    }

    /***
     * 重置行信息
     */
    private void resetLines() {
        regions = new ArrayList<>();
        indentX = 0;
    }

    private void drawLines(Canvas canvas) {
        // Modes other than 1, 2 and 3 fall through the switch and draw nothing, so row keeps
        // whatever the previous pass left.
        mode = adapter.getMode();
        switch (adapter.getMode()) {
            case 1:
                if (adapter.isSuperscript()) {
                    compact = true;
                    // spacingFactor is the vertical pitch of one item row in line heights, used by the
                    // hit tests; with a line height of 40, 1.5 gives a 60 px pitch.
                    spacingFactor = 1.5F;
                    // Integer arithmetic: a line height of 40 gives baseY 60, and 41 gives 61 (123
                    // / 2).
                    baseY = getLineHeight() * 3 / 2;
                } else {
                    compact = false;
                    spacingFactor = 1.0F;
                    baseY = getLineHeight();
                }
                // Mode 1 records only the start/end coordinates, so taps in this mode resolve
                // through hitStartIndex.
                drawStartLines(canvas);
                break;
            case 2:
                compact = false;
                spacingFactor = 1.0F;
                // Mode 2 sets baseY itself inside drawSimpleLines.
                drawSimpleLines(canvas);
                break;
            case 3:
                if (adapter.isSuperscript()) {
                    compact = true;
                    // Each row here also carries a translation line below it, so the pitch is 2.0
                    // line heights, or 2.5 with superscript; a line height of 40 gives 80 or 100
                    // px.
                    spacingFactor = 2.5F;
                    baseY = getLineHeight() * 3 / 2;
                } else {
                    compact = false;
                    spacingFactor = 2.0F;
                    baseY = getLineHeight();
                }
                drawTransLines(canvas);
                break;
        }
    }

    /***
     * 绘制原文(加翻译)list
     *
     * @param canvas Canvas
     */
    private void drawSimpleLines(Canvas canvas) {
        // Only the Trans* coordinates are written in this mode, so taps resolve through
        // hitTransIndex.
        row = 0;
        cursorX = 0;
        baseY = getLineHeight();
        // paint item
        for (int i = 0; i < adapter.getItems().size(); i++) {
            MidLessonObject item = adapter.getItems().get(i);
            ArrayList<ItemTagObject> tags = item.getItem();
            String translation = item.getTrans();

            // The start point is taken before the item is laid out, half a line above the
            // baseline; the end point is taken after, half a line below. Together they give the
            // vertical span that the hit tests divide into rows.
            adapter.getItems().get(i).setTransStartX(cursorX);
            adapter.getItems().get(i).setTransStartY(baseY - getLineHeight() / 2);
            // Wordtype "1" (header) and "2" (wrapped text) items end with newLineWithSpacing(""),
            // record no end coordinate and are never highlighted.
            if ("1".equals(item.getWordtype())) {
                drawHeaderTags(canvas, tags);
                newLineWithSpacing(canvas, "");
            }
            else if ("2".equals(item.getWordtype())) {
                drawWrappedText(canvas, tags);
                newLineWithSpacing(canvas, "");
            }
            // paint item
            else {
                // Only the item at the adapter's current index is highlighted.
                boolean isHightlight = i == adapter.getCurrentIndex();
                if ((tags != null) && !tags.isEmpty()) {
                    layoutTagLine(canvas, tags, translation, isHightlight);
                    adapter.getItems().get(i).setTransEndX(cursorX);
                    adapter.getItems().get(i).setTransEndY(baseY + getLineHeight() / 2);

                    // 分行
                    if (item.getGroupid() == 0) {
                        newLineWithSpacing(canvas, "1");
                    }
                }
                // 分段
                else if (!item.getParagraph().isEmpty()) {
                    newLineWithSpacing(canvas, "1");
                }
                // 换行
                else if (!item.getLinetype().isEmpty()) {
                    newLineWithSpacing(canvas, item.getLinetype());
                }
            }
        }
    }


    /***
     * 绘制原文
     *
     * @param canvas Canvas
     */
    private void drawStartLines(Canvas canvas) {
        // baseY is not reset here; drawStartLines relies on the value drawLines set for mode 1.
        row = 0;
        cursorX = 0;
        // paint item
        for (int i = 0; i < adapter.getItems().size(); i++) {
            MidLessonObject item = adapter.getItems().get(i);
            ArrayList<ItemTagObject> tags = item.getItem();

            adapter.getItems().get(i).setStartX(cursorX);
            adapter.getItems().get(i).setStartY(baseY - getLineHeight() / 2);
            if ("1".equals(item.getWordtype())) {
                // In superscript layout, headers are drawn by the superscript variant instead of
                // the plain header drawer.
                if (compact) {
                    drawSuperscriptTags(canvas, tags);
                } else {
                    drawHeaderTags(canvas, tags);
                }
                newLineWithSpacing(canvas, "");
            }
            else if ("2".equals(item.getWordtype())) {
                drawWrappedText(canvas, tags);
                newLineWithSpacing(canvas, "");
            }
            // paint item
            else {
                boolean isHightlight = i == adapter.getCurrentIndex();
                if ((tags != null) && !tags.isEmpty()) {
                    layoutTagRow(canvas, tags, isHightlight);
                    adapter.getItems().get(i).setEndX(cursorX);
                    adapter.getItems().get(i).setEndY(baseY + getLineHeight() / 2);

                    // 分行
                    if (item.getGroupid() == 0) {
                        newLineWithSpacing(canvas, "1");
                    }
                }
                // 分段
                else if (!item.getParagraph().isEmpty()) {
                    newLineWithSpacing(canvas, "1");
                }
                // 换行
                else if (!item.getLinetype().isEmpty()) {
                    newLineWithSpacing(canvas, item.getLinetype());
                }
            }
        }
    }

    /***
     * 绘制双语
     *
     * @param canvas Canvas
     */
    private void drawTransLines(Canvas canvas) {
        row = 0;
        cursorX = 0;
        // savedX/savedY mark where the previous translation ended, and start at one line below the
        // first baseline. After each layoutTagLineAt, the item's translation end is read from
        // them.
        savedX = cursorX;
        savedY = baseY + getLineHeight();
        // paint item
        for (int i = 0; i < adapter.getItems().size(); i++) {
            MidLessonObject item = adapter.getItems().get(i);
            String translation = item.getTrans();
            ArrayList<ItemTagObject> tags = item.getItem();

            adapter.getItems().get(i).setStartX(cursorX);
            adapter.getItems().get(i).setStartY(baseY - getLineHeight() / 2);
            if ("1".equals(item.getWordtype())) {
                if (compact) {
                    drawSuperscriptTags(canvas, tags);
                } else {
                    drawHeaderTags(canvas, tags);
                }
                newLineWithSpacing(canvas, "");
            }
            else if ("2".equals(item.getWordtype())) {
                drawWrappedText(canvas, tags);
                newLineWithSpacing(canvas, "");
            }
            // paint item
            else {
                boolean isHightlight = i == adapter.getCurrentIndex();
                if ((tags != null) && !tags.isEmpty()) {
                    // The translation is anchored one line below the baseline on which this item's
                    // source text started.
                    int startX = cursorX;
                    int startY = baseY + getLineHeight();
                    layoutTagRow(canvas, tags, isHightlight);
                    adapter.getItems().get(i).setEndX(cursorX);
                    adapter.getItems().get(i).setEndY(baseY + getLineHeight() / 2);

                    // indentX is read after layoutTagRow, so it is the value that row left behind.
                    startX = startX + indentX;
                    // Translations are laid out only with a real canvas. The null-canvas pass in
                    // initPaints therefore skips this block and writes no Trans* coordinates.
                    if (canvas != null) {
                        // When isBeforeSavedPos(startX, startY) holds, this translation continues
                        // from where the previous one ended instead of its own anchor.
                        if (isBeforeSavedPos(startX, startY)) {
                            startX = savedX;
                            startY = savedY;
                        }
                        adapter.getItems().get(i).setTransStartX(startX);
                        adapter.getItems().get(i).setTransStartY(startY - getLineHeight() / 2);

                        layoutTagLineAt(canvas, startX, startY, tags, translation, isHightlight);
                        adapter.getItems().get(i).setTransEndX(savedX);
                        adapter.getItems().get(i).setTransEndY(savedY + getLineHeight() / 2);
                    }

                    // 分行
                    if (item.getGroupid() == 0) {
                        newLineWithSpacing(canvas, "1");
                    }
                }
                // 分段
                else if (!item.getParagraph().isEmpty()) {
                    newLineWithSpacing(canvas, "1");
                }
                // 换行
                else if (!item.getLinetype().isEmpty()) {
                    newLineWithSpacing(canvas, item.getLinetype());
                }
            }
        }
    }

    private int measureTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The height is the top-to-bottom extent of a fresh Paint at this size, because ascent is
        // negative. For example, ascent −37.1 and bottom 9.8 give ceil(46.9) = 47.
        return (int) (Math.ceil(fontMetrics.bottom - fontMetrics.ascent));
    }

    /**
     * Lays everything out once without a canvas to count lines, then sizes the view to that
     * many line heights.
     */
    public void initPaints() {
        this.textPaint.setTextSize(textSize);
        // The line height is fixed only once. compact here still holds the value an earlier
        // drawLines pass left, because drawLines below is what sets it. Non-compact uses 1.2 ×
        // text height, so 47 becomes 56.
        if (getLineHeight() == 0) {
            if (compact) {
                setLineHeight(measureTextHeight(textSize));
            } else {
                setLineHeight((int) (measureTextHeight(textSize) * 1.2));
            }
        }

        // With a null canvas this pass only advances row, cursorX and the stored item coordinates.
        drawLines(null);
        // For example, 12 rows at a line height of 56 give 672 px.
        textHeight = (int) (getLineHeight() * row);
        // No lines counted: measuring again would come straight back here.
        if (textHeight == 0) {
            return;
        }
        measure(textWidth, textHeight);
        layout(getLeft(), getTop(), getLeft() + textWidth, getTop() + textHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width always comes straight from the spec's size, whatever its mode.
        textWidth = measureSize(widthMeasureSpec);
        // Layout is computed only once, after an adapter is set; a content height that is already
        // non-zero is reused on later measures.
        if (textHeight == 0 && adapter != null) {
            // textHeight stays 0 if the layout counted no rows, so initPaints runs again on every
            // measure until rows appear.
            initPaints();
        }
        this.setMeasuredDimension(textWidth, textHeight);
    }

    private int measureSize(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }


    // 行
    private int hitIndex(int x, int y) {
        // Both lookups run; a hit on the source text wins over a hit on the translation.
        int index = hitStartIndex(x, y);
        int transIndex = hitTransIndex(x, y);
        if (index != -1) {
            return index;
        }
        return transIndex;
    }

    // 原文命中信息
    private int hitStartIndex(int x, int y) {
        // Items are assumed ordered top to bottom. The first item whose end lies at or below y
        // decides, and if y is above that item's start, the tap falls between items and returns
        // −1.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            MidLessonObject item = adapter.getItems().get(i);
            int startX = item.getStartX();
            int startY = item.getStartY();
            int endX = item.getEndX();
            int endY = item.getEndY();
            if (y <= endY) {
                if (y < startY) {
                    return -1;
                }
                // Rows are spaced one pitch apart and lineSize rounds up. For example, startY 20,
                // endY 140, line height 40 and factor 1.5 give a pitch of 60 and 120 / 60 = 2
                // rows.
                int lineHeight = (int) (getLineHeight() * spacingFactor);
                int lineSize = (endY - startY) / lineHeight;
                if ((endY - startY) % lineHeight != 0) {
                    lineSize++;
                }
                for (int j = 0; j < lineSize; j++) {
                    int currSY = startY + j * lineHeight;
                    // Only the first lineHeight pixels of each pitch count, so the gap below a row
                    // misses.
                    if (y < currSY || y > currSY + getLineHeight()) {
                        continue;
                    }
                    // The y test reduces to y > currSY. On the last row, a point right of endX
                    // misses unless it is on the row's top edge.
                    if ((x > endX) && (y + getLineHeight() > currSY + getLineHeight())
                            && (j == lineSize - 1)) {
                        continue;
                    }
                    // The y test reduces to y < currSY + lineHeight. On the first row, a point
                    // left of startX misses unless it is on the row's bottom edge.
                    if ((x < startX) && (y - getLineHeight() < currSY) && (j == 0)) {
                        continue;
                    }
                    return i;
                }
            }
        }
        return -1;
    }

    // 双语命中信息
    private int hitTransIndex(int x, int y) {
        // This is the same row walk as hitStartIndex, over the Trans* coordinates that modes 2 and
        // 3 record.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            MidLessonObject item = adapter.getItems().get(i);
            int startX = item.getTransStartX();
            int startY = item.getTransStartY();
            int endX = item.getTransEndX();
            int endY = item.getTransEndY();
            if (y <= endY) {
                if (y < startY) {
                    return -1;
                }
                int lineHeight = (int) (getLineHeight() * spacingFactor);
                int lineSize = (endY - startY) / lineHeight;
                if ((endY - startY) % lineHeight != 0) {
                    lineSize++;
                }
                for (int j = 0; j < lineSize; j++) {
                    int currSY = startY + j * lineHeight;
                    if (y < currSY || y > currSY + getLineHeight()) {
                        continue;
                    }
                    if ((x > endX) && (y + getLineHeight() > currSY + getLineHeight())
                            && (j == lineSize - 1)) {
                        continue;
                    }
                    if ((x < startX) && (y - getLineHeight() < currSY) && (j == 0)) {
                        continue;
                    }
                    return i;
                }
            }
        }
        return -1;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        // Only ACTION_UP is handled. Returning true for every action, including ACTION_DOWN, keeps
        // the rest of the gesture arriving so the up event is delivered.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                int hitIndex = hitIndex(eventX, eventY);
                // Items with an empty starttime cannot be selected.
                if (hitIndex >= 0 && !adapter.getItems().get(hitIndex).getStarttime().isEmpty()) {
                    adapter.selectItem(hitIndex);
                    if (handler != null) {
                        // what 2 carries the tapped index in arg1; handler is an inherited field
                        // and may be null.
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = hitIndex;
                        handler.sendMessage(msg);
                    }
                }
                // handleClick and performClick run on every up event, whether or not an item was
                // hit.
                handleClick(eventX, eventY);
                performClick();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * textHeight is neither cleared nor is a new layout requested, so a view that was already
     * measured keeps its old height.
     */
    public void setAdapter(LessonAdapter adapter) {
        this.adapter = adapter;
    }
}
