/*
 * The restore-credential interface of a service in another process: it keeps the remote binder
 * that transactions are sent to.
 */
package torvoto.client

import android.os.IBinder
import android.os.IInterface

class TorvoToServiceProxy(private val remote: IBinder) : IInterface {
    override fun asBinder(): IBinder = remote
}
