/*
 * Renders tag lists as wrapped text on a canvas, moving the layout cursor (cursorX, baseY, row)
 * that it shares with TextRegionView. The entry methods are layoutTagLine, layoutTagRow,
 * drawHeaderTags and drawSuperscriptTags; each picks where a tag starts, then wraps its text,
 * either greedily through measureFit or one character at a time. Line breaks go through
 * newLineWithSpacing or change baseY directly, and images go to the bitmap helpers. Runs of
 * leading "tr" tags are buffered in pendingTags and drawn right-aligned once their indent is
 * known. Bitmaps come from loadBitmap, which keeps originals and scaled copies in the
 * MiddleLessonActivity cache.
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
import com.DORLAVIO.biaori.mid.activity.MiddleLessonActivity;
import com.DORLAVIO.biaori.mid.bean.ItemTagObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Lays out tag lists as wrapped lines of text on a canvas. Every method also runs with a null
 * canvas as a measure-only pass, which moves cursorX, baseY and row exactly as drawing
 * would, so both passes must stay in step.
 */
public class TagTextLayout extends TextRegionView {

	/**
	 * Result of measureFit: width is the summed pixel width of the characters that fit, and count
	 * is how many leading characters fit.
	 */
	public static class WrapResult {
		int width = 0;
		int count = 0;
	}

	/**
	 * End point of the last layoutTagLineAt call; isBeforeSavedPos compares positions against it.
	 */
	protected int savedX = 0;
	protected int savedY = 0;
	/**
	 * The x that wrapped lines return to in layoutTagRow and layoutTagLineAt. It is set from the
	 * first tag's width attribute in glyph widths, or to 0 when there is none.
	 */
	protected int indentX = 0;
	/**
	 * Leading "tr" tags held until their right edge is known; each layout call and each flush
	 * replaces it with a new list.
	 */
	private ArrayList<ItemTagObject> pendingTags = new ArrayList<ItemTagObject>();

	public TagTextLayout(Context context) {
		super(context);
	}

	public TagTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Draws header tags ("1" or "2") in black, one character at a time with enlarged text,
	 * wrapping per character. The very first character of a "1" header is 1.7 times the size and
	 * all others are 1.3 times. At the first tag with any other header value, that tag and all
	 * following ones go to drawWrappedText after a gap of one textSize, and the loop ends.
	 */
	protected void drawHeaderTags(Canvas canvas, ArrayList<ItemTagObject> tags) {
		boolean needDraw = canvas != null;
		if (tags == null || tags.isEmpty()) {
			return;
		}
		// Header lines need extra room above, so the baseline drops half a line and one more row
		// is counted.
		baseY += (lineHeight / 2);
		row++;
		int savedColor = textPaint.getColor();
		textPaint.setColor(Color.BLACK);
		for (int j = 0; j < tags.size(); j++) {
			ItemTagObject tag = tags.get(j);
			if ("1".equals(tag.getHeader()) || "2".equals(tag.getHeader())) {
				String tagContent = tag.getContent();
				for (int i = 0; i < tagContent.length(); i++) {
					float prevSize;
					if (j == 0 && i == 0 && "1".equals(tag.getHeader())) {
						prevSize = textPaint.getTextSize();
						textPaint.setTextSize(prevSize * 1.7f);
					} else {
						prevSize = textPaint.getTextSize();
						textPaint.setTextSize(prevSize * 1.3f);
					}

					String nextText = tagContent.substring(i, i + 1);
					int nextWidth = (int) textPaint.measureText(nextText);
					// Strict comparison: a character that exactly fills the remaining width still
					// wraps.
					if (nextWidth < (textWidth - cursorX)) {
						if(needDraw){
							canvas.drawText(nextText, cursorX, baseY, textPaint);
						}
						cursorX += nextWidth;
					} else {
						// No room left: break the line, then step i back so the same character is
						// retried at x 0.
						newLineWithSpacing(canvas, "");
						i -= 1;
					}
					// Restoring the size after every character keeps prevSize at the base size, so
					// the enlargement never compounds.
					textPaint.setTextSize(prevSize);
				}
			} else {
				cursorX += (textSize);
				// Copies the tail of tags from index j on; for example, with 5 tags and j = 2 it
				// holds tags 2, 3 and 4.
				ArrayList<ItemTagObject> partTags = new ArrayList<ItemTagObject>(
						tags.size() - j);
				for (int i = 0; i < (tags.size() - j); i++) {
					partTags.add(tags.get(i + j));
				}
				drawWrappedText(canvas, partTags);
				break;
			}
		}
		textPaint.setColor(savedColor);
	};

