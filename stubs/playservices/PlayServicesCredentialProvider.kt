/*
 * Stand-in for Google Play services' credential provider (a sign-in service), the manifest's
 * fallback provider: available where com.google.android.gms is installed, it answers a
 * GoogleIdOption with an unsigned token of the server client id and a fresh nonce.
 */
package playservices

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CancellationSignal

import credentialerrors.CredentialError

import credentials.CredentialProvider
import credentials.GetCredentialRequest

import dispatch.CredentialDispatcher

import googleid.GoogleIdOption

import java.util.UUID
import java.util.concurrent.Executor

class PlayServicesCredentialProvider(private val context: Context) : CredentialProvider {

    override fun isAvailableOnDevice() = try {
        context.packageManager.getPackageInfo("com.google.android.gms", 0) != null
    } catch (_: PackageManager.NameNotFoundException) {
        false
    }

    override fun onGetCredential(context: Context, request: GetCredentialRequest, signal: CancellationSignal, executor: Executor, callback: CredentialDispatcher) {
        val option = request.credentialOptions.firstOrNull { it.type == GoogleIdOption.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
        executor.execute {
            if (option == null) return@execute callback.onError(CredentialError("No credential of a requested type.", 1))
            val clientId = option.requestData.getString(GoogleIdOption.BUNDLE_KEY_SERVER_CLIENT_ID)
            callback.onResult(Bundle().apply { putString(GoogleIdOption.BUNDLE_KEY_ID_TOKEN, "unsigned.$clientId.${UUID.randomUUID()}") })
        }
    }
}
