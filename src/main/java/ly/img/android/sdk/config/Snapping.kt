package ly.img.android.sdk.config

/**
 * Item Description: Object that's related to snapping
 */
class Snapping {
    /**
     * Either part may be null when it is not configured.
     */
    var position: Position? = null

    var rotation: Rotation? = null
}
