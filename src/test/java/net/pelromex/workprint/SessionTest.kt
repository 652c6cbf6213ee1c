/*
 * The session calls through the plugin: the round trip and where it is stored, the token bounds, and
 * an unreadable session being cleared.
 */
package net.pelromex.workprint

import android.content.Context

import example.PluginHost

import java.security.KeyStore

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own plugin and preferences
     * file.
     */
    private val plugin = PluginHost.loadPlugin(playServices = false)
    private val preferences = plugin.context.getSharedPreferences("workprint-session", Context.MODE_PRIVATE)

    private fun save(token: String, expiresAt: String) =
        PluginHost.call(plugin, "saveSession", JSONObject().put("token", token).put("expiresAt", expiresAt)).errorCode

    private fun load() = PluginHost.call(plugin, "loadSession", JSONObject()).result.toString()

    /**
     * This gives the keystore entry under the session alias, or null once it is gone.
     */
    private fun key() = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.getEntry("workprint-session", null)

    @Test
    fun savedSessionLoadsBackUntilCleared() {
        assertEquals("{}", load())
        assertNull(save("tok-1", "2027-01-01"))
        // Only the ciphertext and iv are stored, never the token or expiry in plain text.
        assertEquals(setOf("ciphertext", "iv"), preferences.all.keys)
        assertTrue(key() is KeyStore.SecretKeyEntry)
        assertEquals("""{"token":"tok-1","expiresAt":"2027-01-01"}""", load())
        PluginHost.call(plugin, "clearSession", JSONObject())
        assertEquals("{}", load())
        // clearSession also deletes the key, not just the stored values.
        assertNull(key())
    }

    @Test
    fun tokenAndExpiryBounds() {
        // Tokens of 1 to 8192 characters are accepted. An 8193-character token, an empty token and
        // an empty expiry are rejected.
        assertNull(save("t".repeat(8192), "2027"))
        assertEquals("invalid_argument", save("t".repeat(8193), "2027"))
        assertEquals("invalid_argument", save("", "2027"))
        assertEquals("invalid_argument", save("tok", ""))
    }

    @Test
    fun tamperedSessionResolvesEmptyAndIsCleared() {
        save("tok-1", "2027-01-01")
        val ciphertext = preferences.getString("ciphertext", null)!!
        // The first character is flipped between 'A' and 'B', which always changes the ciphertext.
        // It then no longer loads as the saved session, and loading resolves {} and wipes both the
        // preferences and the key.
        preferences.edit().putString("ciphertext", (if (ciphertext[0] == 'A') "B" else "A") + ciphertext.drop(1)).commit()
        assertEquals("{}", load())
        assertTrue(preferences.all.isEmpty())
        assertNull(key())
    }
}
