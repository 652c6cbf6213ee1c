/*
 * Asks a credential provider for one credential among the given options.
 */
package credentials

class GetCredentialRequest(val credentialOptions: List<CredentialOption>)
