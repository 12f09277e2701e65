package app.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.DORLAVIO.biaori.R;

/**
 * A slide switch: a tap slides the block to the other side while the theme colour fades in (on)
 * or out (off), on a FadeRunnable; FadeHandler then tells the listener on the UI thread.
 */
public class FadeController extends View {

	public interface SwitchListener {
		void onSwitchOn();

		void onSwitchOff();
	}

	public static final int SHAPE_RECT = 1;
	public static final int SHAPE_CIRCLE = 2;

	SwitchListener listener;
	/** Progress of the slide, from minAlpha (off) to maxAlpha (on). */
	int currentAlpha;
	/**
	 * onDraw divides by maxAlpha - minAlpha, so the two must differ.
	 */
	int maxAlpha = 100;
	int minAlpha = 0;
	/** The theme colour's alpha, 0 (off) to 255 (on). */
	int alphaInt;
	/** Whether the switch is on. */
	boolean switchedOn;
	int lastAlpha;
	private int themeColor;
	private int shape;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final FadeHandler handler = new FadeHandler(this);

	public FadeController(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
		themeColor = a.getColor(R.styleable.slideswitch_themeColor, Color.rgb(0x3C, 0xB3, 0x71));
		shape = a.getInt(R.styleable.slideswitch_shape, SHAPE_RECT);
		setState(a.getBoolean(R.styleable.slideswitch_isOpen, false));
		a.recycle();
		setClickable(true);
	}

	public void setState(boolean on) {
		switchedOn = on;
		currentAlpha = on ? maxAlpha : minAlpha;
		lastAlpha = currentAlpha;
		// The colour jumps to its end state along with the block, so no slide is drawn.
		alphaInt = on ? 255 : 0;
		invalidate();
	}

	public void setShapeType(int shape) {
		this.shape = shape;
		invalidate();
	}

	public void setSlideListener(SwitchListener listener) {
		this.listener = listener;
	}

	/** Redraws from the sliding thread. */
	void update() {
		// postInvalidate is used because FadeRunnable calls this off the UI thread.
		postInvalidate();
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// Each tap starts a new thread that slides toward the opposite state.
		new Thread(new FadeRunnable(this, !switchedOn, handler)).start();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// SHAPE_CIRCLE gives round ends with radius h/2; otherwise the corners are h/8.
		float radius = shape == SHAPE_CIRCLE ? h / 2 : h / 8;
		paint.setColor(Color.LTGRAY);
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		paint.setColor(themeColor);
		// The theme colour is painted over the grey at alphaInt, so the grey shows through while
		// it fades.
		paint.setAlpha(alphaInt);
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		// The block is h wide and travels w - h. For example, w 100, h 40 and progress 50 of
		// 0..100 put it at left 30.
		float left = (w - h) * (currentAlpha - minAlpha) / (maxAlpha - minAlpha);
		paint.setColor(Color.WHITE);
		float inset = h / 10;
		canvas.drawRoundRect(new RectF(left + inset, inset, left + h - inset, h - inset), radius, radius, paint);
	}
}
