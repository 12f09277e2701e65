package app.download;

import android.content.ContentValues;

import com.DORLAVIO.biaori.bean.DownLoadUnitInfo;
import com.hj.download.aidl.TaskValues;

/**
 * Starts a unit's download: its record is stored as "2" (may be cancelled until data arrives), and
 * the download service gets the archive's URL (the book's download path and the archive's name)
 * and the book's folder, where the archive is saved and unpacked.
 */
class StartDownloadRunnable implements Runnable {
	final BookListAdapter adapter;
	final BookListAdapter.ViewHolder holder;
	final long fileSize;
	final long downloadedBytes;
	final int headerId;
	final String fileName;

	StartDownloadRunnable(BookListAdapter adapter, BookListAdapter.ViewHolder holder, long fileSize,
			long downloadedBytes, int headerId, String fileName) {
		this.adapter = adapter;
		this.holder = holder;
		this.fileSize = fileSize;
		this.downloadedBytes = downloadedBytes;
		this.headerId = headerId;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		String folder = AppUtils.getFilePath(adapter.context, "/PEP/BiaoRi/" + adapter.bookFolder, 0);
		DownLoadUnitInfo unit = new DownLoadUnitInfo();
		unit.setBookId(String.valueOf(adapter.bookId));
		unit.setBookName(adapter.bookKey);
		unit.setFileName(fileName);
		unit.setFileSize(fileSize);
		unit.setDownloadedSize(downloadedBytes);
		unit.setDownState("2");
		unit.setUrlIdentifier(holder.urlIdentifier);
		unit.setTargetPath(folder);
		// The archive is saved into the book folder itself, and tempPathZip is folder/fileName.
		unit.setTempPathDownload(folder);
		unit.setTempPathZip(folder + "/" + fileName);
		// Saved before the task is queued, so a row exists for later setState calls, which only
		// update.
		UnitStateStore.save(unit);

		ContentValues value = new ContentValues();
		// task_id equals the record's url_identifier, which ties the task to its unit.
		value.put("task_id", holder.urlIdentifier);
		value.put("task_url", AppUtils.serverUrl(adapter.downloadUnitPath + fileName));
		value.put("file_path", folder);
		value.put("total_bytes", fileSize);
		// The holder key and header id are stored with the task as plus_info_1 and plus_info_2.
		value.put("plus_info_1", holder.holderKey);
		value.put("plus_info_2", String.valueOf(headerId));
		TaskValues batch = new TaskValues();
		batch.setValues(new ContentValues[] { value });
		adapter.service.insertBatch(batch);
		// The row shows state "2" once the task is queued.
		adapter.updateUnit(holder, "2", fileSize, downloadedBytes, headerId, fileName);
	}
}
