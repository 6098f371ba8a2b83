/*
 * Get-credential failure of unknown cause, carrying the unknown type string.
 */
package credentials

class GetCredentialUnknownException(message: CharSequence?): GetCredentialException("android.credentials.GetCredentialException.TYPE_UNKNOWN",message)
{
    companion object{}
}
