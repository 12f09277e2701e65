package app.download;

import android.view.View;

import com.DORLAVIO.biaori.activity.InboxActivity;

/**
 * A tap on the inbox's footer loads the next page.
 */
public class FooterClickListener implements View.OnClickListener {

	private final InboxActivity activity;

	public FooterClickListener(InboxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The page is loaded through the activity held here, not through the view that was tapped.
		InboxActivity.triggerLoadMore(activity);
	}
}
