/*
 * Base for get-credential failures; the message becomes the exception text.
 */
package credentials

abstract class GetCredentialException(private val type: String, private val errorMessage: CharSequence?):Exception(errorMessage?.toString())
