/*
 * Lays out and draws tagged text in vertical columns that advance right to left. Glyphs step down
 * from baseY by a measured width. When a glyph no longer fits above textHeight, advanceLine moves
 * cursorX one or more lines left and resets baseY to textSize. The layout methods accept a null
 * Canvas: drawing is then skipped, but cursorX, baseY and row still move, so a layout can be
 * measured without painting. Header, plain, tagged and superscript items share these cursor fields
 * and the paints from TextRegionView, and images are drawn either inline or as whole columns.
 */
package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.mid.bean.ItemTagObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * TagTextRenderer — renders lines of tagged text (ItemTagObject) as vertical
 * Canvas drawings.
 */
public class TagTextRenderer extends TextRegionView {

	/**
	 * Built once when the class loads and shared by all instances; it maps a character to one of
	 * the offset or rotation cases handled in drawChar.
	 */
	private static Hashtable<Character, Integer> charRotation = RotationTables.rotationTable();

	/**
	 * Set by drawWrappedText to the x position (endRow) and y position (endCol) where its text
	 * stopped; isAfterEnd compares against them.
	 */
	protected int endRow = 0;
	protected int endCol = 0;

	public TagTextRenderer(Context context) {
		super(context);
	}

	public TagTextRenderer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagTextRenderer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// ---------------------------------------------------------------------------
	// Character drawing
	// ---------------------------------------------------------------------------

	private void drawChar(Canvas canvas, char ch, int x, int y, Paint paint) {
		String value = String.valueOf(ch);
		// The canvas is saved here and restored at the end, so the 90-degree rotations below apply
		// to this one glyph only.
		canvas.save();

		// Characters in the table get a case-specific offset. Cases 2 and 4 also rotate the canvas
		// 90 degrees around (x, y), and case 4 places centerPaint glyphs differently from other
		// paints. Codes outside 0 to 4 draw nothing.
		if (charRotation.containsKey(ch)) {
			switch (charRotation.get(ch)) {
				case 0:
					canvas.drawText(value, x + textSize / 1.8f, y - textSize / 1.8f, paint);
					break;
				case 1:
					canvas.drawText(value, x, y, paint);
					break;
				case 2:
					canvas.rotate(90, x, y);
					canvas.drawText(value, x - textSize / 1.4f, y - textSize / 5f, paint);
					break;
				case 3:
					canvas.drawText(value, x + textSize / 2.8f, y - textSize / 1.8f, paint);
					break;
				case 4:
					canvas.rotate(90, x, y);
					if (paint == centerPaint) {
						canvas.drawText(value, x - textSize / 5f, y + textSize / 5f, paint);
					} else {
						canvas.drawText(value, x - textSize / 1.2f, y - textSize / 5f, paint);
					}
					break;
				default:
					break;
			}
		} else if (RotationTables.isRotated(ch)) {
			canvas.rotate(90, x, y);
			canvas.drawText(value, x - textSize / 1.4f, y - textSize / 5f, paint);
		} else {
			canvas.drawText(value, x, y, paint);
		}

		canvas.restore();
	}

	private void drawCharHighlighted(Canvas canvas, char ch, int x, int y, boolean light, Paint paint) {
		// Draws in the light resource color, then puts the previous color back, because the paint
		// is shared with the glyphs drawn later.
		if (light) {
			int backupColor = paint.getColor();
			paint.setColor(getResources().getColor(R.color.light));
			drawChar(canvas, ch, x, y, paint);
			paint.setColor(backupColor);
		} else {
			drawChar(canvas, ch, x, y, paint);
		}
	}

	// ---------------------------------------------------------------------------
	// Header drawing
	// ---------------------------------------------------------------------------

