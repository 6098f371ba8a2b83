/*
 * Inflates a full-screen native ad layout and fills its headline, body, media, rating,
 * call-to-action and icon views from a NativeAd. It then registers those views with the
 * NativeAdView and attaches the ad. Optional assets that the ad lacks hide their views, and a null
 * ad returns the bare inflated layout.
 */
package app.ads.nativead

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import jp.forkiz.app.R
import plugin.AdsPlugin.NativeAdViewFactory

class NativeAdViewBinder(private val inflater: LayoutInflater) : NativeAdViewFactory {
    override fun createView(ad: NativeAd?, map: MutableMap<String, String>?): NativeAdView {
        // Inflated with a null parent, so the view comes back unattached and the caller decides
        // where it goes.
        val adView = inflater.inflate(R.layout.full_screen_ad_view, null) as NativeAdView
        val headlineView = adView.findViewById<TextView>(R.id.primary)
        val bodyView = adView.findViewById<TextView>(R.id.body)
        val ratingBar = adView.findViewById<RatingBar>(R.id.rating_bar)
        val cta = adView.findViewById<Button>(R.id.cta)
        val icon = adView.findViewById<ImageView>(com.appsflyer.R.id.icon)
        val mediaView = adView.findViewById<MediaView>(R.id.media_view)

        // With no ad, nothing is filled or registered and setNativeAd is never called.
        if (ad == null) {
            return adView
        }

        headlineView.text = ad.headline
        bodyView.text = ad.body
        val mediaContent = ad.mediaContent
        mediaContent?.run { mediaView.setMediaContent(this) }
        // Each run block returns Unit, so the elvis branch runs only when the asset itself is
        // null; a star rating of 4.5 shows as 4.5f, while a missing rating hides the bar.
        ad.starRating?.run { ratingBar.rating = this.toFloat() } ?: run { ratingBar.visibility = View.GONE }
        ad.callToAction?.run { cta.text = this } ?: run { cta.visibility = View.GONE }
        ad.icon?.drawable?.run { icon.setImageDrawable(this) } ?: run { icon.visibility = View.GONE }

        adView.mediaView = mediaView
        adView.bodyView = bodyView
        adView.headlineView = headlineView
        adView.starRatingView = ratingBar
        adView.callToActionView = cta
        adView.iconView = icon
        adView.setNativeAd(ad)

        // Show the status text unless the ad carries video content
        val currentMediaContent = ad.mediaContent
        val vc = currentMediaContent?.videoController
        // The null check on vc lets currentMediaContent be used as non-null in the second operand.
        val hasVideoContent = (vc != null) && currentMediaContent.a()
        if (!hasVideoContent) {
            adView.findViewById<TextView>(R.id.video_status_text).visibility = View.VISIBLE
        }

        return adView
    }
}
