// Stand-in for the ad SDK's volume observer types that its service closures build.
package com.unity3d.services.core.device

interface VolumeChange

class VolumeChangeContentObserver : VolumeChange
