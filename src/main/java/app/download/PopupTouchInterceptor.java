/*
 * Watches touches for an activity's popup and, on a touch outside it, looks up that activity's
 * popup by the activity's type and dismisses it.
 */
package app.download;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.DORLAVIO.biaori.activity.FiftyToneActivity;
import com.DORLAVIO.biaori.activity.LessonActivity;
import com.DORLAVIO.biaori.activity.ToneLearnActivity;
import com.DORLAVIO.biaori.mid.activity.MiddleLessonActivity;

/**
 * Closes a screen's drop-down popup (kana chart, tone learning, lessons) when a touch lands
 * outside it.
 */
public class PopupTouchInterceptor implements View.OnTouchListener {

	private final Activity activity;

	public PopupTouchInterceptor(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any other action returns false so the touch goes on as usual; only ACTION_OUTSIDE closes
		// the popup.
		if (event.getAction() != MotionEvent.ACTION_OUTSIDE) {
			return false;
		}
		PopupWindow popup;
		if (activity instanceof FiftyToneActivity) {
			popup = FiftyToneActivity.getPopWindow((FiftyToneActivity) activity);
		} else if (activity instanceof ToneLearnActivity) {
			popup = ToneLearnActivity.getPopupWindow((ToneLearnActivity) activity);
		} else if (activity instanceof MiddleLessonActivity) {
			popup = MiddleLessonActivity.getLanguagePopup((MiddleLessonActivity) activity);
		} else {
			popup = LessonActivity.getLanguagePopup((LessonActivity) activity);
		}
		popup.dismiss();
		return true;
	}
}
