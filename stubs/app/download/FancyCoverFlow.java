/*
 * Stand-in for the cover-flow widget the shelf imports (not served by any registry): a small
 * replacement on the framework's Gallery. Children beside the selected one are drawn faded,
 * desaturated, scaled down and turned by how far they stand from the centre, up to the full
 * effect at one child width (or at actionDistance, when that is shorter).
 */
package app.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.DORLAVIO.biaori.R;

@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	private float unselectedAlpha = 0.3f;
	private float unselectedSaturation = 1f;
	private float unselectedScale = 0.75f;
	private int maxRotation = 75;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = Integer.MAX_VALUE;
	private final Camera camera = new Camera();
	private final Paint paint = new Paint();

	public FancyCoverFlow(Context context) {
		this(context, null);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
		unselectedAlpha = a.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, unselectedAlpha);
		unselectedSaturation = a.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, unselectedSaturation);
		unselectedScale = a.getFloat(R.styleable.FancyCoverFlow_unselectedScale, unselectedScale);
		maxRotation = a.getInteger(R.styleable.FancyCoverFlow_maxRotation, maxRotation);
		scaleDownGravity = a.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, scaleDownGravity);
		actionDistance = a.getInteger(R.styleable.FancyCoverFlow_actionDistance, actionDistance);
		a.recycle();
		setStaticTransformationsEnabled(true);
	}

	public void setUnselectedAlpha(float alpha) {
		unselectedAlpha = alpha;
		invalidate();
	}

	public void setUnselectedSaturation(float saturation) {
		unselectedSaturation = saturation;
		invalidate();
	}

	public void setUnselectedScale(float scale) {
		unselectedScale = scale;
		invalidate();
	}

	public void setMaxRotation(int degrees) {
		maxRotation = degrees;
		invalidate();
	}

	/** Where a scaled-down child stays anchored: 0 its top, 1 its bottom. */
	public void setScaleDownGravity(float gravity) {
		scaleDownGravity = gravity;
		invalidate();
	}

	public void setActionDistance(int distance) {
		actionDistance = distance;
		invalidate();
	}

	/** Runs the Gallery's scrolling steps (which post themselves) once an animation frame. */
	@Override
	public boolean post(Runnable action) {
		postOnAnimation(action);
		return true;
	}

	/** How far the child stands from the centre: -1 (full effect, left) to 1 (right). */
	private float effect(View child) {
		int centre = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int offset = child.getLeft() + child.getWidth() / 2 - centre;
		float range = Math.max(1, Math.min(actionDistance, child.getWidth()));
		return Math.max(-1f, Math.min(1f, offset / range));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float effect = effect(child);
		float away = Math.abs(effect);
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1f - away * (1f - unselectedAlpha));
		Matrix matrix = t.getMatrix();
		int w = child.getWidth();
		int h = child.getHeight();
		if (maxRotation != 0) {
			camera.save();
			camera.rotateY(-effect * maxRotation);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-w / 2f, -h / 2f);
			matrix.postTranslate(w / 2f, h / 2f);
		}
		float scale = 1f - away * (1f - unselectedScale);
		matrix.postScale(scale, scale, w / 2f, h * scaleDownGravity);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1f - Math.abs(effect(child)) * (1f - unselectedSaturation);
		if (saturation >= 1f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		ColorMatrix colors = new ColorMatrix();
		colors.setSaturation(saturation);
		paint.setColorFilter(new ColorMatrixColorFilter(colors));
		int layer = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(layer);
		return more;
	}
}
