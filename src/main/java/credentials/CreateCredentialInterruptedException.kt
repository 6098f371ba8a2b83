/*
 * Create-credential failure for an interrupted operation, carrying the interrupted type.
 */
package credentials

class CreateCredentialInterruptedException(message: CharSequence?): CreateCredentialException("android.credentials.CreateCredentialException.TYPE_INTERRUPTED",message)
{
    companion object{}
}
