/*
 * Receives the binder callback for a restore-credential request. Transaction code 1 carries a
 * Status followed by a SaveResponse; these are read in that order and passed, together with the
 * stored RestoreCallback, to CallbackDelivery.
 */
package torvoto.client

import android.os.BadParcelableException
import android.os.Parcel

import binders.BinderStub

import blockstore.ParcelReader

import bundles.SaveResponse

import com.google.android.gms.common.api.Status

import formatting.Format

import taskdelivery.CallbackDelivery

import tasks.RestoreCallback

class RestoreCallbackStub(val callback: RestoreCallback) :
    BinderStub("com.google.android.gms.auth.blockstore.torvoto.internal.IGetTorvoToCallback", 1) {

    override fun handleTransact(parcel: Parcel, code: Int): Boolean {
        // Returning false reports any other code as not handled here.
        if (code != 1) return false
        val status = ParcelReader.readParcelable(parcel, Status.CREATOR) as Status
        val response = ParcelReader.readParcelable(parcel, SaveResponse.CREATOR) as SaveResponse
        // Touch the reader class so its static state is initialised.
        val marker = ParcelReader.INIT_MARKER
        val dataAvail = parcel.dataAvail()
        // Leftover bytes mean the parcel did not match the two expected fields, so it is rejected
        // with the unread count rather than delivered.
        if (dataAvail > 0) {
            throw BadParcelableException(Format.concat("Parcel data not fully consumed, unread size: ", dataAvail))
        }
        CallbackDelivery.deliver(status, response, callback)
        return true
    }
}
