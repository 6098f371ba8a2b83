/*
 * Create-credential failure raised when the user cancels, typed as user-cancelled.
 */
package credentials

class CreateCredentialCancelledException(message: CharSequence?): CreateCredentialException("android.credentials.CreateCredentialException.TYPE_USER_CANCELED",message)
{
    companion object{}
}
