/*
 * Parcelable creator for ParcelItem. It rebuilds an item through ParcelItem's Parcel constructor
 * and allocates typed arrays of the requested size. The Object-typed overrides simply call the
 * typed methods.
 */
package app.download;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelItemCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createItem(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public ParcelItem createItem(Parcel parcel) {
        return new ParcelItem(parcel);
    }

    public ParcelItem[] createArray(int size) {
        return new ParcelItem[size];
    }
}
