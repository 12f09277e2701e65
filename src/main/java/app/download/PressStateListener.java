/*
 * Keeps the target view's selected state in step with a touch: down selects it, while up, cancel
 * and outside clear it. Move copies the pressed state of the other view. It returns false, so the
 * touched view still handles the event itself.
 */
package app.download;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时选中目标视图，抬起或取消时取消选中，移动时跟随另一视图的按下状态。
 */
final class PressStateListener implements View.OnTouchListener {

    final View target;
    final View pressedView;

    PressStateListener(View target, View pressedView) {
        this.target = target;
        this.pressedView = pressedView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                target.setSelected(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                target.setSelected(false);
                break;
            case MotionEvent.ACTION_MOVE:
                target.setSelected(pressedView.isPressed());
                break;
        }
        return false;
    }
}
