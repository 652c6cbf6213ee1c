/*
 * The examples, as Robolectric hosts. PluginHost does the Capacitor bridge's part on the calls in
 * -Dcalls, on an API 35 device with the keystore stand-in and Google Play services but no framework
 * credential service; for a share it also reads back, as the receiving app, what the chooser got.
 * RestoreHost plays Google Play services and the caller of the restore-credential client on -Dpairs.
 */
package example

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.Parcel

import androidx.core.content.FileProvider

import appcompat.AppCompatActivity

import bundles.RestoreRequest
import bundles.RestoreResponse
import bundles.SaveRequest
import bundles.SaveResponse

import clientsettings.ClientSettings

import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status

import java.io.File
import java.security.Security

import keystore.AndroidKeyStoreProvider

import net.pelromex.workprint.WorkprintNativePlugin

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

import tasks.RestoreCallback

import torvoto.client.RestoreCallbackStub
import torvoto.client.TorvoToClient
import torvoto.client.TorvoToServiceStub

@RunWith(RobolectricTestRunner::class)
class PluginHost {

    @Test
    fun run() {
        // The framework credential service is marked unavailable before the plugin loads, so every
        // credential lookup in this run finds no framework service.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        val plugin = loadPlugin(playServices = true)
        // The calls file holds one JSON object per line, with a "method" name and a "data" object.
        // Blank lines are skipped. A line without either key throws a JSONException and ends the
        // run.
        File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }.forEach { line ->
            val json = JSONObject(line)
            val method = json.getString("method")
            val call = call(plugin, method, json.getJSONObject("data"))
            // A null errorCode is read as resolved, because the PluginCall stub sets errorCode
            // only in reject. For example, a resolved saveSession prints "saveSession resolved
            // {}".
            println(if (call.errorCode == null) "$method resolved ${call.result}" else "$method rejected ${call.errorCode}: ${call.errorMessage}")
            // The chooser is read only after a share resolves, since only then has an activity
            // been started. Newlines in the shared bytes are escaped so each report stays on one
            // line.
            if (method == "shareFile" && call.errorCode == null) println("  chooser: " + chooser(plugin).joinToString(" | ").replace("\n", "\\n"))
        }
    }

    companion object {
        /** What the chooser got: title, action and type, stream URI, the bytes behind it. */
        fun chooser(plugin: WorkprintNativePlugin): List<String> {
            // nextStartedActivity takes the started intent off the shadow's queue, so each share
            // can be read back only once.
            val chooser = shadowOf(plugin.activity).nextStartedActivity
            // The chooser carries the actual send intent in EXTRA_INTENT, and that inner intent
            // holds the type and the stream URI.
            val inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            val uri = inner.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            // The bytes are read through the FileProvider registered in loadPlugin and turned into
            // text with the default charset.
            val bytes = plugin.context.contentResolver.openInputStream(uri)!!.use { String(it.readBytes()) }
            return listOf("${chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)}", "${inner.action} ${inner.type}", "$uri", bytes)
        }

        fun loadPlugin(playServices: Boolean): WorkprintNativePlugin {
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(AndroidKeyStoreProvider())
            // The authority must match the one in the plugin's content URIs. FileProvider throws a
            // SecurityException when grantUriPermissions is false.
            Robolectric.buildContentProvider(FileProvider::class.java)
                .create(ProviderInfo().apply { authority = "net.pelromex.workprint.fileprovider"; grantUriPermissions = true })
            val plugin = WorkprintNativePlugin()
            // setup() drives the activity through create, start and resume before the plugin uses
            // it as its context.
            plugin.activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            // A package named com.google.android.gms is all that makes Google Play services count
            // as installed; GoogleIdTokenTest shows the fallback provider answers only then.
            if (playServices) shadowOf(plugin.context.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
            return plugin
        }

        fun call(plugin: WorkprintNativePlugin, method: String, data: JSONObject): PluginCall {
            val call = PluginCall(data)
            // single() throws unless exactly one public @PluginMethod method has this name, so an
            // unknown method name fails the run.
            plugin.javaClass.methods.single { it.name == method && it.isAnnotationPresent(PluginMethod::class.java) }.invoke(plugin, call)
            // Idling the main looper runs work the call posted there, such as results delivered on
            // the main executor, so that result or errorCode is set when the call returns.
            shadowOf(Looper.getMainLooper()).idle()
            return call
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class RestoreHost {

    @Test
    fun run() {
        val pairs = Bundle()
        // Each space-separated token that contains "=" becomes a string entry, split at the first
        // "=". For example, "k=v=w" gives k mapped to "v=w". With no property, the bundle is
        // empty.
        System.getProperty("pairs", "").split(" ").filter { "=" in it }.forEach { pairs.putString(it.substringBefore("="), it.substringAfter("=")) }
        for ((name, bundle) in roundTrips(pairs)) println("$name ${text(bundle)}")

        val events = ArrayList<String>()
        // The service is a local stub, so the printed class name shows whether the client used it
        // directly.
        println("service interface: ${connect(TorvoToServiceStub(), events).service?.javaClass?.simpleName}; callbacks heard: $events")

        val callback = RestoreCallbackStub(object : RestoreCallback {
            override fun onSuccess(response: SaveResponse) = println("delivered response ${text(response.responseBundle)}")

            override fun onFailure(error: ApiException) = println("delivered failure, status ${error.statusCode}")
        })
        // Transaction code 1 with a success status reaches onSuccess and prints the pairs. The
        // next line's status 13 reaches onFailure and prints 13.
        callback.transact(1, callbackParcel(Status.RESULT_SUCCESS, SaveResponse(pairs)), null, 0)
        callback.transact(1, callbackParcel(Status(13), SaveResponse(Bundle())), null, 0)
    }

    companion object {
        /**
         * Keys are sorted so the output is stable. For example, b=2 and a=1 print "a=1 b=2".
         */
        fun text(bundle: Bundle) = bundle.keySet().sorted().joinToString(" ") { "$it=${bundle.getString(it)}" }

        fun roundTrips(pairs: Bundle) = listOf(RestoreRequest(pairs), RestoreResponse(pairs), SaveRequest(pairs), SaveResponse(pairs)).map {
            val parcel = Parcel.obtain()
            it.writeToParcel(parcel, 0)
            // Writing leaves the position at the end of the data, so it is rewound to 0 before the
            // creator reads.
            parcel.setDataPosition(0)
            it.javaClass.simpleName to when (it) {
                is RestoreRequest -> RestoreRequest.CREATOR.createFromParcel(parcel).requestBundle
                is RestoreResponse -> RestoreResponse.CREATOR.createFromParcel(parcel).responseBundle
                is SaveRequest -> SaveRequest.CREATOR.createFromParcel(parcel).requestBundle
                else -> SaveResponse.CREATOR.createFromParcel(parcel).responseBundle
            }
        }

        fun connect(service: IBinder?, events: MutableList<String>): TorvoToClient {
            val context = RuntimeEnvironment.getApplication()
            val client = TorvoToClient(context, context.mainLooper, 0, ClientSettings(), { events.add("connected") }, { events.add("failed ${it.errorCode}") }, 0)
            // The action and package must equal the ones GmsClient.connect binds, or the shadow's
            // registered binding would not match.
            val intent = Intent(client.getStartServiceAction()).setPackage("com.google.android.gms")
            // With no service registered, RestoreClientTest shows the listener hears
            // SERVICE_INVALID, so the shadow still reports a bind, with a null binder.
            if (service != null) shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(context, "Service"), service)
            client.connect()
            // The shadow delivers onServiceConnected on the main looper, so the events list and
            // the client's service are filled only after idling.
            shadowOf(Looper.getMainLooper()).idle()
            return client
        }

        fun callbackParcel(status: Status, response: SaveResponse): Parcel {
            val parcel = Parcel.obtain()
            // The token must equal the callback stub's descriptor, because BinderStub.onTransact
            // enforces it before handling the call.
            parcel.writeInterfaceToken("com.google.android.gms.auth.blockstore.torvoto.internal.IGetTorvoToCallback")
            // Each parcelable is preceded by 1, the non-null marker that ParcelReader expects; 0
            // would read as null.
            parcel.writeInt(1)
            status.writeToParcel(parcel, 0)
            parcel.writeInt(1)
            response.writeToParcel(parcel, 0)
            return parcel
        }
    }
}
