/*
 * Configures a GmsClient for the restore-credential service. It supplies the service descriptor,
 * the action used to start the service, the required API features and a fixed minimum APK version,
 * and it turns the bound IBinder into a service interface. The base client drives connection and
 * failure reporting through the callbacks it is given.
 */
package torvoto.client

import android.content.Context
import android.os.IBinder
import android.os.IInterface
import android.os.Looper

import blockstore.RequiredFeatures

import clientsettings.ClientSettings

import com.google.android.gms.common.internal.GmsClient

import connection.ConnectionCallbacks
import connection.OnConnectionFailedListener

import gmsfeatures.Feature

class TorvoToClient(
    context: Context,
    looper: Looper,
    baseServiceId: Int,
    clientSettings: ClientSettings,
    connectionCallbacks: ConnectionCallbacks,
    connectionFailedListener: OnConnectionFailedListener,
    clientFlags: Int
) : GmsClient(context, looper, baseServiceId, clientSettings, connectionCallbacks, connectionFailedListener, clientFlags) {

    override fun getMinApkVersion(): Int = 17_895_000

    override fun createServiceInterface(binder: IBinder): IInterface {
        // Touch the binder class so its static state is initialised.
        val marker = TorvoToServiceBinder.INIT_MARKER
        // A binder in the same process returns its local stub, so calls skip marshalling; any
        // other binder is wrapped in a proxy that sends transactions.
        val local = binder.queryLocalInterface("com.google.android.gms.auth.blockstore.torvoto.internal.ITorvoToService")
        return if (local is TorvoToServiceStub) local else TorvoToServiceProxy(binder)
    }

    override fun getApiFeatures(): Array<Feature> = RequiredFeatures.FEATURES

    /**
     * Must stay equal to the descriptor queried in createServiceInterface, or the local stub
     * lookup there never matches.
     */
    override fun getServiceDescriptor(): String =
        "com.google.android.gms.auth.blockstore.torvoto.internal.ITorvoToService"

    override fun getStartServiceAction(): String =
        "com.google.android.gms.auth.blockstore.torvoto.service.START_RESTORE_CRED"

    override fun usesClientTelemetry(): Boolean = true
}
