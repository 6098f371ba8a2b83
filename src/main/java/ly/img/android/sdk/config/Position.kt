package ly.img.android.sdk.config

/**
 * Item Description: Object that's related to position snapping
 */
class Position {
    /**
     * Property Description: If true, magnetic alignment is enabled when sticker, text, ... is moved
     */
    var enabled: Boolean? = null

    /**
     * Property Description: Distance in points before magnetic alignment is triggered when sticker, text, ... is moved
     */
    var threshold: Float? = null

    /**
     * Property Description: Align to vertical center of canvas area
     */
    var snapToVerticalCenter: Boolean? = null

    /**
     * Property Description: Align to horizontal center of canvas area
     */
    var snapToHorizontalCenter: Boolean? = null

    /**
     * Property Description: Align to bottom side of canvas area
     */
    var snapToBottom: Float? = Float.NaN

    /**
     * Property Description: Align to left side of canvas area
     */
    var snapToLeft: Float? = Float.NaN

    /**
     * Property Description: Align to right side of canvas area
     */
    var snapToRight: Float? = Float.NaN

    /**
     * Property Description: Align to top side of canvas area
     */
    var snapToTop: Float? = Float.NaN
}
