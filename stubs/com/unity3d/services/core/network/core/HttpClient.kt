// Stand-in for the ad SDK's HTTP client type that its service closures resolve.
package com.unity3d.services.core.network.core

interface HttpClient
