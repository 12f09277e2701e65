/*
 * Moves one task's state through a Parcel. writeToParcel writes thirteen public fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.hj.download.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskEvent implements Parcelable {

	public String taskId;
	public String url;
	public String fileName;
	public int status;
	public int errorCode;
	public long totalBytes;
	public long downloadedBytes;
	public long timestamp;
	public int priority;
	public String savePath;
	public String md5;
	public String packageName;
	public String message;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		dest.writeString(taskId);
		dest.writeString(url);
		dest.writeString(fileName);
		dest.writeInt(status);
		dest.writeInt(errorCode);
		dest.writeLong(totalBytes);
		dest.writeLong(downloadedBytes);
		dest.writeLong(timestamp);
		dest.writeInt(priority);
		dest.writeString(savePath);
		dest.writeString(md5);
		dest.writeString(packageName);
		dest.writeString(message);
	}

	public static final Creator<TaskEvent> CREATOR = new Creator<TaskEvent>() {
		@Override
		public TaskEvent createFromParcel(Parcel source) {
			return new TaskEvent(source);
		}

		@Override
		public TaskEvent[] newArray(int size) {
			return new TaskEvent[size];
		}
	};

	/**
	 * This is only valid on a Parcel positioned at the start of data that writeToParcel wrote.
	 */
	public TaskEvent(Parcel store) {
		taskId = store.readString();
		url = store.readString();
		fileName = store.readString();
		status = store.readInt();
		errorCode = store.readInt();
		totalBytes = store.readLong();
		downloadedBytes = store.readLong();
		timestamp = store.readLong();
		priority = store.readInt();
		savePath = store.readString();
		md5 = store.readString();
		packageName = store.readString();
		message = store.readString();
	}

	/**
	 * The no-argument constructor leaves the strings null and the numbers zero, for callers to
	 * fill in.
	 */
	public TaskEvent() {
	}

}
