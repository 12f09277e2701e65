package app.download;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose open group keeps its header at the top while its children scroll
 * under it. The floating header works like the real one: a tap opens or closes its group
 * (GroupToggleRunnable), a press shows (PressedStateRunnable), and a long press opens the list's
 * context menu for the group (LongPressListener).
 */
public class ExpandableGroupView extends ExpandableListView {

	ExpandableListAdapter adapter;
	/** The group whose header floats, -1 when none does. */
	int groupPosition = -1;
	/** The floating header. */
	View targetView;
	/** The view that shows the press: the floating header. */
	View pressedView;
	private int headerOffset;
	private final GestureDetector gestureDetector;
	/**
	 * The runnables are created once, so removeCallbacks cancels the very instance that was
	 * posted.
	 */
	private final Runnable toggleRunnable = new GroupToggleRunnable(this);
	private final Runnable pressedRunnable = new PressedStateRunnable(this);

	public ExpandableGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The long press is detected from the events fed to it in dispatchTouchEvent.
		gestureDetector = new GestureDetector(context, new LongPressListener(this));
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The header is drawn after the children so that it covers them.
		super.dispatchDraw(canvas);
		int group = adapter == null || getChildCount() == 0 ? -1
				: getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		// If the first visible row is the group's own header, at or below the top padding, the
		// real header is showing and nothing floats.
		boolean headerShown = group >= 0 && getPackedPositionType(getExpandableListPosition(getFirstVisiblePosition()))
				== PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= getPaddingTop();
		if (group < 0 || !isGroupExpanded(group) || headerShown) {
			groupPosition = -1;
			return;
		}
		// The header view is reused only for the same group; a different group gets a fresh one.
		targetView = adapter.getGroupView(group, true, group == groupPosition ? targetView : null, this);
		groupPosition = group;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The header is measured at the list's inner width and left free to be as tall as it
		// likes.
		targetView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		targetView.layout(0, 0, width, targetView.getMeasuredHeight());
		// The next group's header pushes this one up as it arrives.
		headerOffset = 0;
		if (group + 1 < adapter.getGroupCount()) {
			int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - getFirstVisiblePosition();
			if (next >= 0 && next < getChildCount()) {
				// The offset is never positive. For example, a 60 px header with the next header
				// 40 px below the padding gives -20, so the header moves up 20 px.
				headerOffset = Math.min(0, getChildAt(next).getTop() - getPaddingTop() - targetView.getHeight());
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + headerOffset);
		targetView.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches below the floating header, offset included, reach the list as usual.
		if (groupPosition < 0 || targetView == null
				|| ev.getY() > getPaddingTop() + headerOffset + targetView.getHeight()) {
			return super.dispatchTouchEvent(ev);
		}
		gestureDetector.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedView = targetView;
			// The pressed look waits for the tap timeout, so a quick tap does not flash it.
			postDelayed(pressedRunnable, ViewConfiguration.getTapTimeout());
			break;
		case MotionEvent.ACTION_UP:
			// The toggle is posted, so it runs after this event has been handled.
			post(toggleRunnable);
			clearPressed();
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPressed();
			break;
		}
		// Every event over the floating header is consumed, so the rows under it never see it.
		return true;
	}

	/** Shows the floating header as pressed. */
	void markPressed() {
		targetView.setPressed(true);
		invalidate();
	}

	private void clearPressed() {
		removeCallbacks(pressedRunnable);
		setPressed(false);
		if (pressedView != null) {
			pressedView.setPressed(false);
		}
		invalidate();
	}
}
