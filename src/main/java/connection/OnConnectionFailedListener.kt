/*
 * Hears that a client could not bind its service, with the reason.
 */
package connection

import com.google.android.gms.common.ConnectionResult

fun interface OnConnectionFailedListener {
    fun onConnectionFailed(result: ConnectionResult)
}
