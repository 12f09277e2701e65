/*
 * Supplies vertical slide animations sized to a view's measured height: slide-in moves from
 * -height to 0 and slide-out from 0 to -height, each over 400 ms. One instance of each is cached
 * in static fields shared by all callers. An instance is rebuilt only when none exists yet or the
 * view's measured height differs from the height recorded at the last build. Views must be
 * measured first, because a height of 0 produces an animation that does not move.
 */
package app.download;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class SlideAnimations {
    private static final long DURATION_MS = 400L;

    private static Animation slideInAnimation;
    private static Animation slideOutAnimation;
    private static int inHeight;
    private static int outHeight;

    private SlideAnimations() {
    }

    static Animation getSlideInAnimation(View view) {
        if (!matchesInHeight(view) || null == slideInAnimation) {
            // For a measured height of 120 px, the view slides from y = -120 to its laid-out
            // position.
            slideInAnimation = new TranslateAnimation(0.0F, 0.0F, -view.getMeasuredHeight(), 0.0F);
            slideInAnimation.setDuration(DURATION_MS);
            setInHeight(view.getMeasuredHeight());
        }

        return slideInAnimation;
    }

    static Animation getSlideOutAnimation(View view) {
        // The null check also covers the first call, when outHeight is still 0 and a zero-height
        // view would otherwise match it.
        if (!matchesOutHeight(view) || null == slideOutAnimation) {
            slideOutAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -view.getMeasuredHeight());
            slideOutAnimation.setDuration(DURATION_MS);
            setOutHeight(view.getMeasuredHeight());
        }

        return slideOutAnimation;
    }

    private static boolean matchesInHeight(View view) {
        return heightMatches(inHeight, view);
    }

    private static boolean matchesOutHeight(View view) {
        return heightMatches(outHeight, view);
    }

    private static boolean heightMatches(int height, View view) {
        return height == view.getMeasuredHeight();
    }

    private static void setInHeight(int height) {
        inHeight = height;
    }

    private static void setOutHeight(int height) {
        outHeight = height;
    }
}
