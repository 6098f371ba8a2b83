// Stand-in for the ad SDK's token storage types that its service closures build.
package com.unity3d.services.ads.token

interface TokenStorage

class InMemoryTokenStorage : TokenStorage