	/**
	 * Like drawHeaderTags, but each character of a header tag also carries the tag's superscript,
	 * drawn above it with centerPaint. Each character takes a cell as wide as the wider of itself
	 * and the superscript, and the narrower one is centred in that cell.
	 */
	protected void drawSuperscriptTags(Canvas canvas,
			ArrayList<ItemTagObject> tags) {
		boolean needDraw = canvas != null;
		if (tags == null || tags.isEmpty()) {
			return;
		}

		// A whole extra line is reserved above, which leaves room for the superscripts, and two
		// rows are counted.
		baseY += lineHeight;
		row += 2;
		int savedColor = textPaint.getColor();
		textPaint.setColor(Color.BLACK);
		for (int j = 0; j < tags.size(); j++) {
			ItemTagObject tag = tags.get(j);
			if ("1".equals(tag.getHeader()) || "2".equals(tag.getHeader())) {
				String tagContent = tag.getContent();
				String su = tag.getSuperscript();
				int superWidth = 0;
				if (!su.isEmpty()) {
					superWidth = (int) centerPaint.measureText(su);
				}
				for (int i = 0; i < tagContent.length(); i++) {
					float prevSize;
					if (j == 0 && i == 0 && "1".equals(tag.getHeader())) {
						prevSize = textPaint.getTextSize();
						textPaint.setTextSize(prevSize * 1.7f);
					} else {
						prevSize = textPaint.getTextSize();
						textPaint.setTextSize(prevSize * 1.3f);
					}

					String nextText = tagContent.substring(i, i + 1);
					int nextWidth = (int) textPaint.measureText(nextText);
					// For example, a 30-pixel superscript over a 20-pixel character gives a
					// 30-pixel cell, and the character is shifted right by (30 - 20) / 2 = 5
					// pixels.
					int totalWidth = superWidth < nextWidth ? nextWidth : superWidth;
					if (totalWidth < (textWidth - cursorX)) {
						if (needDraw) {
							// The superscript sits one line above the baseline, and half a line
							// higher still over the enlarged first character of a "1" header.
							int yOffset = baseY - lineHeight;
							if (j == 0 && i == 0 && "1".equals(tag.getHeader())) {
								yOffset = yOffset - (lineHeight / 2);
							} 
							canvas.drawText(su, cursorX + totalWidth / 2,
									yOffset, centerPaint);
							int xOffset = superWidth < nextWidth ? 0
									: (superWidth - nextWidth) / 2;
							canvas.drawText(nextText, cursorX + xOffset,
									baseY, textPaint);
						}
						cursorX += totalWidth;
					} else {
						newLineWithSpacing(canvas, "");
						i -= 1;
					}
					textPaint.setTextSize(prevSize);
				}
			} else {
				cursorX += (textSize);
				ArrayList<ItemTagObject> partTags = new ArrayList<ItemTagObject>(
						tags.size() - j);
				for (int i = 0; i < (tags.size() - j); i++) {
					partTags.add(tags.get(i + j));
				}
				drawWrappedText(canvas, partTags);
				break;
			}
		}
		textPaint.setColor(savedColor);
	};

	/**
	 * Greedily wraps each tag's content with smallWeakPaint. A tag that ends mid-line leaves
	 * cursorX just after its text, so the next tag continues on the same line.
	 */
	protected void drawWrappedText(Canvas canvas, ArrayList<ItemTagObject> tags) {
		boolean needDraw = canvas != null;
		for (int i = 0; i < tags.size(); i++) {
			ItemTagObject tag = tags.get(i);
			String content = tag.getContent();
			while (content.length() > 0) {
				// When nothing fits, count is 0, so an empty string is drawn, the line breaks, and
				// the same content is retried from x 0.
				WrapResult result = measureFit(content, (textWidth - cursorX),
						smallWeakPaint);
				String nextText = content.substring(0, result.count);
				if (needDraw) {
					canvas.drawText(nextText, cursorX, baseY, smallWeakPaint);
				}
				// Equality means the whole remaining content fit on this line.
				if (nextText.equals(content)) {
					cursorX += result.width;
					break;
				} else {
					newLineWithSpacing(canvas, "");
					content = content.substring(result.count);
				}
			}
		}
	}
	
	/**
	 * Needs a non-null canvas. When light is set, the paint switches to the light colour and its
	 * own colour is restored afterwards, so callers can pass a shared paint.
	 */
	protected void drawColoredText(Canvas canvas, String text, int x, int y,
									boolean light, Paint paint) {
		if (light) {
			int savedColor = paint.getColor();
			paint.setColor(getResources().getColor(R.color.light));
			canvas.drawText(text, x, y, paint);
			paint.setColor(savedColor);
		} else {
			canvas.drawText(text, x, y, paint);
		}
	}

