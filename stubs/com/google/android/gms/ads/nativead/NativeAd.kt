// Stand-in for the mobile ads SDK's native ad: the assets an ad carries, each null when the ad lacks it.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable
import com.google.android.gms.ads.MediaContent

class NativeAd(
    val headline: String?,
    val body: String?,
    val mediaContent: MediaContent?,
    val starRating: Double?,
    val callToAction: String?,
    val icon: Image?,
) {
    class Image(val drawable: Drawable?)
}
