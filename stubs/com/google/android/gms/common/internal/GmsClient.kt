/*
 * Stand-in for Google Play services' GmsClient (the served one lacks this constructor): connect()
 * binds the start action, keeps the service interface and tells the callbacks or failed listener.
 */
package com.google.android.gms.common.internal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import android.os.Looper

import clientsettings.ClientSettings

import com.google.android.gms.common.ConnectionResult

import connection.ConnectionCallbacks
import connection.OnConnectionFailedListener

import gmsfeatures.Feature

/**
 * The looper, service id, settings and flags go unused, and callbacks fire directly, unlike the
 * Google Play services client, which posts them to a handler on the given looper.
 */
abstract class GmsClient(
    private val context: Context,
    looper: Looper,
    baseServiceId: Int,
    clientSettings: ClientSettings,
    private val callbacks: ConnectionCallbacks,
    private val failedListener: OnConnectionFailedListener,
    clientFlags: Int
) : ServiceConnection {
    var service: IInterface? = null

    abstract fun getMinApkVersion(): Int
    abstract fun createServiceInterface(binder: IBinder): IInterface
    abstract fun getApiFeatures(): Array<Feature>
    abstract fun getServiceDescriptor(): String
    abstract fun getStartServiceAction(): String
    abstract fun usesClientTelemetry(): Boolean

    fun connect() {
        val intent = Intent(getStartServiceAction()).setPackage("com.google.android.gms")
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            failedListener.onConnectionFailed(ConnectionResult(ConnectionResult.SERVICE_MISSING))
        }
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        if (binder == null) return failedListener.onConnectionFailed(ConnectionResult(ConnectionResult.SERVICE_INVALID))
        service = createServiceInterface(binder)
        callbacks.onConnected()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        service = null
    }
}
