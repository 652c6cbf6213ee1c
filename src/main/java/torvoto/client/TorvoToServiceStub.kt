/*
 * The service side of the restore-credential interface as a local binder, which the client uses
 * directly in the same process; it handles no calls of its own.
 */
package torvoto.client

import android.os.Parcel

import binders.BinderStub

open class TorvoToServiceStub : BinderStub(TorvoToServiceBinder.DESCRIPTOR, 2) {
    override fun handleTransact(parcel: Parcel, code: Int): Boolean = false
}
