/*
 * googleIdToken through the plugin: the framework provider where a credential service answers, else
 * the manifest's fallback provider where Google Play services is installed, else a rejection.
 */
package net.pelromex.workprint

import android.content.Context
import android.credentials.Credential
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.credentials.ICredentialManager
import android.credentials.IGetCredentialCallback
import android.os.Bundle

import example.PluginHost

import googleid.GoogleIdOption

import java.lang.reflect.Proxy

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowServiceManager

@RunWith(RobolectricTestRunner::class)
class GoogleIdTokenTest {
    private val clientId = JSONObject().put("serverClientId", "client-one")

    @Test
    fun platformProviderAnswersWithTheFrameworkCredential() {
        var option: android.credentials.CredentialOption? = null
        // The proxy stands in for the framework credential service. Only executeGetCredential
        // answers; every other method returns null.
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ICredentialManager::class.java)) { _, method, args ->
            if (method.name == "executeGetCredential") {
                // The one option the plugin built is captured so its type and data can be checked
                // afterwards.
                option = (args[0] as GetCredentialRequest).credentialOptions.single()
                val data = Bundle().apply { putString(GoogleIdOption.BUNDLE_KEY_ID_TOKEN, "platform-token") }
                (args[1] as IGetCredentialCallback).onResponse(GetCredentialResponse(Credential(option!!.type, data)))
            }
            null
        }
        // Registering the binder lets the CredentialManager lookup succeed, so the platform
        // provider counts as available.
        ShadowServiceManager.addBinderService(Context.CREDENTIAL_SERVICE, ICredentialManager::class.java, service as ICredentialManager)
        val call = PluginHost.call(PluginHost.loadPlugin(playServices = true), "googleIdToken", clientId)
        assertEquals(GoogleIdOption.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, option!!.type)
        // PlatformProvider passes the option's data as the retrieval data, so the server client id
        // from the call shows up there.
        assertEquals("client-one", option!!.credentialRetrievalData.getString(GoogleIdOption.BUNDLE_KEY_SERVER_CLIENT_ID))
        // CredentialDispatcher.onResult resolves with only the token under the idToken key.
        assertEquals("""{"idToken":"platform-token"}""", call.result.toString())
    }

    @Test
    fun fallbackProviderAnswersOnlyWherePlayServicesIsInstalled() {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        val plugin = PluginHost.loadPlugin(playServices = false)
        // Data without a serverClientId is rejected as invalid_argument.
        assertEquals("invalid_argument", PluginHost.call(plugin, "googleIdToken", JSONObject()).errorCode)
        val message = PluginHost.call(plugin, "googleIdToken", clientId).errorMessage!!
        // Without Google Play services no manifest provider is available, so the rejection message
        // says no provider was found.
        assertTrue(message, "no provider dependencies found" in message)
        // With Google Play services installed, the fallback provider answers with a token that
        // contains the client id.
        val token = PluginHost.call(PluginHost.loadPlugin(playServices = true), "googleIdToken", clientId).result!!.getString("idToken")
        assertTrue(token, "client-one" in token)
    }
}
