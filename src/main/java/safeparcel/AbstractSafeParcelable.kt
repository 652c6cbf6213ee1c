/*
 * Base of the values that cross a parcel as safe-parcel blocks; none carries file descriptors.
 */
package safeparcel

import android.os.Parcelable

abstract class AbstractSafeParcelable : Parcelable {
    override fun describeContents(): Int = 0
}
