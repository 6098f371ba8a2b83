/*
 * Extends the corner frame with two short, double-width lines at its left and right edges, each
 * centred vertically. Both are active and visible from the start and share the `pointerId`
 * `lineColor`.
 */
package editor.layer

class LineHandlePair : CornerFrame() {
    private val lines = (0..1).map {
        val line = EdgeLine(CornerBracket.strokeColor, edgeWidth * 2f)
        line.scaleX = handleSize * density
        line.isActive = true
        line.isVisible = true
        // this pivot belongs to the frame, not to the line
        pivot[0] = 0.5f
        pivot[1] = 0.5f
        // This turns the line upright. `onSizeChanged` then starts it half its length, `scaleX`,
        // above the frame's vertical middle.
        line.rotation = 90f
        line
    }.addAllTo(children)

    init {
        baseHeight += handleSize * density
        lines[0].pointerId = lineColor
        lines[1].pointerId = lineColor
    }

    override fun onSizeChanged(width: Float, height: Float) {
        super.onSizeChanged(width, height)
        lines[0].let {
            it.x = edgeWidth / 2f
            it.y = height / 2f - it.scaleX / 2f
        }
        lines[1].let {
            it.x = width + edgeWidth / 2f
            it.y = height / 2f - it.scaleX / 2f
        }
    }

    companion object {
        @JvmField
        var handleSize = 28f
        @JvmField
        val lineColor = nextId()
    }
}