	protected void drawHeadChars(Canvas canvas, ArrayList<ItemTagObject> items) {
		// Reference width used until the first header glyph is measured; each measured header
		// glyph then replaces it.
		int charWidth = (int) textPaint.measureText("正");
		boolean actuallyDraw = (canvas != null);

		// Null or empty input returns before any cursor field changes.
		if (items == null || items.isEmpty()) {
			return;
		}

		// The header starts half a line to the left and one text size down, and counts as one more
		// row.
		cursorX = cursorX - (int) (lineWidth / 2);
		baseY = baseY + textSize;
		row = row + 1;

		// Headers are drawn in black, and the caller's paint color is restored at the end.
		int backupColor = textPaint.getColor();
		textPaint.setColor(Color.BLACK);

		tagFor: for (int i = 0; i < items.size(); i++) {
			ItemTagObject item = items.get(i);

			if ("1".equals(item.getHeader()) || "2".equals(item.getHeader())) {
				String content = item.getContent();

				for (int j = 0; j < content.length(); j++) {
					float backup;
					// Only the very first glyph of a first item with header "1" is scaled 1.7
					// times; every other header glyph is scaled 1.3 times. The size is restored
					// after each glyph.
					if (i == 0 && j == 0 && "1".equals(item.getHeader())) {
						backup = textPaint.getTextSize();
						textPaint.setTextSize(1.7f * backup);
					} else {
						backup = textPaint.getTextSize();
						textPaint.setTextSize(1.3f * backup);
					}

					char c = content.charAt(j);
					charWidth = (int) textPaint.measureText(String.valueOf(c));

					// If the glyph fits above textHeight, it is drawn and baseY moves down by its
					// width. Otherwise advanceLine with an empty type moves one line left, and j--
					// retries the same glyph in the new column.
					if (charWidth < textHeight - baseY) {
						if (actuallyDraw) {
							this.drawChar(canvas, c, cursorX, baseY, textPaint);
						}
						baseY += charWidth;
					} else {
						advanceLine(canvas, "");
						j--;
					}
					textPaint.setTextSize(backup);
				}
			} else {
				// The first non-header item ends the header. After a gap of the last measured
				// width, that item and all remaining items go to drawPlainChars, and the loop
				// stops.
				baseY += charWidth;
				ArrayList<ItemTagObject> smaller = new ArrayList<ItemTagObject>(items.size() - i);
				for (int k = 0; k < items.size() - i; k++) {
					smaller.add(items.get(k + i));
				}
				drawPlainChars(canvas, smaller);
				break tagFor;
			}
		}
		textPaint.setColor(backupColor);
	}

	/**
	 * Same flow as drawHeadChars, but a superscript is drawn beside each header glyph, and the
	 * column starts a full line to the left with row advanced by 2.
	 */
	protected void drawHeadWithSuperscript(Canvas canvas, ArrayList<ItemTagObject> items) {
		int charWidth = (int) textPaint.measureText("正");
		boolean actuallyDraw = (canvas != null);

		if (items == null || items.isEmpty()) {
			return;
		}

		cursorX = cursorX - (int) (lineWidth * 1);
		baseY = baseY + textSize;
		row = row + 2;

		int backupColor = textPaint.getColor();
		textPaint.setColor(Color.BLACK);

		tagFor: for (int i = 0; i < items.size(); i++) {
			ItemTagObject item = items.get(i);

			if ("1".equals(item.getHeader()) || "2".equals(item.getHeader())) {
				String content = item.getContent();
				String superscript = item.getSuperscript();

				// The superscript's height along the column is its full measured width; an empty
				// superscript leaves it at 0.
				int superscriptHeight = 0;
				if (superscript.length() != 0) {
					superscriptHeight = (int) centerPaint.measureText(superscript);
				}

				for (int j = 0; j < content.length(); j++) {
					float backup = textPaint.getTextSize();
					if (i == 0 && j == 0 && "1".equals(item.getHeader())) {
						textPaint.setTextSize(1.7f * backup);
					} else {
						textPaint.setTextSize(1.3f * backup);
					}

					char c = content.charAt(j);
					charWidth = (int) textPaint.measureText(String.valueOf(c));

					// The column steps by whichever is taller, so the superscript does not overlap
					// the next glyph; for example, a superscript of 40 and a glyph of 34 give a
					// step of 40.
					int maxHeight = superscriptHeight >= charWidth ? superscriptHeight : charWidth;
					if (maxHeight < textHeight - baseY) {
						if (actuallyDraw) {
							// The superscript sits 1.3 line widths right of the column, or 1.7
							// beside the enlarged first glyph, and starts half a step above the
							// baseline.
							int offsetX = (int) (cursorX + lineWidth * 1.3f);
							int offsetY = baseY - maxHeight / 2;
							if (i == 0 && j == 0 && "1".equals(item.getHeader())) {
								offsetX = (int) (cursorX + lineWidth * 1.7f);
							}

							// A single superscript character moves down a quarter step; longer
							// superscripts are stacked downward, one reference-glyph width apart.
							if (superscript.length() == 1) {
								offsetY = offsetY + maxHeight / 4;
								this.drawChar(canvas, superscript.charAt(0), offsetX, offsetY, centerPaint);
							} else {
								for (int k = 0; k < superscript.length(); k++) {
									this.drawChar(canvas, superscript.charAt(k), offsetX, offsetY, centerPaint);
									offsetY = offsetY + (int) centerPaint.measureText("あ");
								}
							}
							this.drawChar(canvas, content.charAt(j), cursorX, baseY, textPaint);
						}
						baseY += maxHeight;
					} else {
						advanceLine(canvas, "");
						j--;
					}
					textPaint.setTextSize(backup);
				}
			} else {
				// Here the gap before the plain items is one text size, whereas drawHeadChars uses
				// the last glyph width.
				baseY += textSize;
				ArrayList<ItemTagObject> smaller = new ArrayList<ItemTagObject>(items.size() - i);
				for (int k = 0; k < items.size() - i; k++) {
					smaller.add(items.get(k + i));
				}
				drawPlainChars(canvas, smaller);
				break tagFor;
			}
		}
		textPaint.setColor(backupColor);
	}

