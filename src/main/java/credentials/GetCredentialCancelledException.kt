/*
 * Get-credential failure raised when the user cancels the request.
 */
package credentials

class GetCredentialCancelledException(message: CharSequence?): GetCredentialException("android.credentials.GetCredentialException.TYPE_USER_CANCELED",message)
{
    companion object{}
}
