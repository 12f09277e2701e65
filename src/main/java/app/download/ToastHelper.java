package app.download;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Short messages: a plain toast, or one shown over a view of the current layout.
 */
public class ToastHelper {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** Shows the message at the top of the view with the given id (the form's contentView). */
	public static void showToast(Activity activity, int viewId, String message) {
		Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
		View view = activity.findViewById(viewId);
		// With no such view, the toast keeps its default place.
		if (view != null) {
			int[] location = new int[2];
			// The view's top on screen becomes the toast's y offset. A view at y 120 puts the
			// toast 120 px down.
			view.getLocationOnScreen(location);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1]);
		}
		toast.show();
	}
}