	// Draws the collected "tr" tags right-aligned so that they end at rightX.
	private void drawPendingTags(Canvas canvas, int rightX, boolean light) {
		// Width of the reference glyph "正", the unit for span. This local shadows the textWidth
		// field.
		int textWidth = (int) textPaint.measureText("正");
		if (canvas == null) {
			return;
		}
		int offsetX = rightX;
		// The first pending tag's span moves the right edge left by that many glyph widths; for
		// example, span "2" with a 30-pixel glyph ends the run 60 pixels left of rightX.
		String lineAttr = pendingTags.get(0).getSpan();
		if (lineAttr != null && !lineAttr.isEmpty()) {
			offsetX -= (Integer.parseInt(lineAttr) * textWidth);
		}

		// Tags and their characters are walked from last to first, and each one is placed left of
		// the one before, so the run ends at the right edge.
		for (int j = pendingTags.size() - 1; j >= 0; j--) {
			ItemTagObject tag = pendingTags.get(j);
			String su = pendingTags.get(j).getSuperscript();
			String tagContent = tag.getContent();
			if (!su.isEmpty() && compact) {
				// A superscript longer than two characters shrinks to textSize divided by its
				// length; the size goes back to half of textSize afterwards.
				if (su.length() > 2) {
					centerPaint.setTextSize(textSize / su.length());
				} else {
					centerPaint.setTextSize(textSize / 2);
				}

				int suWidth = (int) textPaint.measureText(tagContent);
				// offsetX - suWidth / 2 is the centre of the whole word, whose right end is at
				// offsetX.
				drawColoredText(canvas, su, (offsetX - suWidth) + suWidth / 2,
						baseY - (lineHeight * 3) / 4, light, centerPaint);
				centerPaint.setTextSize(textSize / 2);
			}
			for (int i = tagContent.length() - 1; i >= 0; i--) {
				String nextText = tagContent.substring(i, i + 1);
				int nextWidth = (int) textPaint.measureText(nextText);
				offsetX -= nextWidth;
				drawColoredText(canvas, nextText, offsetX, baseY, light,
						textPaint);
			}
		}
	}

	/**
	 * Draws the plain string tagText with textPaint. The start position comes from the first tag:
	 * a space or spacejp gap, a span column, a width indent, or right alignment for "te". Leading
	 * "tr" tags are drawn right-aligned against the indent column first. The text then wraps
	 * greedily, and each tag's non-icon image is drawn afterwards as a block image.
	 */
	protected void layoutTagLine(Canvas canvas, ArrayList<ItemTagObject> tags,
			String tagText, boolean light) {
		boolean needDraw = canvas != null;
		// pendingTags is reset even for an empty list, so nothing carries over from a previous
		// line.
		pendingTags = new ArrayList<ItemTagObject>();
		if (tags == null || tags.isEmpty()) {
			return;
		}

		ItemTagObject tag = tags.get(0);
		if ("space".equals(tag.getName())) {
			cursorX += (textSize * 2);
		}
		if ("spacejp".equals(tag.getName())) {

			switch (zoom) {
			case 2:
				cursorX += (textSize * 2);
				break;
			default:
				cursorX += (textSize);
				break;
			}
		}

		String lineAttrOne = tag.getSpan();
		if (lineAttrOne != null && !lineAttrOne.isEmpty()) {
			// span replaces cursorX outright, in glyph widths, so it overrides any space gap added
			// above.
			cursorX = (int) (Integer.parseInt(lineAttrOne) * textPaint
					.measureText("正"));
		}

		String lineAttrTwo = tag.getWidth();
		int indentWidth = 0;
		if (lineAttrTwo != null && !lineAttrTwo.isEmpty()) {
			indentWidth = Integer.parseInt(lineAttrTwo);
		}

		// "te" overrides every earlier start position with the value from measureTagLine.
		if ("te".equals(tag.getName())) {
			cursorX = measureTagLine(tags);
		}

		// Runs unless the width attribute is exactly the empty string, so a null width also
		// enters.
		if (!"".equals(lineAttrTwo)) {
			for (int j = 0; j < tags.size(); j++) {
				ItemTagObject tagItem = tags.get(j);
				if ("tr".equals(tagItem.getName())) {
					pendingTags.add(tagItem);
				} else {
					break;
				}
			}
			if (pendingTags == null || pendingTags.size() == 0) {
			} else {
				// Pending tags end at the indent column, and the text continues from there.
				cursorX = (int) (indentWidth * textPaint.measureText("正"));
				drawPendingTags(canvas, cursorX, light);
				pendingTags = new ArrayList<ItemTagObject>();
			}
		}

		while (tagText.length() > 0) {
			WrapResult result = measureFit(tagText, (textWidth - cursorX),
					textPaint);
			String nextText = tagText.substring(0, result.count);
			if (needDraw) {
				drawColoredText(canvas, nextText, cursorX, baseY, light,
						textPaint);
			}
			if (nextText.equals(tagText)) {
				cursorX += result.width;
				break;
			} else {
				// With a width attribute, continuation lines start again at the indent column
				// instead of at x 0, and they advance spacingFactor rows.
				if (indentWidth > 0) {
					cursorX = (int) (indentWidth * textPaint.measureText("正"));
					baseY = (int) (baseY + getLineHeight() * spacingFactor);
					row += spacingFactor;
				} else {
					// Without an indent, type "1" advances spacingFactor rows and returns cursorX
					// to 0.
					newLineWithSpacing(canvas, "1");
				}
				tagText = tagText.substring(result.count);
			}
		}
		// Images come after the text. drawImageTag first breaks to a new line unless cursorX is 0.
		for (int i = 0; i < tags.size(); i++) {
			tag = tags.get(i);
			String tagContent = tag.getImg();
			if (!tagContent.isEmpty() && !BitmapLoader.isIcon(tagContent)) {
				drawImageTag(canvas, tagContent);
			}
		}
	}

