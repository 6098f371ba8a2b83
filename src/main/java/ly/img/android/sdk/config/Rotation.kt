package ly.img.android.sdk.config

/**
 * Item Description: Object that's related to rotation snapping
 */
class Rotation {
    /**
     * Property Description: Angles in degrees if needed rotation is below threshold
     */
    var snapToAngles: FloatArray? = null

    /**
     * Property Description: Distance in degree before magnetic alignment is triggered when sticker, text, ... is moved
     */
    var threshold: Float? = null

    /**
     * Property Description: If true, magnetic alignment is enabled when sticker, text, ... is moved
     */
    var enabled: Boolean? = null
}
