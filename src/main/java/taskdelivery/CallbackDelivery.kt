/*
 * Hands the service's answer to the caller's callback: the response when the status is a success,
 * else the status wrapped in an ApiException.
 */
package taskdelivery

import bundles.SaveResponse

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status

import tasks.RestoreCallback

object CallbackDelivery {
    fun deliver(status: Status, response: SaveResponse, callback: RestoreCallback) {
        if (status.isSuccess) callback.onSuccess(response) else callback.onFailure(ApiException(status))
    }
}
