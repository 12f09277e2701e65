package app.download;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Static helpers for interacting with an {@link OverScroller} held as an Object.
 * <p>The current implementation simply delegates to the current framework.</p>
 */
class OverScrollerCompat {
    /**
     * Call {@link OverScroller#OverScroller(android.content.Context, android.view.animation.Interpolator)} constructor}
     * <p/>
     * Returns result of constructor.
     */
    public static Object create(Context context, Interpolator interpolator) {
        // A null interpolator falls back to the OverScroller default.
        if (interpolator != null) {
            return new OverScroller(context, interpolator);
        } else {
            return new OverScroller(context);
        }
    }

    /**
     * Call {@link OverScroller#isFinished()}.
     * <p/>
     * Returns result of method.
     */
    public static boolean isFinished(Object overScroller) {
        // Every helper casts its argument to OverScroller, so passing anything created elsewhere
        // than create() throws ClassCastException.
        return ((OverScroller) overScroller).isFinished();
    }

    /**
     * Call {@link OverScroller#getCurrX()}.
     * <p/>
     * Returns result of method.
     */
    public static int getCurrX(Object overScroller) {
        return ((OverScroller) overScroller).getCurrX();
    }

    /**
     * Call {@link OverScroller#getCurrY()}.
     * <p/>
     * Returns result of method.
     */
    public static int getCurrY(Object overScroller) {
        return ((OverScroller) overScroller).getCurrY();
    }

    /**
     * Call {@link OverScroller#computeScrollOffset()}.
     * <p/>
     * Returns result of method.
     */
    public static boolean computeScrollOffset(Object overScroller) {
        return ((OverScroller) overScroller).computeScrollOffset();
    }

    /**
     * Call {@link OverScroller#startScroll(int,int,int,int)}.
     */
    public static void startScroll(Object overScroller, int startX, int startY, int dx, int dy) {
        ((OverScroller) overScroller).startScroll(startX, startY, dx, dy);
    }

    /**
     * Same as startScroll but with an explicit duration in milliseconds instead of the default.
     */
    public static void startScrollWithDuration(Object overScroller, int startX, int startY, int dx, int dy, int scrollDuration) {
        ((OverScroller) overScroller).startScroll(startX, startY, dx, dy, scrollDuration);
    }

    /**
     * Call {@link OverScroller#fling(int, int, int, int, int, int, int, int)}.
     */
    public static void fling(Object overScroller, int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        ((OverScroller) overScroller).fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    /**
     * overX and overY set how far the fling may run past the min/max bounds before springing back.
     */
    public static void flingWithOverscroll(Object overScroller, int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        ((OverScroller) overScroller).fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    /**
     * Call {@link OverScroller#abortAnimation()}.
     */
    public static void abort(Object overScroller) {
        ((OverScroller) overScroller).abortAnimation();
    }

    /**
     * Call {@link OverScroller#notifyHorizontalEdgeReached(int, int, int)}.
     */
    public static void notifyHorizontalEdgeReached(Object overScroller, int startX, int finalX, int overX) {
        ((OverScroller) overScroller).notifyHorizontalEdgeReached(startX, finalX, overX);
    }

    /**
     * Call {@link OverScroller#notifyVerticalEdgeReached(int, int, int)}.
     */
    public static void notifyVerticalEdgeReached(Object overScroller, int startY, int finalY, int overY) {
        ((OverScroller) overScroller).notifyVerticalEdgeReached(startY, finalY, overY);
    }

    /**
     * Call {@link OverScroller#isOverScrolled()}.
     * <p/>
     * Returns result of method.
     */
    public static boolean isOverScrolled(Object overScroller) {
        // True while the scroller is beyond its bounds, e.g. during the spring-back after an
        // overscrolled fling.
        return ((OverScroller) overScroller).isOverScrolled();
    }

    /**
     * Call {@link OverScroller#getFinalX()}.
     * <p/>
     * Returns result of method.
     */
    public static int getFinalX(Object overScroller) {
        return ((OverScroller) overScroller).getFinalX();
    }

    /**
     * Call {@link OverScroller#getFinalY()}.
     * <p/>
     * Returns result of method.
     */
    public static int getFinalY(Object overScroller) {
        return ((OverScroller) overScroller).getFinalY();
    }
}
