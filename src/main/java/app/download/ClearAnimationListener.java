package app.download;

import android.view.View;
import android.view.animation.Animation;

/**
 * Clears the animation set on a view
 */
class ClearAnimationListener implements ViewAnimationHelper.Listeners.ClearListener {

	@Override
	public void clearAnimation(View v, Animation a) {
		// A null view is ignored; the animation argument is not used.
		if (v != null) {
			v.setAnimation(null);
		}
	}

}
