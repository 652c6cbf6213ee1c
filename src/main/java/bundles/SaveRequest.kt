/*
 * Carries a save request Bundle across a parcel: writeToParcel puts it in field 1 of a single
 * variable-data block, and CREATOR hands reading to ParcelCreator.
 */
package bundles

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import creators.ParcelCreator

import parcelwriter.ParcelWriter

import safeparcel.AbstractSafeParcelable

class SaveRequest(val requestBundle: Bundle) : AbstractSafeParcelable() {

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR: Parcelable.Creator<SaveRequest> = ParcelCreator(26) as Parcelable.Creator<SaveRequest>
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val headerStart = ParcelWriter.beginVariableData(dest, 20293)
        ParcelWriter.writeBundle(dest, 1, requestBundle)
        ParcelWriter.finishVariableData(dest, headerStart)
    }
}
