/*
 * Parcel creator for StateOwner.HolderItem. Each item is built by the HolderItem constructor from
 * the parcel and class loader, and arrays come back with len empty slots.
 */
package app.download;

import android.os.Parcel;

final class ParcelCreatorImpl implements ParcelCreator {

    @Override
    public Object createFromParcel(Parcel parcel, ClassLoader loader) {
        return createItem(parcel, loader);
    }

    @Override
    public Object[] newArray(int len) {
        return createItemArray(len);
    }

    public StateOwner.HolderItem createItem(Parcel parcel, ClassLoader loader) {
        return new StateOwner.HolderItem(parcel, loader);
    }

    public StateOwner.HolderItem[] createItemArray(int len) {
        return new StateOwner.HolderItem[len];
    }
}
