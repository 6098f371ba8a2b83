// Stand-in for the ad SDK's dispatcher set that its service closures resolve.
package com.unity3d.services.core.domain

interface ISDKDispatchers
