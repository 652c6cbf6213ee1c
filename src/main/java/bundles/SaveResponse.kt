/*
 * Parcels a save response Bundle as field 1 of one variable-data block, whose start offset must be
 * handed back to finishVariableData; ParcelCreator does the reading.
 */
package bundles

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import creators.ParcelCreator

import parcelwriter.ParcelWriter

import safeparcel.AbstractSafeParcelable

class SaveResponse(val responseBundle: Bundle) : AbstractSafeParcelable() {

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR: Parcelable.Creator<SaveResponse> = ParcelCreator(27) as Parcelable.Creator<SaveResponse>
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val headerStart = ParcelWriter.beginVariableData(dest, 20293)
        ParcelWriter.writeBundle(dest, 1, responseBundle)
        ParcelWriter.finishVariableData(dest, headerStart)
    }
}
