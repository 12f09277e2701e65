package app;

import android.view.View;

import com.DORLAVIO.biaori.activity.BookActivity;

import java.util.Map;

import app.download.AppUtils;
import app.download.BookListAdapter;
import app.download.CustomDialog;

/**
 * Confirms the download prompt: the unit at flag is started or resumed from the state and sizes
 * that its header shows now.
 */
public class DownloadConfirmListener implements View.OnClickListener {

	final BookActivity activity;
	final int flag;
	final BookListAdapter.ViewHolder holder;
	final CustomDialog dialog;

	public DownloadConfirmListener(BookActivity activity, int flag, BookListAdapter.ViewHolder holder,
			CustomDialog dialog) {
		this.activity = activity;
		this.flag = flag;
		this.holder = holder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// The group is read when the button is clicked, not when the prompt opened. State and
		// sizes therefore include any progress made while the prompt was showing.
		Map<String, String> group = (Map<String, String>) BookActivity.getGroups(activity).get(flag);
		activity.adapter.onUnitClick(holder, group.get("files_states"), AppUtils.parseSize(group.get("filesize")),
				AppUtils.parseSize(group.get("download_size")), flag, group.get("file_name"));
		// Dismissed after the unit is started, not before.
		dialog.dismiss();
	}
}
