/*
 * One class in two roles, picked by its number. Role 6 is the credential callback: a credential
 * resolves the PluginCall in target with {idToken}, an error rejects it. Role 11 is the provider
 * factory for the activity in target: fallbackProvider() builds the providers that the manifest
 * lists in services' meta-data and returns the first that is available on the device.
 */
package dispatch

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall

import credentialerrors.CredentialError

import credentials.CredentialProvider

import googleid.GoogleIdOption

class CredentialDispatcher(val role: Int, val target: Any) {

    fun onResult(credentialData: Bundle) {
        val result = JSObject()
        result.put("idToken", credentialData.getString(GoogleIdOption.BUNDLE_KEY_ID_TOKEN))
        (target as PluginCall).resolve(result)
    }

    fun onError(error: CredentialError) {
        (target as PluginCall).reject(error.message, "failed")
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun fallbackProvider(): CredentialProvider? {
        val context = target as Context
        val flags = PackageManager.GET_META_DATA or PackageManager.GET_SERVICES
        for (service in context.packageManager.getPackageInfo(context.packageName, flags).services ?: emptyArray()) {
            val className = service.metaData?.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY") ?: continue
            val provider = Class.forName(className).getConstructor(Context::class.java).newInstance(context) as CredentialProvider
            if (provider.isAvailableOnDevice()) return provider
        }
        return null
    }
}