	/**
	 * Lays out tags one by one with per-tag style, superscripts and decorations, wrapping to
	 * indentX rather than 0. applyTagStyle sets each tag's style and initPaints clears it before
	 * the next tag. In compact mode a tag with a superscript is placed as one unit; other tags
	 * wrap character by character.
	 */
	protected void layoutTagRow(Canvas canvas, ArrayList<ItemTagObject> tags,
			boolean light) {
		boolean needDraw = canvas != null;
		pendingTags = new ArrayList<ItemTagObject>();
		if (tags == null || tags.isEmpty()) {
			return;
		}

		ItemTagObject tag = tags.get(0);
		String lineAttrOne = tag.getSpan();
		if (lineAttrOne != null && !lineAttrOne.isEmpty()) {
			cursorX = (int) (Integer.parseInt(lineAttrOne) * textPaint
					.measureText("正"));
		}

		String lineAttrTwo = tag.getWidth();
		if (lineAttrTwo != null && !lineAttrTwo.isEmpty()) {
			// For example, width "3" with a 30-pixel glyph gives an indentX of 90.
			indentX = (int) (Integer.parseInt(lineAttrTwo) * textPaint.measureText("正"));
		} else {
			indentX = 0;
		}

		if ("te".equals(tag.getName())) {
			cursorX = measureTagLine(tags);
		}

		for (int j = 0; j < tags.size(); j++) {
			tag = tags.get(j);
			applyTagStyle(canvas,tag);
			String tagContent = tag.getContent();
			String su = tag.getSuperscript();
			// Start x of this tag's part on the current line, so decorations cover only what lies
			// on that line.
			int rowStartX = cursorX;

			if (!"".equals(lineAttrTwo)) {
				// "tr" tags are held back until the first non-"tr" tag or the end of the list.
				// initPaints then undoes the style applyTagStyle just set.
				if ("tr".equals(tag.getName())) {
					pendingTags.add(tag);
					initPaints();
					continue;
				} else {
					if (pendingTags == null || pendingTags.size() == 0) {
					} else {
						cursorX = indentX;
						drawPendingTags(canvas, cursorX, light);
						pendingTags = new ArrayList<ItemTagObject>();
					}
				}
			}

			if (!su.isEmpty() && compact) {
				int suWidth = (int) centerPaint.measureText(su);
				int wordWidth = (int) textPaint.measureText(tagContent);
				int suTotalWidth = suWidth < wordWidth ? wordWidth : suWidth;

				// A word with a superscript that does not fit between the indent column and the end
				// of the line can never fit, so it is skipped. Retrying it would repeat forever.
				if (suTotalWidth >= textWidth - indentX) {
					initPaints();
					continue;
				}

				if (suTotalWidth < (textWidth - cursorX)) {
					if (needDraw) {
						drawColoredText(canvas, su,
								cursorX + suTotalWidth / 2, baseY - (lineHeight * 3) / 4,
								light, centerPaint);
						int startX = suWidth < wordWidth ? 0 : (suWidth - wordWidth) / 2;
						drawColoredText(canvas, tagContent, cursorX + startX,
								baseY, light, textPaint);
					}
					cursorX += suTotalWidth;
					drawDecorations(canvas, rowStartX, tag);
				} else {
					// The unit does not fit: move to the indent on the next line, and step j back
					// so the same tag is retried.
					cursorX = indentX;
					baseY = (int) (baseY + getLineHeight() * spacingFactor);
					row += spacingFactor;
					j = j - 1;
				}
			} else {
				for (int i = 0; i < tagContent.length(); i++) {
					String nextText = tagContent.substring(i, i + 1);
					int nextWidth = (int) textPaint.measureText(nextText);
					if (nextWidth < (textWidth - cursorX)) {
						if (needDraw) {
							drawColoredText(canvas, nextText, cursorX,
									baseY, light, textPaint);
						}
						cursorX += nextWidth;
					} else {
						// Before wrapping, decorate the part already drawn on this line, then
						// restart the decoration span at the indent.
						drawDecorations(canvas, rowStartX, tag);
						rowStartX = indentX;
						cursorX = indentX;
						baseY = (int) (baseY + getLineHeight() * spacingFactor);
						row += spacingFactor;
						i = i - 1;
					}
				}
				// Decorates the tag's last part, on the line where it ended.
				drawDecorations(canvas, rowStartX, tag);
			}

			initPaints();
		}

		// Flushes "tr" tags left at the end, for example when every tag was "tr".
		if (pendingTags == null || pendingTags.size() == 0) {
		} else {
			cursorX = indentX;
			drawPendingTags(canvas, cursorX, light);
			pendingTags = new ArrayList<ItemTagObject>();
		}
	}

