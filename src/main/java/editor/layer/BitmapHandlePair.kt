/*
 * Extends the corner frame with two bitmap handles centred horizontally, one above the frame and
 * one below it, with the lower one turned 180 degrees. Both start hidden and inactive, and
 * `setHandlesEnabled` switches them together. `setScale` records the last scale. `onSizeChanged`
 * then offsets the handles by the larger recorded side times `scale`, but never by less than
 * `baseHeight`.
 */
package editor.layer

class BitmapHandlePair(drawableRes: Int) : CornerFrame() {

    private var handlesEnabled = false

    private val handles = (0..1).map {
        val handle = BitmapHandle(BitmapHandle.Anchor.CENTER, drawableRes)
        // this width belongs to the frame, not to the handle
        scaleX = handleSize * density
        handle.isActive = handlesEnabled
        handle.isVisible = handlesEnabled
        handle
    }.addAllTo(children)

    init {
        baseHeight += handleSize * density
        // Both handles share one id from `nextId()`, so a touch on either one reports the same
        // `pointerId`.
        handles[0].pointerId = lineColor
        handles[1].pointerId = lineColor
    }

    fun setHandlesEnabled(enabled: Boolean) {
        // The children are touched only when the state actually changes, but the flag is stored in
        // every case.
        if (handlesEnabled != enabled) {
            handles.forEach {
                it.isVisible = enabled
                it.isActive = enabled
            }
        }
        handlesEnabled = enabled
    }

    override fun onSizeChanged(width: Float, height: Float) {
        super.onSizeChanged(width, height)

        // For example, a last scale of 400 by 300 with `scale` 0.1 gives 40. If `baseHeight` is
        // larger than that, `baseHeight` is used instead.
        var handleHeight = Math.max(lastWidth, lastHeight) * scale
        handleHeight = handleHeight.coerceAtLeast(baseHeight)

        handles[0].let {
            it.x = width / 2f
            it.y = 0f - handleHeight
        }
        handles[1].let {
            it.x = width / 2f
            it.y = height + handleHeight
            it.rotation = 180f
        }
    }

    private var lastWidth = 0f
    private var lastHeight = 0f
    private var scale = 0.1f

    override fun setScale(x: Float, y: Float) {
        lastWidth = x
        lastHeight = y
        super.setScale(x, y)
    }

    /**
     * Only stores the factor. The handles move at the next `onSizeChanged`.
     */
    fun setOffsetScale(scale: Float) {
        this.scale = scale
    }

    companion object {
        @JvmField
        var handleSize = 28f
        val lineColor = nextId()
    }
}
