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
class OverlayItem {
    var name: String? = null

    var identifier: String? = null

    var overlayURI: URI? = null

    /**
     * When no thumbnail is set, the getter returns overlayURI, so reads are non-null whenever
     * overlayURI is set.
     */
    var thumbnailURI: URI? = null
        get() = field ?: overlayURI

    /**
     * Defaults to NORMAL, so the blend mode passed on from here is never null.
     */
    var defaultBlendMode: BlendMode = BlendMode.NORMAL
}