	/**
	 * Draws wrapped text with weakTextPaint from a given start point, without touching cursorX or
	 * baseY. The end point is saved for isBeforeSavedPos.
	 */
	protected void layoutTagLineAt(Canvas canvas, int startX, int startY,
			ArrayList<ItemTagObject> tags, String tagText, boolean light) {
		boolean needDraw = canvas != null;
		if (tags == null || tags.isEmpty()) {
			return;
		}
		ItemTagObject tag = tags.get(0);
		String name = tag.getName();
		if ("space".equals(name)) {
			startX += (textSize * 2);
		}
		if ("spacejp".equals(name)) {

			switch (zoom) {
			case 2:
				startX += (textSize * 2);
				break;
			default:
				startX += (textSize);
				break;
			}
		}

		// "te" overrides the space gaps with the right-aligned start from measureTagLine.
		if ("te".equals(tags.get(0).getName())) {
			startX = measureTagLine(tags);
		}

		while (tagText.length() > 0) {
			WrapResult result = measureFit(tagText, (textWidth - startX),
					weakTextPaint);
			String nextText = tagText.substring(0, result.count);
			if (needDraw) {
				drawColoredText(canvas, nextText, startX, startY, light,
						weakTextPaint);
			}
			if (nextText.equals(tagText)) {
				startX += result.width;
				break;
			} else {
				// Continuation lines start at indentX, as left by the last layoutTagRow call.
				startX = indentX;
				startY = (int) (startY + lineHeight * spacingFactor);
				tagText = tagText.substring(result.count);
			}
		}

		savedX = startX;
		savedY = startY;
	}

	/**
	 * True when (x, y) comes before the saved end point in reading order: on the same baseline
	 * when x is left of savedX, otherwise when y is above savedY. With savedX 100 and savedY 200,
	 * both (50, 200) and (300, 150) are before it, but (150, 200) is not.
	 */
	protected boolean isBeforeSavedPos(int x, int y) {
		if (y == savedY) {
			return savedX > x;
		} else {
			return y < savedY;
		}
	}

	// Counts the leading characters of text that fit into restwidth.
	private WrapResult measureFit(String text, int restwidth, Paint paint) {
		WrapResult result = new WrapResult();
		for (int i = 0; i < text.length(); i++) {
			String nextText = text.substring(i, i + 1);
			int nextWidth = (int) paint.measureText(nextText);
			// Strictly less than, so a character that exactly reaches restwidth does not fit. For
			// example, widths 10, 10, 10 with restwidth 30 give count 2 and width 20. A restwidth
			// of 0 or less gives count 0.
			if ((result.width + nextWidth) < restwidth) {
				result.width += nextWidth;
				result.count++;
			} else {
				break;
			}
		}
		return result;
	}

