package app.gif.texture

/** A texture whose content changes over time, frame by frame. */
interface Animatable {
    /** Whether the content has more than one frame to show. */
    fun isAnimated(): Boolean

    /** Called when the frame shown changed to [newFrameID]. */
    fun onFrameAdvanced(newFrameID: Int)
}
