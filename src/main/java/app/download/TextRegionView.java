/*
 * A view that keeps a list of rectangular regions, each tagged with an image path, and opens the
 * image-details screen for the region containing a clicked point. Each constructor reads the
 * configured font size, converts it from dip to pixels and builds the paints from it, so all
 * paints share one size base. addRegion records regions, handleClick hit-tests a point against
 * them, and openImageDetails launches the activity with the path and the folder from
 * setImageFolder. The other setters only store sizes and a handler.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activity.ImageDetailsActivity;

import java.util.ArrayList;

public class TextRegionView extends View {

	/**
	 * Bounds of one clickable area and the image path it opens; right and bottom count as inside
	 * in the hit test.
	 */
	public static class Region {
		String text = "";
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;

		protected Region() {

		}
	}

	protected Paint textPaint;
	protected Paint weakTextPaint;
	protected Paint smallWeakPaint;
	protected Paint centerPaint;
	protected Paint strokePaint;

	protected Matrix matrix;
	protected BitmapDrawable backgroundDrawable;

	protected int textWidth = 0;
	protected int textHeight = 0;

	protected int cursorX = 0;
	protected int baseY = 0;

	protected float row = 0.0f;
	protected float spacingFactor = 0;
	protected int textSize = 0;
	protected int smallTextSize = 0;

	protected int lineHeight = 0;
	protected int lineWidth = 0;

	protected boolean compact = false;
	/** The display mode drawn last: MODE_SINGLE, MODE_DOUBLE or MODE_TRIPLE. */
	protected int mode = MODE_SINGLE;

	protected Region currentRegion = new Region();
	protected ArrayList<Region> regions =  new ArrayList<Region>();

	protected String imageFolder = null;
	protected int zoom = 1;
	protected Handler handler = null;

	protected static final float SCALE_NORMAL = 1.0f;
	protected static final float SCALE_MEDIUM = 1.5f;
	protected static final float SCALE_LARGE = 2.0f;
	protected static final float SCALE_XL = 2.5f;
	protected static final float SCALE_XXL = 3.0f;

	public static final int MODE_SINGLE = 1;
	public static final int MODE_DOUBLE = 2;
	public static final int MODE_TRIPLE = 3;

	public TextRegionView(Context context) {
		super(context);
		// The cast throws ClassCastException if a background is set that is not a BitmapDrawable;
		// no background gives null.
		backgroundDrawable = (BitmapDrawable) getBackground();
		textSize = AppUtils.dip2px(context, FontSizeHelper.getSize(context));
		// Two dip below the configured size, taken before the conversion to pixels.
		smallTextSize = AppUtils.dip2px(context, FontSizeHelper.getSize(context) - 2) ;
		// initPaints reads textSize, so it must run after textSize is set.
		initPaints();
	}

	public TextRegionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundDrawable = (BitmapDrawable) getBackground();
		textSize = AppUtils.dip2px(context, FontSizeHelper.getSize(context));
		smallTextSize = AppUtils.dip2px(context, FontSizeHelper.getSize(context) - 2) ;
		initPaints();
	}

	public TextRegionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		backgroundDrawable = (BitmapDrawable) getBackground();
		textSize = AppUtils.dip2px(context, FontSizeHelper.getSize(context));
		smallTextSize = AppUtils.dip2px(context, FontSizeHelper.getSize(context) - 2) ;
		initPaints();

	}

	private void initPaints() {
		matrix = new Matrix();
		
		textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setAntiAlias(true);
		textPaint.setColor(getResources().getColor(R.color.gray));
		textPaint.setTextSize(textSize);
		
		weakTextPaint = new Paint();
		weakTextPaint.setTextAlign(Paint.Align.LEFT);
		weakTextPaint.setAntiAlias(true);
		weakTextPaint.setColor(getResources().getColor(R.color.weak_gray));
		weakTextPaint.setTextSize(textSize);

		centerPaint = new Paint();
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setAntiAlias(true);
		centerPaint.setColor(getResources().getColor(R.color.gray));
		// Half the text size: with textSize 30 px this paint uses 15 px.
		centerPaint.setTextSize(textSize/2);

		smallWeakPaint = new Paint();
		smallWeakPaint.setTextAlign(Paint.Align.LEFT);
		smallWeakPaint.setAntiAlias(true);
		smallWeakPaint.setColor(getResources().getColor(R.color.weak_gray));
		// Two pixels below textSize: 30 px gives 28 px.
		smallWeakPaint.setTextSize(textSize - 2);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(getResources().getColor(R.color.gray));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
	}

	public void setTextWidth(int width)
	{
		this.textWidth = width;
	}

	public int getTextWidth()
	{
		return textWidth;
	}

	public void setTextHeight(int height)
	{
		this.textHeight = height;
	}

	public int getTextHeight()
	{
		return textHeight;
	}

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * Turns a width and height into right and bottom edges: left 10 with width 50 gives right 60.
	 * Regions accumulate in the list in call order.
	 */
	protected void addRegion(int left, int top, int width, int height, String text)
	{
		Region textCell = new Region();
		textCell.text = text;
		textCell.left = left;
		textCell.top = top;
		textCell.right = left + width;
		textCell.bottom = top + height;
		regions.add(textCell);
	}

	protected void handleClick(int x, int y)
	{
		// Regions are tested in insertion order and the first containing the point wins, so a
		// point on a shared edge goes to the earlier region.
		for (Region textCell : regions)
		{
			if (x >= textCell.left && x <= textCell.right)
			{
				if (y >= textCell.top && y <= textCell.bottom)
				{
					openImageDetails(textCell.text);
					break;
				}
			}
		}
	}

	private void openImageDetails(String imgPath)
	{
		// A null path does nothing; an empty string still opens the screen.
		if (imgPath == null) {
			return;
		}
		Intent intent = new Intent(getContext(), ImageDetailsActivity.class);
		intent.putExtra("image_path", imgPath);
		// The folder is whatever setImageFolder last stored, or null if it was never called.
		intent.putExtra("sdcard_image_path", imageFolder);
		intent.putExtra("image_type", ImageDetailsActivity.ImageFormType.SDCARD);
		getContext().startActivity(intent);
	}

	public void setImageFolder(String imageFolder)
	{
		this.imageFolder = imageFolder;
	}

}