	/**
	 * type "1" advances spacingFactor rows, "2" two rows, and "3" two rows plus a divider image. Any
	 * other type advances one row, or 1.5 rows when compact. row collects the total rows advanced.
	 */
	protected void newLineWithSpacing(Canvas canvas, String type) {
		float nSpacingRows = 1.0f;
		if ("1".equals(type)) {
			nSpacingRows = spacingFactor;
		} else if ("2".equals(type)) {
			nSpacingRows = 2.0f;
		} else if ("3".equals(type)) {
			nSpacingRows = 2.0f;
			if (canvas != null) {
				drawLineImage(canvas);
			}
		} else {
			if (compact) {
				nSpacingRows = 1.5f;
			}
		}
		// Every break returns the cursor to x 0; callers that need an indent set cursorX
		// themselves instead of calling this method.
		cursorX = 0;
		// For example, type "2" with a getLineHeight() of 40 moves baseY down by 80.
		baseY = (int) (baseY + getLineHeight() * nSpacingRows);
		row += nSpacingRows;
	}

	/**
	 * Draws the divider bitmap centred horizontally with its top at the baseline; nothing is drawn
	 * if the resource does not load.
	 */
	protected void drawLineImage(Canvas canvas) {
		Bitmap bmp = BitmapLoader.loadResource(R.drawable.text_line);
		if (bmp != null) {
			canvas.drawBitmap(bmp, (textWidth - bmp.getWidth()) / 2, baseY,
					null);
		}
	}

	/**
	 * Applies one tag's style before its text: bold for textsize "1", bold in the light colour for
	 * light "true", the space or spacejp cursor gap, and the tag's image. initPaints undoes the
	 * paint changes.
	 */
	private void applyTagStyle(Canvas canvas, ItemTagObject tag) {
		String txtsze = tag.getTextsize();
		String name = tag.getName();
		String tag_img = tag.getImg();
		String light = tag.getLight();

		if ("1".equals(txtsze)) {
			textPaint.setFakeBoldText(true);
		}
		if ("space".equals(name)) {
			cursorX += (textSize * 2);
		}
		if ("spacejp".equals(name)) {

			// spacejp adds two textSize widths at zoom 2 and one otherwise.
			switch (zoom) {
			case 2:
				cursorX += (textSize * 2);
				break;
			default:
				cursorX += (textSize);
				break;
			}
		}

		if ("true".equals(light)) {
			textPaint.setColor(getResources().getColor(R.color.light));
			textPaint.setFakeBoldText(true);
		}

		if (!tag_img.isEmpty()) {
			drawImageTag(canvas, tag_img);
		}
	}

	/**
	 * Icons are drawn inline at text height. Other images break to their own line and are drawn
	 * only when imageFolder is set; the break also happens in the measure pass.
	 */
	private void drawImageTag(Canvas canvas, String tag_img) {
		if (BitmapLoader.isIcon(tag_img)) {
			Bitmap bitmap = loadBitmap(tag_img, null, 0f);
			if (bitmap != null) {
				drawInlineBitmap(canvas, bitmap, tag_img);
			}
		} else {
			if (cursorX != 0) {
				newLineWithSpacing(canvas, "");
			}
			if (imageFolder != null) {
				Bitmap bitmap = loadBitmap(tag_img, null, 0f);
				if (bitmap != null) {
					drawScaledBitmap(canvas, bitmap, tag_img);
				}
			}
		}
	}

	/**
	 * Resets textPaint to non-bold gray; the text size is left as it is.
	 */
	private void initPaints() {
		textPaint.setFakeBoldText(false);
		textPaint.setColor(getResources().getColor(R.color.gray));
	}

	/**
	 * Draws a block image, scaled down to fit textWidth if needed and centred, records it as a
	 * region, then moves the cursor below it. The measure pass computes the scaled height without
	 * creating the scaled bitmap.
	 */
	public void drawScaledBitmap(Canvas canvas, Bitmap bitmap, String imgName) {
		try {
			int rows = 0;
			float scaleRate = 1.0f;
			if (textWidth < bitmap.getWidth()) {
				// For example, a textWidth of 600 and a bitmap 1200 pixels wide give 0.5.
				scaleRate = ((float) textWidth / (float) bitmap.getWidth());
			}
			Bitmap dstBmp = null;

			if (canvas != null) {
				// The scaled copy is cached under "dst_" plus the name; once cached, later calls
				// get it back whatever scale they pass.
				dstBmp = loadBitmap("dst_" + imgName, bitmap, scaleRate);
				if (dstBmp == null) {
					return;
				}
				int xOffset = 0;
				if (dstBmp.getWidth() < textWidth) {
					xOffset = (textWidth - dstBmp.getWidth()) / 2;
				}
				canvas.drawBitmap(dstBmp, cursorX + xOffset, baseY, null);
				addRegion(cursorX + xOffset, baseY, dstBmp.getWidth(),
						dstBmp.getHeight(), imgName);
				// Rows covered, rounded down plus one: a 100-pixel image with lineHeight 40 takes
				// 100 / 40 + 1 = 3 rows.
				rows = dstBmp.getHeight() / lineHeight + 1;
			} else {
				rows = (int) (bitmap.getHeight() * scaleRate) / lineHeight + 1;
			}

			cursorX = 0;
			row += rows;
			baseY += lineHeight * rows;
		} catch (OutOfMemoryError oom) {
		}
	}

