/*
 * Wraps a request Bundle as a safe-parcelable value; writing opens a variable-data block, stores
 * the bundle as field 1 and closes the block, while reading goes through the shared ParcelCreator.
 */
package bundles

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import creators.ParcelCreator

import parcelwriter.ParcelWriter

import safeparcel.AbstractSafeParcelable

class RestoreRequest(val requestBundle: Bundle) : AbstractSafeParcelable() {

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR: Parcelable.Creator<RestoreRequest> = ParcelCreator(24) as Parcelable.Creator<RestoreRequest>
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val headerStart = ParcelWriter.beginVariableData(dest, 20293)
        ParcelWriter.writeBundle(dest, 1, requestBundle)
        ParcelWriter.finishVariableData(dest, headerStart)
    }
}
