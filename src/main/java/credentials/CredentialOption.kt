/*
 * One kind of credential that a request asks for: its type and the data a provider needs.
 */
package credentials

import android.os.Bundle

open class CredentialOption(val type: String, val requestData: Bundle)
