package ly.img.android.pesdk.backend.layer

/** What [OverlaySyncCalls] tells a layer that shows the overlay of the OverlaySettings. */
interface OverlayStateTarget {
    /** The overlay image changed (or was restored). */
    fun refreshOverlay()

    /** The blend mode or the intensity changed. */
    fun refreshBlending()
}
