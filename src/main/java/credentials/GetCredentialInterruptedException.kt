/*
 * Get-credential failure for an interrupted operation, with the interrupted type.
 */
package credentials

class GetCredentialInterruptedException(message: CharSequence?): GetCredentialException("android.credentials.GetCredentialException.TYPE_INTERRUPTED",message)
{
    companion object{}
}
