/*
 * Gets credentials through the framework CredentialManager (API 34+), where the device has that
 * service. Each option becomes a framework option of the same type and data; the credential's data,
 * or the error, comes back through the callback on the given executor.
 */
package credentials

import android.content.Context
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialResponse
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OutcomeReceiver

import credentialerrors.CredentialError

import dispatch.CredentialDispatcher

import java.util.concurrent.Executor

class PlatformProvider(context: Context) : CredentialProvider {
    private val manager: CredentialManager? = context.getSystemService(CredentialManager::class.java)

    override fun isAvailableOnDevice() = manager != null

    override fun onGetCredential(context: Context, request: GetCredentialRequest, signal: CancellationSignal, executor: Executor, callback: CredentialDispatcher) {
        val builder = android.credentials.GetCredentialRequest.Builder(Bundle())
        for (option in request.credentialOptions) {
            builder.addCredentialOption(android.credentials.CredentialOption.Builder(option.type, option.requestData, option.requestData).build())
        }
        manager!!.getCredential(context, builder.build(), signal, executor, object : OutcomeReceiver<GetCredentialResponse, GetCredentialException> {
            override fun onResult(response: GetCredentialResponse) = callback.onResult(response.credential.data)

            override fun onError(error: GetCredentialException) = callback.onError(CredentialError(error.message ?: error.type, 1))
        })
    }
}
