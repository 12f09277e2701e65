/*
 * Lets an array of ContentValues travel through a Parcel as one object. writeToParcel writes it as
 * a parcelable array, and the Parcel constructor reads it back into a typed array.
 */
package com.hj.download.aidl;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class TaskValues implements Parcelable {
	private ContentValues[] values;

	public void setValues(ContentValues[] values) {
		this.values = values;
	}

	public ContentValues[] getValues() {
		return values;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		// The flags are passed on to each element's own writeToParcel.
		dest.writeParcelableArray(values, flags);
	}

	public static final Creator<TaskValues> CREATOR = new Creator<TaskValues>() {
		@Override
		public TaskValues createFromParcel(Parcel source) {
			return new TaskValues(source);
		}

		@Override
		public TaskValues[] newArray(int size) {
			return new TaskValues[size];
		}
	};

	public TaskValues(Parcel store) {
		// readParcelableArray returns a Parcelable[], so copy it element-wise
		Parcelable[] parcelables = store
				.readParcelableArray(ContentValues.class.getClassLoader());
		// A null array written on the sending side comes back as null, so values then stays null.
		if (parcelables != null) {
			values = new ContentValues[parcelables.length];
			// arraycopy checks each element's type at run time. An element that is not a
			// ContentValues raises ArrayStoreException.
			System.arraycopy(parcelables, 0, values, 0, parcelables.length);
		}
	}

	public TaskValues() {
	}
}
