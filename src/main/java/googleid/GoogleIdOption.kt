/*
 * Asks for a Google ID token credential for the given server client id, which the provider reads
 * from the option's data.
 */
package googleid

import android.os.Bundle

import credentials.CredentialOption

class GoogleIdOption(serverClientId: String) :
    CredentialOption(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, Bundle().apply { putString(BUNDLE_KEY_SERVER_CLIENT_ID, serverClientId) }) {

    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        const val BUNDLE_KEY_SERVER_CLIENT_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID"
        const val BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN"
    }
}
