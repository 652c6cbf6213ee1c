/*
 * shareFile through the plugin and the real FileProvider: the chooser and the bytes behind its URI,
 * then the name and size rules and the failed decode.
 */
package net.pelromex.workprint

import android.content.Intent

import example.PluginHost

import java.io.File

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareFileTest {
    private val plugin = PluginHost.loadPlugin(playServices = false)

    private fun share(fileName: String, base64: String?) =
        PluginHost.call(plugin, "shareFile", JSONObject().put("fileName", fileName).put("mimeType", "text/plain").putOpt("base64", base64)).errorCode

    @Test
    fun sharesTheDecodedBytesThroughTheChooser() {
        // The assertion below expects this base64 text to decode to "hello world".
        share("report one.txt", "aGVsbG8gd29ybGQ=")
        // The space in the file name is percent-encoded in the URI.
        val uri = "content://net.pelromex.workprint.fileprovider/shared/report%20one.txt"
        assertEquals(listOf("report one.txt", "${Intent.ACTION_SEND} text/plain", uri, "hello world"), PluginHost.chooser(plugin))
    }

    @Test
    fun nameAndSizeRulesAndFailedDecode() {
        val shared = File(plugin.context.cacheDir, "shared")
        share("../notes.csv", "YQ==")
        // The leading "../" comes out as a single underscore. Each listing shows one file, so
        // earlier shares are not left in the shared folder.
        assertEquals(listOf("_notes.csv"), shared.list()!!.toList())
        share("n".repeat(10) + "x".repeat(116) + ".txt", "YQ==")
        // A 130-character name keeps its last 120 characters, extension included.
        assertEquals(listOf("x".repeat(116) + ".txt"), shared.list()!!.toList())
        assertEquals("invalid_argument", share("a.txt", null))
        // This is (10485760 + 1) × 4 + 1 = 41943045 characters, which is rejected before any
        // decoding.
        assertEquals("invalid_argument", share("a.txt", "A".repeat((30 * 1024 * 1024 / 3 + 1) * 4 + 1)))
        // "%%%" passes the argument checks but fails to decode, so it is rejected as failed.
        assertEquals("failed", share("bad.txt", "%%%"))
    }
}
