/*
 * Get-credential failure signalling that no credential is available.
 */
package credentials

class GetCredentialNoCredentialException(message: CharSequence?): GetCredentialException("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL",message)
{
    companion object{}
}
