/*
 * Checks that NativeAdViewBinder inflates an ad view and fills it from a NativeAd's headline,
 * body, rating, call to action and icon. It also checks that the binder hides the views whose
 * assets are null and registers the headline and button views on the ad view. A second test passes
 * no ad and expects an inflated view that is left empty.
 */
package app.ads.nativead

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.NativeAd
import jp.forkiz.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeAdViewBinderTest {
    /**
     * Built on the Robolectric application's inflater, so the real layout with its ids is
     * inflated.
     */
    private val binder = NativeAdViewBinder(LayoutInflater.from(RuntimeEnvironment.getApplication()))

    @Test
    fun bindsTheAdsAssetsAndHidesWhatItLacks() {
        val noVideo = MediaContent(videoController = null, hasVideoContent = false)
        val view = binder.createView(NativeAd("Headline", "Body text", noVideo, 4.5, "Install", null), null)

        assertEquals("Headline", view.findViewById<TextView>(R.id.primary).text.toString())
        assertEquals("Body text", view.findViewById<TextView>(R.id.body).text.toString())
        assertEquals(4.5f, view.findViewById<RatingBar>(R.id.rating_bar).rating, 0.01f)
        assertEquals("Install", view.findViewById<Button>(R.id.cta).text.toString())
        // The first ad carries no icon image, so the icon view is gone.
        assertEquals(View.GONE, view.findViewById<ImageView>(R.id.icon).visibility)
        // With no video content the video status text is expected to be visible; the video ad
        // further down expects it hidden.
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.video_status_text).visibility)
        // assertSame checks that the registered views are the very views found in the layout.
        assertSame(view.findViewById<View>(R.id.cta), view.callToActionView)
        assertSame(view.findViewById<View>(R.id.primary), view.headlineView)

        val video = MediaContent(VideoController(), hasVideoContent = true)
        val icon = ColorDrawable(0xff00ff00.toInt())
        // Body, rating and call to action are null here, while an icon and video content are
        // given, the reverse of the first ad.
        val bare = binder.createView(NativeAd("Other", null, video, null, null, NativeAd.Image(icon)), null)

        assertEquals(View.GONE, bare.findViewById<RatingBar>(R.id.rating_bar).visibility)
        assertEquals(View.GONE, bare.findViewById<Button>(R.id.cta).visibility)
        // The binder is expected to put the ad's own drawable instance on the icon view.
        assertSame(icon, bare.findViewById<ImageView>(R.id.icon).drawable)
        assertEquals(View.GONE, bare.findViewById<TextView>(R.id.video_status_text).visibility)
    }

    @Test
    fun noAdGivesTheUnboundView() {
        // A null ad: the layout is still inflated, but nothing is bound or registered.
        val view = binder.createView(null, null)

        assertEquals("", view.findViewById<TextView>(R.id.primary).text.toString())
        assertEquals(null, view.headlineView)
    }
}
