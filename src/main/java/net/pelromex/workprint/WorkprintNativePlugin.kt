/*
 * Exposes a Capacitor plugin that keeps one session (a token and its expiry) encrypted in private
 * shared preferences, fetches a Google ID token through a credential provider, and shares a base64
 * payload as a file through the system chooser. Saving and loading both go through key(), which
 * reuses or creates one AES-256 GCM key in the Android keystore. The stored ciphertext and IV can
 * only be read back with that same key. clear() wipes both the preferences and the key, and
 * loadSession calls it on any decrypt or parse failure, so an unreadable session resolves as empty
 * rather than as an error.
 */
package net.pelromex.workprint

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import androidx.core.content.FileProvider

import appcompat.AppCompatActivity

import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin

import compat.MainExecutors

import credentialerrors.CredentialError

import credentials.CredentialProvider
import credentials.GetCredentialRequest
import credentials.PlatformProvider

import dispatch.CredentialDispatcher

import executors.HandlerExecutor

import googleid.GoogleIdOption

import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.util.concurrent.Executor

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import org.json.JSONException
import org.json.JSONObject

@CapacitorPlugin(name = "WorkprintNative")
class WorkprintNativePlugin : Plugin() {
    @PluginMethod
    fun loadSession(call: PluginCall) {
        val preferences = preferences()
        val encodedCiphertext = preferences.getString(CIPHERTEXT, null)
        val encodedIv = preferences.getString(IV, null)
        // Both stored values are needed; if either is missing there is no session, and the call
        // resolves with an empty object rather than rejecting.
        if (encodedCiphertext == null || encodedIv == null) {
            call.resolve(JSObject())
            return
        }

        try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // The IV saved beside the ciphertext must be supplied for decryption, together with
            // the same 128-bit tag length used when encrypting.
            cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(GCM_TAG_BITS, Base64.decode(encodedIv, Base64.NO_WRAP)))
            // GCM verifies the tag here, so a tampered or truncated ciphertext, or a different
            // key, throws a GeneralSecurityException instead of returning wrong bytes.
            val plain = cipher.doFinal(Base64.decode(encodedCiphertext, Base64.NO_WRAP))
            val session = JSONObject(String(plain, StandardCharsets.UTF_8))
            val result = JSObject()
            result.put("token", session.getString("token"))
            result.put("expiresAt", session.getString("expiresAt"))
            call.resolve(result)
        } catch (_: GeneralSecurityException) {
            // Clearing removes both the stored data and the key, so the next save starts over with
            // a fresh key and the caller simply sees no session.
            clear()
            call.resolve(JSObject())
        } catch (_: JSONException) {
            clear()
            call.resolve(JSObject())
        } catch (_: IllegalArgumentException) {
            // Base64.decode throws IllegalArgumentException on malformed input, which is handled
            // like a failed decrypt.
            clear()
            call.resolve(JSObject())
        }
    }

    @PluginMethod
    fun saveSession(call: PluginCall) {
        val token = call.getString("token")
        val expiresAt = call.getString("expiresAt")
        // A token of 8193 characters is rejected and one of 8192 is accepted; expiresAt is only
        // checked for presence, not for format.
        if (token.isNullOrEmpty() || token.length > MAX_TOKEN_CHARS || expiresAt.isNullOrEmpty()) {
            call.reject("Invalid session.", "invalid_argument")
            return
        }

        try {
            val session = JSONObject()
            session.put("token", token)
            session.put("expiresAt", expiresAt)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // No IV is passed in: the key requires randomized encryption, so the cipher generates
            // a fresh IV for every save, read back below through cipher.iv.
            cipher.init(Cipher.ENCRYPT_MODE, key())
            val ciphertext = cipher.doFinal(session.toString().toByteArray(StandardCharsets.UTF_8))
            // commit is synchronous and returns whether the write succeeded, which decides between
            // resolve and reject; ciphertext and IV go in one edit so they always come from the
            // same save.
            val saved = preferences().edit()
                .putString(CIPHERTEXT, Base64.encodeToString(ciphertext, Base64.NO_WRAP))
                .putString(IV, Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
                .commit()
            if (saved) call.resolve() else call.reject("The session could not be stored.", "storage_failed")
        } catch (_: GeneralSecurityException) {
            // Nothing is written before doFinal succeeds, so on these failures the previously
            // stored preferences stay as they were.
            call.reject("The session could not be stored.", "storage_failed")
        } catch (_: JSONException) {
            call.reject("The session could not be stored.", "storage_failed")
        }
    }

    @PluginMethod
    fun clearSession(call: PluginCall) {
        // Resolves whether or not the keystore entry could be deleted, since clear() swallows
        // those errors.
        clear()
        call.resolve()
    }

    @PluginMethod
    @Throws(PackageManager.NameNotFoundException::class)
    fun googleIdToken(call: PluginCall) {
        var provider: CredentialProvider? = null
        val serverClientId = call.getString("serverClientId")
        if (serverClientId.isNullOrEmpty()) {
            call.reject("serverClientId is required.", "invalid_argument")
            return
        }

        val request = GetCredentialRequest(listOf(GoogleIdOption(serverClientId)))
        val signal = CancellationSignal()
        // API 28 and later use the context's main executor; older versions wrap a Handler on the
        // main looper, so either way the executor runs on the main thread.
        val executor: Executor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            MainExecutors.getMainExecutor(context)
        } else {
            HandlerExecutor(Handler(context.mainLooper), 1)
        }
        val callback = CredentialDispatcher(6, call)
        val providerFactory = CredentialDispatcher(11, activity)
        if (request.equals("androidx.credentials.TYPE_CLEAR_RESTORE_CREDENTIAL")) {
            provider = providerFactory.fallbackProvider()
        } else {
            // The host activity must be an AppCompatActivity, otherwise this cast throws.
            val factoryActivity = providerFactory.target as AppCompatActivity
            // TV (leanback) and automotive devices always get the fallback provider; other devices
            // choose by API level below.
            if (!factoryActivity.packageManager.hasSystemFeature("android.software.leanback")
                && !factoryActivity.packageManager.hasSystemFeature("android.hardware.type.automotive")
            ) {
                val sdk = Build.VERSION.SDK_INT
                // Framework provider on API 34+ when available, else the fallback provider.
                if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    val platformProvider = PlatformProvider(factoryActivity)
                    if (platformProvider.isAvailableOnDevice()) {
                        provider = platformProvider
                    }
                    if (provider == null) {
                        provider = providerFactory.fallbackProvider()
                    }
                } else if (sdk <= Build.VERSION_CODES.TIRAMISU) {
                    provider = providerFactory.fallbackProvider()
                }
            } else {
                provider = providerFactory.fallbackProvider()
            }
        }
        // Reached only when every branch above left provider null, for example when
        // fallbackProvider() returned null; the error goes to the same callback and no provider
        // call is made.
        if (provider == null) {
            callback.onError(
                CredentialError(
                    "getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added",
                    2
                )
            )
            return
        }
        provider.onGetCredential(activity, request, signal, executor, callback)
    }

    @PluginMethod
    fun shareFile(call: PluginCall) {
        // The name is sanitised first, so "../x" becomes "_x": the slash turns into an underscore
        // and the leading dots are dropped.
        val name = safeFileName(call.getString("fileName"))
        // A missing mimeType falls back to generic binary data.
        val type = call.getString("mimeType") ?: "application/octet-stream"
        val encoded = call.getString("base64")
        // n bytes encode to 4 * ceil(n / 3) base64 characters, so for 31457280 bytes the limit is
        // (10485760 + 1) * 4 = 41943044 characters.
        if (encoded == null || encoded.length > (MAX_SHARE_BYTES / 3 + 1) * 4) {
            call.reject("Invalid file.", "invalid_argument")
            return
        }

        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // FileProvider's configured paths, which the catch below turns into a rejection.
            val directory = File(context.cacheDir, SHARE_DIRECTORY)
            if (!directory.isDirectory && !directory.mkdirs()) {
                call.reject("The file could not be written.", "storage_failed")
                return
            }
            // Earlier shared files are removed first, so the cache directory only ever holds the
            // most recent file.
            directory.listFiles()?.forEach { it.delete() }
            val file = File(directory, name)
            // The stream is opened before decoding, so malformed base64 leaves an empty file
            // behind and the call is rejected as a failed share.
            file.outputStream().use { it.write(java.util.Base64.getDecoder().decode(encoded)) }
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND)
                .setType(type)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Read permission is granted on both the inner intent and the chooser so the chosen
            // app can open the content URI; the call resolves once the chooser starts, not when
            // sharing finishes.
            activity.startActivity(Intent.createChooser(intent, name).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            call.resolve()
        } catch (_: IOException) {
            call.reject("The file could not be shared.", "failed")
        } catch (_: IllegalArgumentException) {
            call.reject("The file could not be shared.", "failed")
        }
    }

    private fun preferences(): SharedPreferences =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private fun clear() {
        // Preferences are cleared before the key is removed, and keystore errors are ignored, so
        // callers never need to handle exceptions from clear().
        preferences().edit().clear().commit()
        try {
            val store = KeyStore.getInstance(KEYSTORE)
            store.load(null)
            store.deleteEntry(KEY_ALIAS)
        } catch (_: GeneralSecurityException) {
        } catch (_: IOException) {
        }
    }

    @Throws(GeneralSecurityException::class)
    private fun key(): SecretKey {
        try {
            val store = KeyStore.getInstance(KEYSTORE)
            // The keystore must be loaded before use; an existing secret entry under KEY_ALIAS is
            // reused so that earlier saves remain decryptable.
            store.load(null)
            (store.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry)?.let {
                return it.secretKey
            }
        } catch (error: IOException) {
            // IOException is wrapped so callers only have to handle GeneralSecurityException.
            throw GeneralSecurityException(error)
        }

        // Reached on the first save or after clear(), and also from loadSession when preferences
        // survived but the key did not; that decrypt then fails and clear() removes both.
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
        val specification = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setRandomizedEncryptionRequired(true)
            .build()
        generator.init(specification)
        return generator.generateKey()
    }

    private fun safeFileName(value: String?): String {
        // Every character except letters, digits, dot, underscore, space and hyphen becomes an
        // underscore, so no path separators can remain.
        var name = (value ?: "")
            .replace(Regex("""[^\p{L}\p{N}._ -]"""), "_")
            .trim()
        while (name.startsWith(".")) name = name.substring(1)
        // Null, blank and all-dot inputs end up with the default name.
        if (name.isEmpty()) name = "workprint"
        // Keeps the last 120 characters so a trailing extension survives; a 130-character name
        // loses its first 10.
        return if (name.length > 120) name.substring(name.length - 120) else name
    }

    /**
     * PREFERENCES and KEY_ALIAS hold the same text but name different stores; changing either one
     * makes existing saved sessions unreadable.
     */
    private companion object {
        private const val PREFERENCES = "workprint-session"
        private const val CIPHERTEXT = "ciphertext"
        private const val IV = "iv"
        private const val KEYSTORE = "AndroidKeyStore"
        private const val KEY_ALIAS = "workprint-session"
        private const val GCM_TAG_BITS = 128
        private const val MAX_TOKEN_CHARS = 8192
        private const val MAX_SHARE_BYTES = 30 * 1024 * 1024
        private const val SHARE_DIRECTORY = "shared"
    }
}
