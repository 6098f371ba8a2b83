// Stand-in for the social SDK's access token (the SDK is not served here); requests only carry it.
package com.facebook

class AccessToken
