/*
 * The restore-credential client: bundles across a parcel, the interface that a connection gives and
 * a failed binding, and the callback transaction's delivery and its rejected forms.
 */
package torvoto.client

import android.os.BadParcelableException
import android.os.Binder
import android.os.Bundle
import android.os.Parcel

import bundles.SaveResponse

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status

import example.RestoreHost

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import tasks.RestoreCallback

@RunWith(RobolectricTestRunner::class)
class RestoreClientTest {
    private val pairs = Bundle().apply { putString("account", "ana") }

    @Test
    fun bundlesComeBackFromAParcel() {
        // All four request and response classes give back account=ana after the parcel round trip.
        assertEquals(List(4) { "account=ana" }, RestoreHost.roundTrips(pairs).map { RestoreHost.text(it.second) })
    }

    @Test
    fun connectionGivesLocalStubOrProxyAndReportsFailure() {
        val events = ArrayList<String>()
        // With no binding, the interface stays null and the listener hears SERVICE_INVALID.
        assertEquals(null, RestoreHost.connect(null, events).service)
        // The stub is found through queryLocalInterface in this process and used directly.
        assertTrue(RestoreHost.connect(TorvoToServiceStub(), events).service is TorvoToServiceStub)
        // A plain Binder has no local interface for the descriptor, so the client wraps it in the
        // proxy.
        assertTrue(RestoreHost.connect(Binder(), events).service is TorvoToServiceProxy)
        assertEquals(listOf("failed ${ConnectionResult.SERVICE_INVALID}", "connected", "connected"), events)
    }

    @Test
    fun callbackDeliversResponseOrFailureAndRejectsOtherParcels() {
        val heard = ArrayList<Any>()
        val stub = RestoreCallbackStub(object : RestoreCallback {
            override fun onSuccess(response: SaveResponse) { heard.add(RestoreHost.text(response.responseBundle)) }

            override fun onFailure(error: ApiException) { heard.add(error.statusCode) }
        })
        fun parcel() = RestoreHost.callbackParcel(Status.RESULT_SUCCESS, SaveResponse(pairs))
        assertTrue(stub.transact(1, parcel(), null, 0))
        assertTrue(stub.transact(1, RestoreHost.callbackParcel(Status(13), SaveResponse(pairs)), null, 0))
        // Only code 1 is handled, so code 2 returns false and the callback hears nothing.
        assertFalse(stub.transact(2, parcel(), null, 0))
        // The binder hands the exception back to the caller in the reply.
        val reply = Parcel.obtain()
        // An extra int after the response must make the stub refuse the parcel.
        stub.transact(1, parcel().apply { writeInt(7) }, reply, 0)
        assertThrows(BadParcelableException::class.java) { reply.apply { setDataPosition(0) }.readException() }
        // Only the two well-formed code-1 transactions reached the callback.
        assertEquals(listOf<Any>("account=ana", 13), heard)
    }
}