	public void drawInlineBitmap(Canvas canvas, Bitmap bitmap, String imgName) {
		try {
			// The bitmap is scaled so its height equals textSize. For example, a bitmap 40 pixels
			// high with a textSize of 20 gives a factor of 0.5, and cursorX advances by half the
			// bitmap's width.
			float heightScale = (float) textSize / bitmap.getHeight();
			if (canvas != null) {
				Bitmap dstBmp = loadBitmap("dst_" + imgName, bitmap, heightScale);
				if (dstBmp == null) {
					return;
				}
				// Wraps first when the scaled bitmap would pass the right edge, then draws it two
				// thirds of a line above the baseline so it sits within the text line.
				if (dstBmp.getWidth() > textWidth - cursorX) {
					newLineWithSpacing(canvas, "1");
				}
				int startY = baseY - (lineHeight * 2) / 3;
				canvas.drawBitmap(dstBmp, cursorX, startY, null);
			} else if (Math.round(bitmap.getWidth() * heightScale) > textWidth - cursorX) {
				// The measure pass breaks the line where drawing will, at the scaled width.
				newLineWithSpacing(canvas, "1");
			}
			// The advance uses the unscaled width times the factor, the same sum in both passes.
			cursorX = (int) (cursorX + bitmap.getWidth() * heightScale);
		} catch (OutOfMemoryError oom) {
		}
	}

	/**
	 * Places a bitmap like drawInlineBitmap, but scales it directly without the cache and stores
	 * the drawn bounds in currentRegion with empty text.
	 */
	public void drawBitmapToHeight(Canvas canvas, Bitmap bitmap) {
		try {
			float heightScale = (float) textSize / bitmap.getHeight();
			if (canvas != null) {

				Matrix matrix = new Matrix();
				matrix.postScale(heightScale, heightScale);
				Bitmap dstBmp = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (dstBmp.getWidth() > textWidth - cursorX) {
					newLineWithSpacing(canvas, "1");
				}
				int startY = baseY - (lineHeight * 2) / 3;
				canvas.drawBitmap(dstBmp, cursorX, startY, null);
				currentRegion.text = "";
				currentRegion.left = cursorX;
				currentRegion.top = startY;
				currentRegion.right = cursorX + dstBmp.getWidth();
				currentRegion.bottom = startY + dstBmp.getHeight();
			}
			cursorX = (int) (cursorX + bitmap.getWidth() * heightScale);
		} catch (OutOfMemoryError oom) {
		}
	}

	/**
	 * Each decoration spans from leftTopX to the current cursorX, so it must be called after
	 * cursorX has advanced past the text.
	 */
	private void drawDecorations(Canvas canvas, int leftTopX, ItemTagObject tag) {
		String flagLine = tag.getSubline();
		String flagBox = tag.getBox();
		String flagShadow = tag.getShadow();

		if ("true".equals(flagLine)) {
			drawUnderline(canvas, leftTopX);
		}

		if ("true".equals(flagBox)) {
			drawBox(canvas, leftTopX);
		}

		if ("true".equals(flagShadow)) {
			drawShadow(canvas, leftTopX);
		}
	}

	private void drawUnderline(Canvas canvas, int x1) {
		if (canvas != null) {
			// The underline sits an eighth of a line below the baseline, the same depth the box
			// and shadow reach down to.
			int indexY = baseY + lineHeight / 8;
			canvas.drawLine(x1, indexY, cursorX, indexY, strokePaint);
		}
	}

	private void drawBox(Canvas canvas, int x1) {
		if (canvas != null) {
			// Box and shadow reach from three quarters of a line above the baseline; the box's
			// left edge is moved in by the stroke width.
			int leftTopY = baseY - (lineHeight * 3) / 4;
			int rightBottomY = baseY + lineHeight / 8;
			RectF rect = new RectF(x1
					+ (float) strokePaint.getStrokeWidth(), leftTopY,
					cursorX, rightBottomY);
			canvas.drawRect(rect, strokePaint);
		}
	}

