/*
 * Names the restore-credential service interface that the client binds to.
 */
package torvoto.client

object TorvoToServiceBinder {
    const val DESCRIPTOR = "com.google.android.gms.auth.blockstore.torvoto.internal.ITorvoToService"

    @JvmField val INIT_MARKER = 0
}