	protected void drawPlainChars(Canvas canvas, ArrayList<ItemTagObject> items) {
		// Plain items use smallWeakPaint and a fixed step of one reference-glyph width, and they
		// wrap with advanceLine type "1".
		int charWidth = (int) smallWeakPaint.measureText("正");
		boolean actuallyDraw = (canvas != null);
		for (int i = 0; i < items.size(); i++) {
			ItemTagObject item = items.get(i);
			String content = item.getContent();
			for (int j = 0; j < content.length(); j++) {
				if (charWidth < textHeight - baseY) {
					if (actuallyDraw) {
						this.drawChar(canvas, content.charAt(j), cursorX, baseY, smallWeakPaint);
					}
					baseY += charWidth;
				} else {
					advanceLine(canvas, "1");
					j--;
				}
			}
		}
	}

	// ---------------------------------------------------------------------------
	// Tag text drawing
	// ---------------------------------------------------------------------------

	protected void drawTagText(Canvas canvas, ArrayList<ItemTagObject> items, String line, boolean highlight) {
		int charWidth = (int) textPaint.measureText("正");
		boolean actuallyDraw = (canvas != null);
		// Only the first item's name decides the leading gap, so items must be non-empty or get(0)
		// throws.
		String name = items.get(0).getName();

		if ("space".equals(name)) {
			baseY += textSize * 2;
		}
		// spacejp adds two text sizes at zoom 2 and one text size at any other zoom.
		if ("spacejp".equals(name)) {
			switch (zoom) {
				case 2:
					baseY += textSize * 2;
					break;
				default:
					baseY += textSize;
					break;
			}
		}

		// Draws the line string, not the items' contents, and wraps with advanceLine type "1".
		for (int i = 0; i < line.length(); i++) {
			if (charWidth < textHeight - baseY) {
				if (actuallyDraw) {
					this.drawCharHighlighted(canvas, line.charAt(i), cursorX, baseY, highlight, textPaint);
				}
				baseY += charWidth;
			} else {
				advanceLine(canvas, "1");
				i--;
			}
		}

		// After the text, each item whose img is non-empty and not skipped by BitmapLoader has its
		// image drawn at the current position.
		for (int j = 0; j < items.size(); j++) {
			String img = items.get(j).getImg();
			if (!img.isEmpty() && !BitmapLoader.isSkipped(img)) {
				this.drawImageTag(canvas, img);
			}
		}
	}

	// ---------------------------------------------------------------------------
	// Item drawing (superscript items)
	// ---------------------------------------------------------------------------

