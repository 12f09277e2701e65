package app.download;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DORLAVIO.biaori.R;

/**
 * Fills the screens' common header (layout head): the title or a custom content, and the back
 * button, which closes the screen.
 */
public class HeaderHelper {

	public static void initHeader(ViewGroup head, Activity activity, String title) {
		// The back button is shown unless asked otherwise.
		initHeader(head, activity, title, true);
	}

	public static void initHeader(ViewGroup head, Activity activity, String title, boolean back) {
		((TextView) head.findViewById(R.id.head_title)).setText(title);
		initBack(head, activity, back);
	}

	/** Puts the given view in the header's custom area in place of the title. */
	public static void initWithContent(ViewGroup head, Activity activity, boolean back, View content) {
		// The title is hidden, not emptied, so it takes no space.
		head.findViewById(R.id.head_title).setVisibility(View.GONE);
		ViewGroup custom = (ViewGroup) head.findViewById(R.id.head_custom_layout);
		// Earlier content is removed first, so repeated calls do not stack views.
		custom.removeAllViews();
		custom.addView(content);
		custom.setVisibility(View.VISIBLE);
		initBack(head, activity, back);
	}

	public static void setBackEnabled(ViewGroup head, boolean enabled) {
		head.findViewById(R.id.head_back).setEnabled(enabled);
	}

	private static void initBack(ViewGroup head, final Activity activity, boolean back) {
		View backView = head.findViewById(R.id.head_back);
		// INVISIBLE, not GONE, keeps the header's layout the same. The click listener is set in
		// both cases.
		backView.setVisibility(back ? View.VISIBLE : View.INVISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes through onBackPressed, so the activity's own back handling runs.
				activity.onBackPressed();
			}
		});
	}
}
