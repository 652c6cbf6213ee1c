/*
 * A failed credential request: the message that the call is rejected with, and the kind of
 * failure (1 for an error the provider returned, 2 for no provider at all).
 */
package credentialerrors

class CredentialError(message: String, val type: Int) : Exception(message)
