/*
 * A tap on the view only asks for confirmation; this same object is the positive button's
 * listener, so confirming runs the dialog onClick, which deletes the folder, shows a toast chosen
 * by the result and redraws the list.
 */
package app.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;

import com.DORLAVIO.biaori.R;

import java.io.File;

/**
 * "删除资源": after a confirmation, deletes the book's folder (sdPath, under the external storage)
 * with all its units.
 */
class DeleteClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

	final ResourcesListAdapter adapter;
	final int position;
	/**
	 * Relative to the external storage root, where the dialog onClick resolves it.
	 */
	final String sdPath;

	DeleteClickListener(ResourcesListAdapter adapter, int position, String sdPath) {
		this.adapter = adapter;
		this.position = position;
		this.sdPath = sdPath;
	}

	@Override
	public void onClick(View view) {
		new AlertDialog.Builder(adapter.context).setTitle(R.string.prompt)
				.setMessage(R.string.res_delete_dialog_msg)
				.setPositiveButton(R.string.dialog_confirm, this)
				.setNegativeButton(R.string.dialog_cancel, null).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean deleted = delete(new File(Environment.getExternalStorageDirectory(), sdPath));
		ToastHelper.showToast(adapter.context, adapter.context.getString(
				deleted ? R.string.res_delete_result_ok : R.string.sdcard_delete_error));
		// The list redraws whether or not the delete worked.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Children go first because File.delete fails on a folder that is not empty; a plain file has
	 * null listFiles and is deleted directly. Failures among the children are ignored, so the
	 * result is only that of the top file or folder.
	 */
	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}
}
