package app.download;

import android.widget.OverScroller;

/**
 * Velocity accessor for an OverScroller held as an Object.
 */
class OverScrollerVelocity {
    /**
     * Call {@link OverScroller#getCurrVelocity()}.
     * <p/>
     * Returns result of method.
     */
    public static float getCurrVelocity(Object overScroller) {
        // Magnitude of the current scroll velocity in pixels per second.
        return ((OverScroller) overScroller).getCurrVelocity();
    }
}