	protected void drawItems(Canvas canvas, ArrayList<ItemTagObject> items, boolean highlight) {
		int charWidth = (int) textPaint.measureText("正");
		// Vertical gap between stacked superscript characters.
		int superscriptSpacing = (int) centerPaint.measureText("あ");
		boolean actuallyDraw = (canvas != null);

		for (int i = 0; i < items.size(); i++) {
			ItemTagObject item = items.get(i);
			// This may turn on bold or the light color, move baseY for space names, and draw the
			// item's image before its text; initPaints undoes the paint changes after the item.
			applyItemStyle(canvas, item);

			String content = item.getContent();
			String superscript = item.getSuperscript();
			// Start of the current item's run in this column, used as the top of its decorations.
			int startY = baseY;

			int superscriptHeight = 0;
			// Superscripts are measured and drawn only when compact is set; otherwise glyphs step by
			// charWidth alone.
			if (superscript.length() != 0 && compact) {
				superscriptHeight = (int) centerPaint.measureText(superscript);
			}

			// For example, with compact set, a superscript 50 wide and a charWidth of 32 give a
			// step of 50 per glyph.
			int maxHeight = superscriptHeight >= charWidth ? superscriptHeight : charWidth;

			for (int j = 0; j < content.length(); j++) {
				if (maxHeight < textHeight - baseY) {
					if (actuallyDraw) {
						// Superscripts go one line width to the right of the column.
						int offsetX = cursorX + getLineWidth();
						int offsetY = baseY - maxHeight / 2;

						if (compact) {
							if (superscript.length() == 1) {
								offsetY = offsetY + maxHeight / 4;
								this.drawCharHighlighted(
										canvas, superscript.charAt(0), offsetX, offsetY, highlight, centerPaint);
							} else {
								for (int k = 0; k < superscript.length(); k++) {
									this.drawCharHighlighted(
											canvas, superscript.charAt(k), offsetX, offsetY, highlight, centerPaint);
									offsetY = offsetY + superscriptSpacing;
								}
							}
						}
						this.drawCharHighlighted(
								canvas, content.charAt(j), cursorX, baseY, highlight, textPaint);
					}
					baseY += maxHeight;
				} else {
					// On a wrap, decorations are closed for the part already drawn, and the
					// continuation's decorations are measured from y 0 in the new column.
					drawDecorations(canvas, startY, item);
					startY = 0;
					advanceLine(canvas, "1");
					j--;
				}
			}

			// Draws the decorations for the last part of the item, or for the whole item if it did
			// not wrap.
			drawDecorations(canvas, startY, item);
			this.initPaints();
		}
	}

	// ---------------------------------------------------------------------------
	// Wrapped text drawing
	// ---------------------------------------------------------------------------

	protected void drawWrappedText(
			Canvas canvas, int startX, int startY, ArrayList<ItemTagObject> items, String line, boolean highlight) {
		int charWidth = (int) textPaint.measureText("正");
		boolean actuallyDraw = (canvas != null);
		String name = items.get(0).getName();

		if ("space".equals(name)) {
			startY += textSize * 2;
		}
		if ("spacejp".equals(name)) {
			switch (zoom) {
				case 2:
					startY += textSize * 2;
					break;
				default:
					startY += textSize;
					break;
			}
		}

		for (int i = 0; i < line.length(); i++) {
			// Wrapping changes only the local startX and startY, so cursorX, baseY and row keep
			// their values; the stopping position is kept in endRow and endCol.
			if (charWidth < textHeight - startY) {
				if (actuallyDraw) {
					// Uses weakTextPaint rather than textPaint.
					this.drawCharHighlighted(canvas, line.charAt(i), startX, startY, highlight, weakTextPaint);
				}
				startY += charWidth;
			} else {
				// Wraps by getLineWidth() * spacingFactor, matching advanceLine type "1".
				startX = (int) (startX - getLineWidth() * spacingFactor);
				startY = textSize;
				i--;
			}
		}
		endRow = startX;
		endCol = startY;
	}

	protected boolean isAfterEnd(int row, int col) {
		// With endRow 300 and endCol 120: (300, 100) is true, (300, 150) is false, (400, 0) is
		// true and (200, 0) is false.
		if (row == endRow) {
			return endCol > col;
		} else {
			return row >= endRow;
		}
	}

	// ---------------------------------------------------------------------------
	// Line management
	// ---------------------------------------------------------------------------