	private void drawShadow(Canvas canvas, int x1) {
		// A new fill paint in weak gray is created on every call.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.weak_gray));
		paint.setStyle(Paint.Style.FILL);
		if (canvas != null) {
			int leftTopY = baseY - (lineHeight * 3) / 4;
			int rightBottomY = baseY + lineHeight / 8;
			RectF rect = new RectF(x1, leftTopY, cursorX, rightBottomY);
			canvas.drawRect(rect, paint);
		}
	}

	// Computes the start x at which the tags end right-aligned on their last line.
	private int measureTagLine(ArrayList<ItemTagObject> tags) {
		// The right edge is one glyph short of textWidth.
		int saveWidth = (int) (textWidth - textPaint.measureText("正"));
		int offsetX = saveWidth;
		// Walks tags and characters backwards, subtracting widths from the right edge. When an
		// item passes 0, the position resets to the right edge as if on the line above, and the
		// item is retried. The value returned is the start x of the earliest of these lines.
		for (int j = tags.size() - 1; j >= 0; j--) {
			ItemTagObject tag = tags.get(j);
			String tag_content = tag.getContent();
			String su = tags.get(j).getSuperscript();

			if (!su.isEmpty() && compact) {

				int suWidth = (int) centerPaint.measureText(su);
				int wordWidth = (int) textPaint.measureText(tag_content);
				int suTotalWidth = suWidth < wordWidth ? wordWidth : suWidth;

				// A word that does not fit before the last glyph's room is skipped, as retrying it
				// would repeat forever.
				if (suTotalWidth >= saveWidth) {
					continue;
				}

				if (suTotalWidth < offsetX) {
					offsetX -= suTotalWidth;
				} else {
					offsetX = saveWidth;
					// The loop's j-- cancels j + 1, so the same tag is retried on a fresh line.
					j = j + 1;
				}
			} else {
				for (int i = tag_content.length() - 1; i >= 0; i--) {
					String nextText = tag_content.substring(i, i + 1);
					float nextWidth = textPaint.measureText(nextText);
					offsetX -= nextWidth;
					if (offsetX < 0) {
						offsetX = saveWidth;
						// The loop's i-- cancels i + 1, so the same character is retried from the
						// right edge.
						i = i + 1;
					}
				}
			}
		}
		return offsetX;
	}

	/**
	 * Returns the bitmap cached under name and loads it on a miss. Six fixed names map to
	 * drawables, "dst_" names become a scaled copy of defaultBitmap, and other names are read from
	 * imageFolder on external storage. The loaded value, null included, goes to cacheBitmap, and
	 * the result is read back from the cache.
	 */
	private Bitmap loadBitmap(String name, Bitmap defaultBitmap, float scale) {
		Bitmap bitmap = null;
		try {
			bitmap = MiddleLessonActivity.getCachedBitmap(name);
			if (bitmap == null) {
				if ("nav".equals(name)) {
					int resImg = R.drawable.square;
					bitmap = BitmapLoader.loadResource(resImg);
				} else if ("find".equals(name)) {
					int resImg = R.drawable.find;
					bitmap = BitmapLoader.loadResource(resImg);
				} else if ("rev".equals(name)) {
					int resImg = R.drawable.rev;
					bitmap = BitmapLoader.loadResource(resImg);
				} else if ("caller".equals(name)) {
					int resImg = R.drawable.caller;
					bitmap = BitmapLoader.loadResource(resImg);
				} else if ("receiver".equals(name)) {
					int resImg = R.drawable.receiver;
					bitmap = BitmapLoader.loadResource(resImg);
				} else if ("recordBtn".equals(name)) {
					int resImg = R.drawable.record;
					bitmap = BitmapLoader.loadResource(resImg);
				} else if (name.startsWith("dst_") && defaultBitmap != null) {
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					bitmap = Bitmap.createBitmap(defaultBitmap, 0, 0, defaultBitmap.getWidth(), defaultBitmap.getHeight(), matrix, true);
				} else if (imageFolder != null) {
					// The path is the external storage root, then imageFolder, then the name. A
					// load failure is printed and leaves bitmap null.
					String path = Environment.getExternalStorageDirectory().getPath() + imageFolder + File.separator + name;
					try {
						bitmap = BitmapLoader.loadFile(path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				MiddleLessonActivity.cacheBitmap(name, bitmap);
			}
		} catch (OutOfMemoryError e) {
		}
		return MiddleLessonActivity.getCachedBitmap(name);
	}

}
