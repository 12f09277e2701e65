/*
 * Eases animation progress with 1 + (t − 1)^5, rising fast then flattening: 0→0, 0.5→0.96875, 1→1.
 */
package app.download;

import android.view.animation.Interpolator;

final class EaseOutQuintInterpolator implements Interpolator
{
    @Override
    public final float getInterpolation(final float input)
    {
        float position = input - 1.0f;
        return 1.0f + (position * position * position * position * position);
    }
}
