/*
 * Wraps a response Bundle in a safe-parcelable shell. Writing emits the bundle as field 1 inside
 * one block opened and closed by ParcelWriter; CREATOR rebuilds it through ParcelCreator.
 */
package bundles

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import creators.ParcelCreator

import parcelwriter.ParcelWriter

import safeparcel.AbstractSafeParcelable

class RestoreResponse(val responseBundle: Bundle) : AbstractSafeParcelable() {

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR: Parcelable.Creator<RestoreResponse> = ParcelCreator(25) as Parcelable.Creator<RestoreResponse>
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val headerStart = ParcelWriter.beginVariableData(dest, 20293)
        ParcelWriter.writeBundle(dest, 1, responseBundle)
        ParcelWriter.finishVariableData(dest, headerStart)
    }
}