	protected void advanceLine(Canvas canvas, String type) {
		// Every type moves cursorX left and resets baseY to textSize. Type "1" moves spacingFactor
		// lines and adds spacingFactor rows, "2" moves two lines, and "3" first draws a vertical
		// bar when a canvas is present and then moves two lines. Any other type moves one line.
		if ("1".equals(type)) {
			cursorX = (int) (cursorX - getLineWidth() * spacingFactor);
			baseY = textSize;
			row = row + spacingFactor;
		} else if ("2".equals(type)) {
			cursorX = cursorX - getLineWidth() * 2;
			baseY = textSize;
			row = row + 2;
		} else if ("3".equals(type)) {
			if (canvas != null) {
				drawVerticalBar(canvas);
			}
			cursorX = cursorX - getLineWidth() * 2;
			baseY = textSize;
			row = row + 2;
		} else {
			cursorX = cursorX - getLineWidth();
			baseY = textSize;
			row = row + 1;
		}
	}

	protected void drawVerticalBar(Canvas canvas) {
		Bitmap vBar = BitmapLoader.loadDrawable(R.drawable.text_line_v);
		if (vBar != null) {
			int offsetX = cursorX;
			// Centers the bar vertically within textHeight, at the current column's x.
			int offsetY = (textHeight - vBar.getHeight()) / 2;
			canvas.drawBitmap(vBar, offsetX, offsetY, null);
		}
	}

	// ---------------------------------------------------------------------------
	// Internal helpers
	// ---------------------------------------------------------------------------

	private void applyItemStyle(Canvas canvas, ItemTagObject item) {
		String textsize = item.getTextsize();
		String name = item.getName();
		String img = item.getImg();
		String light = item.getLight();

		// A textsize of "1" turns on bold text.
		if ("1".equals(textsize)) {
			textPaint.setFakeBoldText(true);
		}

		if ("space".equals(name)) {
			baseY += textSize * 2;
		}

		if ("spacejp".equals(name)) {
			switch (zoom) {
				case 2:
					baseY += textSize * 2;
					break;
				default:
					baseY += textSize;
					break;
			}
		}

		// A light value of "true" switches textPaint to the light color in bold; initPaints later
		// resets it to gray and turns bold off.
		if ("true".equals(light)) {
			textPaint.setColor(getResources().getColor(R.color.light));
			textPaint.setFakeBoldText(true);
		}

		// The item's image is drawn before its text, at the current position.
		if (!img.isEmpty()) {
			drawImageTag(canvas, img);
		}
	}

