// Stand-in for the host ads plugin's side: the factory interface through which it asks for native ad views.
package plugin

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class AdsPlugin {
    interface NativeAdViewFactory {
        fun createView(ad: NativeAd?, options: MutableMap<String, String>?): NativeAdView
    }
}
