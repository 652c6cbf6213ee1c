/*
 * Hears how a restore-credential call ended: the service's response, or the failure with its
 * status.
 */
package tasks

import bundles.SaveResponse

import com.google.android.gms.common.api.ApiException

interface RestoreCallback {
    fun onSuccess(response: SaveResponse)

    fun onFailure(error: ApiException)
}
