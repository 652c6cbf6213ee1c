/*
 * Stand-in for the device's AndroidKeyStore, which Robolectric lacks: a JCA provider whose KeyStore
 * holds secret keys in memory and whose AES KeyGenerator keeps its key under the spec's alias.
 */
package keystore

import android.security.keystore.KeyGenParameterSpec

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "") {
    init {
        put("KeyStore.AndroidKeyStore", KeyStoreStandIn::class.java.name)
        put("KeyGenerator.AES", AesKeyGeneratorStandIn::class.java.name)
    }

    companion object {
        val keys = ConcurrentHashMap<String, SecretKey>()
    }
}

class KeyStoreStandIn : KeyStoreSpi() {
    private val keys = AndroidKeyStoreProvider.keys

    override fun engineGetEntry(alias: String, protection: KeyStore.ProtectionParameter?) = keys[alias]?.let { KeyStore.SecretKeyEntry(it) }
    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
    override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
    override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
    override fun engineAliases() = Collections.enumeration(keys.keys)
    override fun engineSize() = keys.size
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    override fun engineStore(stream: OutputStream?, password: CharArray?) {}
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    /**
     * The creation date is always null here, unlike the device AndroidKeyStore, which returns when
     * each stored entry was created.
     */
    override fun engineGetCreationDate(alias: String): Date? = null
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
}

class AesKeyGeneratorStandIn : KeyGeneratorSpi() {
    private lateinit var spec: KeyGenParameterSpec

    override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
    override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException()
    override fun engineInit(keySize: Int, random: SecureRandom?) = throw UnsupportedOperationException()

    /**
     * Only the spec's key size and alias are used, and the key comes from SunJCE, so its bytes are
     * readable; a device AndroidKeyStore key gives null from getEncoded and has the spec's
     * purposes and modes enforced.
     */
    override fun engineGenerateKey(): SecretKey {
        val generator = KeyGenerator.getInstance("AES", "SunJCE")
        generator.init(spec.keySize)
        return generator.generateKey().also { AndroidKeyStoreProvider.keys[spec.keystoreAlias] = it }
    }
}
