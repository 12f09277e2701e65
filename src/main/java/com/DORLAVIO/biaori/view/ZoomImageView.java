/*
 * Fits a picture to the view, then zooms and pans it through one Matrix whose current zoom over
 * the fitted size is kept in zoom. Pinch and double tap both go through zoomBy, which clamps the
 * zoom. A new picture or a new view size calls fit, which drops any zoom.
 */
package com.DORLAVIO.biaori.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a picture fitted and centred; pinch zooms it (up to four times), a double tap zooms to
 * twice or back, and a drag moves the zoomed picture.
 */
public class ZoomImageView extends ImageView {
	/**
	 * The upper bound for zoom; zoomBy keeps zoom between 1 and this value.
	 */
	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	/** The zoom over the fitted size; 1 is fitted. */
	private float zoom = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type is what makes the view draw with setImageMatrix; under any other
		// scale type the zoom matrix would have no effect.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Zoomed in, the factor 1/zoom brings the target to 1 and so refits; for example,
				// zoom 3 gives a factor of one third. At zoom 1 the factor is 2.
				zoomBy(zoom > 1f ? 1f / zoom : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (zoom > 1f) {
					matrix.postTranslate(-dx, -dy);
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		// Before layout the width is 0, and some drawables have no intrinsic size; either way the
		// matrix is left as it was.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		// For example, a 1000x500 view and a 2000x500 picture give min(0.5, 1) = 0.5, so the
		// picture is drawn 1000x250 and shifted down by 125.
		float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(s, s);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
		zoom = 1f;
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float x, float y) {
		float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
		if (target == 1f) {
			fit();
			return;
		}
		// Scaling by target/zoom moves the matrix to the absolute target: zoom 3 with factor 2
		// clamps to 4, so the step is 4/3.
		matrix.postScale(target / zoom, target / zoom, x, y);
		zoom = target;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the whole touch stream coming, which the detectors need from the
		// first DOWN onward.
		return true;
	}
}
