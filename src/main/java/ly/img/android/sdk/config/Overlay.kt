package ly.img.android.sdk.config

/**
 * Item Description: Individual Overlay
 *
 * @property name Name of the Overlay
 * @property identifier The ID associated with the Overlay
 * @property overlayURI The URI representing the Overlay
 * @property thumbnailURI The URI representing the thumbnail of the Overlay
 * @property defaultBlendMode The default BlendMode to apply on the Overlay
 */
class Overlay {
    var name: String? = null

    var identifier: String? = null

    /**
     * The overlay source is an AssetURI here, while the thumbnail is a plain URI.
     */
    var overlayURI: AssetURI? = null

    var thumbnailURI: URI? = null

    /**
     * Null means no blend mode was given, unlike OverlayItem, which defaults to NORMAL.
     */
    var defaultBlendMode: BlendMode? = null
}
