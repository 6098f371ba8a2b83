/*
 * Mutable frame description whose fields default to null, except relativeScale, which defaults to
 * 0.0.
 */
package ly.img.android.sdk.config

class Frame {

    var identifier: String? = null
    var imageGroups: ImageGroups? = null
    var thumbnailURI: AssetURI? = null
    var relativeScale: Double = 0.0
    var layoutMode: FrameLayoutMode? = null
    var name: String? = null
}
