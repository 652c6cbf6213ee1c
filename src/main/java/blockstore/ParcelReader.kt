/*
 * Reads a parcelable as AIDL writes it: an int that is 0 for null, then the value through its
 * creator.
 */
package blockstore

import android.os.Parcel
import android.os.Parcelable

object ParcelReader {
    @JvmField val INIT_MARKER = 0

    fun <T> readParcelable(parcel: Parcel, creator: Parcelable.Creator<T>): T? =
        if (parcel.readInt() == 0) null else creator.createFromParcel(parcel)
}
