package editor.layer

import ly.img.android.pesdk.utils.SpriteVector

/**
 * The TouchableLayer class provide basic functionality to track
 * touch actions
 */
abstract class TouchableLayer : BaseLayer() {
    var pointerId = -1
    var isActive = false

    companion object {
        @JvmField
        var touchSlop = 20f
    }

    /**
     * Returns if this layer is considered "touched" in the given coordinates.
     *
     * @param vectorPos position
     * @return if `vectorPos` is on this layer
     */
    open fun isActiveAt(vectorPos: SpriteVector): Boolean {
        // Both conditions must hold: an inactive layer is never considered touched, whatever its
        // distance.
        return isActive && isWithinSlop(vectorPos)
    }

    /**
     * Calculate the distance from this layer to the given coordinate.
     * Returns `Float.MAX_VALUE` if not Active
     *
     * @param vectorPos position
     * @return The distance from this layer to vectorPos
     */
    open fun distanceTo(vectorPos: SpriteVector): Float {
        // Inactive layers report Float.MAX_VALUE so nearest-layer searches never pick them.
        return if (isActive) {
            // The measured px distance is mapped back through the inverse world matrix, so the
            // result is in this layer's local scale.
            inverseWorldMatrix.mapRadius(measureDistance(vectorPos))
        } else Float.MAX_VALUE
    }

    /**
     * Measures this layer's relative distance, in px, to this coordinate.
     *
     * @param vectorPos position
     * @return The distance in px from this layer to vectorPos
     */
    abstract fun measureDistance(vectorPos: SpriteVector): Float

    /**
     * Returns if this layer is within the touch slop for the given coordinates.
     *
     * @param vectorPos position
     * @return Boolean
     */
    open fun isWithinSlop(vectorPos: SpriteVector): Boolean {
        // The slop is given in dp and scaled by density; with touchSlop 20 and density 2, anything
        // within 40 counts as within slop.
        return touchSlop * density >= distanceTo(vectorPos)
    }
}
