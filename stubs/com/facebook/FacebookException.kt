// Stand-in for the social SDK's unchecked exception.
package com.facebook

open class FacebookException(message: String?) : RuntimeException(message)
