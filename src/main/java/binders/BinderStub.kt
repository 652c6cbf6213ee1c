/*
 * A Binder that is its own IInterface, found by queryLocalInterface(descriptor) in its process.
 * Calls must carry the descriptor as interface token and go to handleTransact; the number is the
 * role of this shared stub class.
 */
package binders

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

abstract class BinderStub(private val descriptor: String, val role: Int) : Binder(), IInterface {

    init {
        attachInterface(this, descriptor)
    }

    override fun asBinder(): IBinder = this

    abstract fun handleTransact(parcel: Parcel, code: Int): Boolean

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code > LAST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(descriptor)
        return handleTransact(data, code)
    }
}
