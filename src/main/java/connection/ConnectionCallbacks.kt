/*
 * Hears that a client has bound its service and holds the service interface.
 */
package connection

fun interface ConnectionCallbacks {
    fun onConnected()
}
