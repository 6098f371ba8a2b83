// Stand-in for the mobile ads SDK's media content of a native ad (the SDK is not served here).
package com.google.android.gms.ads

class MediaContent(val videoController: VideoController?, private val hasVideoContent: Boolean) {
    /** Whether the content holds a video (the name the binder calls it by). */
    fun a(): Boolean = hasVideoContent
}