	private void drawImageTag(Canvas canvas, String imgTag) {
		Bitmap bmp;

		// nav and rev use bundled drawables drawn inline in the column; any other tag is treated
		// as a file name.
		if ("nav".equals(imgTag)) {
			bmp = BitmapLoader.loadDrawable(R.drawable.square);
			if (bmp != null) {
				drawBitmapLine(canvas, bmp);
			}
		} else if ("rev".equals(imgTag)) {
			bmp = BitmapLoader.loadDrawable(R.drawable.rev);
			if (bmp != null) {
				drawBitmapLine(canvas, bmp);
			}
		} else {
			// File images begin in a new column one line to the left.
			advanceLine(canvas, "");

			// With no imageFolder, the column still advances but nothing is drawn. The path is
			// external storage plus imageFolder plus the tag, and a load failure is printed and
			// the image skipped.
			if (imageFolder != null) {
				String imgPath = Environment.getExternalStorageDirectory().getPath()
						+ imageFolder + File.separator + imgTag;

				Bitmap bmpImg = null;
				try {
					bmpImg = BitmapLoader.loadFile(imgPath);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (bmpImg != null) {
					this.drawScaledBitmap(canvas, bmpImg, imgTag);
				}
			}
		}
	}

	private void initPaints() {
		textPaint.setFakeBoldText(false);
		textPaint.setColor(getResources().getColor(R.color.gray));
	}

	/**
	 * Shrinks the image to fit textHeight, never enlarges it, and uses up calSize whole columns.
	 * For example, width 250 with lineWidth 100 gives calSize 2, and the image is drawn one column
	 * left of cursorX.
	 */
	private void drawScaledBitmap(Canvas canvas, Bitmap source, String imgTag) {
		float scale = 1;
		// Scale stays 1 for images no taller than textHeight; for example, a height of 1000 in a
		// textHeight of 800 gives 0.8.
		if (textHeight < source.getHeight()) {
			scale = (float) textHeight / source.getHeight();
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap scaled = Bitmap.createBitmap(
				source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		// Integer division: an image narrower than lineWidth gives calSize 0. With getLineWidth()
		// equal to lineWidth, it is then drawn one column right of cursorX, and cursorX does not
		// move while baseY still resets.
		int calSize = scaled.getWidth() / lineWidth;

		if (canvas != null) {
			int offsetX = cursorX - (getLineWidth() * (calSize - 1));
			canvas.drawBitmap(scaled, offsetX, baseY, null);
			// Only images that are actually drawn are registered as regions with their tag.
			this.addRegion(offsetX, baseY, scaled.getWidth(), scaled.getHeight(), imgTag);
		}
		cursorX = cursorX - getLineWidth() * calSize;
		baseY = textSize;
		this.row = this.row + calSize;
	}

	private void drawBitmapLine(Canvas canvas, Bitmap source) {
		// Both axes use the same factor, so the image keeps its aspect ratio and becomes textSize
		// tall; for example, a 40-pixel-high source with textSize 20 is halved.
		float scaleX = (float) textSize / source.getHeight();
		float scaleY = (float) textSize / source.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		Bitmap scaled = Bitmap.createBitmap(
				source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

		// Wraps to the next column first if the scaled image does not fit below baseY.
		if (scaled.getHeight() > textHeight - baseY) {
			advanceLine(canvas, "1");
		}

		if (canvas != null) {
			// In compact mode the image sits a third of a line right of cursorX; otherwise it sits
			// two thirds of a line left.
			int offsetX = cursorX + lineWidth / 3;
			if (!compact) {
				offsetX = cursorX - lineWidth * 2 / 3;
			}
			canvas.drawBitmap(scaled, offsetX, baseY, null);
		}
		baseY = baseY + scaled.getHeight();
	}

	private void drawDecorations(Canvas canvas, int startY, ItemTagObject item) {
		int charWidth = (int) textPaint.measureText("正");
		String line = item.getSubline();
		String box = item.getBox();
		String shadow = item.getShadow();

		// Glyphs are drawn with y as their baseline, so the range is shifted up by 7/8 of a glyph
		// width to cover them; for example, a charWidth of 32 moves both ends up by 28.
		int top = startY - charWidth * 7 / 8;
		int bottom = baseY - charWidth * 7 / 8;

		// Subline, box and shadow are each drawn only when the attribute is the string "true", and
		// several can apply to one item.
		if ("true".equals(line)) {
			drawSubline(canvas, top, bottom);
		}
		if ("true".equals(box)) {
			drawBox(canvas, top, bottom);
		}
		if ("true".equals(shadow)) {
			drawShadow(canvas, top, bottom);
		}
	}

	private void drawSubline(Canvas canvas, int top, int bottom) {
		if (canvas != null) {
			// In compact mode the line moves one line width left.
			int offsetX = cursorX;
			if (compact) {
				offsetX = cursorX - lineWidth;
			}
			canvas.drawLine(offsetX, top, offsetX, bottom, strokePaint);
		}
	}

	private void drawBox(Canvas canvas, int top, int bottom) {
		if (canvas != null) {
			int left = cursorX;
			// The box spans 7/8 of a line width from cursorX; compact mode shifts both edges one
			// line width left.
			int right = cursorX + lineWidth * 7 / 8;
			if (compact) {
				left = cursorX - lineWidth;
				right = cursorX + lineWidth * 7 / 8 - lineWidth;
			}
			canvas.drawRect(new RectF(left, top, right, bottom), strokePaint);
		}
	}

	private void drawShadow(Canvas canvas, int top, int bottom) {
		// A new fill paint in the weak gray color is built on each call, and it fills the same
		// rectangle that drawBox outlines.
		Paint shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(getResources().getColor(R.color.weak_gray));
		shadowPaint.setStyle(Paint.Style.FILL);

		if (canvas != null) {
			int left = cursorX;
			int right = cursorX + lineWidth * 7 / 8;
			if (compact) {
				left = cursorX - lineWidth;
				right = cursorX + lineWidth * 7 / 8 - lineWidth;
			}
			canvas.drawRect(new RectF(left, top, right, bottom), shadowPaint);
		}
	}

}
