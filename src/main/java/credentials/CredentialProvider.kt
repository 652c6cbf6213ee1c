/*
 * A source of credentials: isAvailableOnDevice decides whether it may be picked, onGetCredential
 * answers a request on the executor through the dispatcher's onResult or onError.
 */
package credentials

import android.content.Context
import android.os.CancellationSignal

import dispatch.CredentialDispatcher

import java.util.concurrent.Executor

interface CredentialProvider {
    fun isAvailableOnDevice(): Boolean

    fun onGetCredential(context: Context, request: GetCredentialRequest, signal: CancellationSignal, executor: Executor, callback: CredentialDispatcher)
}
