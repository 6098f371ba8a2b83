/*
 * Create-credential failure of unknown cause, carrying the unknown type string.
 */
package credentials

class CreateCredentialUnknownException(message: CharSequence?): CreateCredentialException("android.credentials.CreateCredentialException.TYPE_UNKNOWN",message)
{
    companion object{}
}
