/*
 * Frames a rectangle with four corner brackets and four edge lines that fill the gaps between
 * them. The brackets are added to `children` before the edges. `onSizeChanged` moves three of the
 * brackets to the rectangle's corners, while the top-left one stays at the origin. It then
 * stretches each edge between the bounds of its two neighbouring brackets, inset by `edgeInset` dp
 * at both ends. Each bracket gets its own `pointerId`. The reported width and height add
 * `cornerOffset` dp on each side.
 */
package editor.layer

open class CornerFrame : LayerGroup() {

    companion object {
        private val cornerOffset: Float = 8f
        private val edgeInset: Float = 5f
        val edgeWidth: Float = 2f
        private val topLeftColor = nextId()
        private val topRightColor = nextId()
        private val bottomLeftColor = nextId()
        private val bottomRightColor = nextId()
    }

    private val topLeft = CornerBracket(CornerBracket.Corner.TOP_LEFT)
    private val topRight = CornerBracket(CornerBracket.Corner.TOP_RIGHT)
    private val bottomLeft = CornerBracket(CornerBracket.Corner.BOTTOM_LEFT)
    private val bottomRight = CornerBracket(CornerBracket.Corner.BOTTOM_RIGHT)

    init {
        topLeft.pointerId = topLeftColor
        topLeft.addTo(children)
        topRight.pointerId = topRightColor
        topRight.addTo(children)
        bottomLeft.pointerId = bottomLeftColor
        bottomLeft.addTo(children)
        bottomRight.pointerId = bottomRightColor
        bottomRight.addTo(children)
    }

    private val edges = (0..3).map {
        val line = EdgeLine(width = edgeWidth)
        line
    }.addAllTo(children)

    init {
        // With both arms at 14 and an inset of 5, the minimum size is (28 + 10) × `density`, that
        // is 38 dp each way.
        baseWidth = (CornerBracket.horizontalArm * 2 + edgeInset * 2) * density
        baseHeight = (CornerBracket.verticalArm * 2 + edgeInset * 2) * density

        pivot[0] = 0.5f
        pivot[1] = 0.5f
    }

    override fun onSizeChanged(width: Float, height: Float) {
        topRight.x = width
        topRight.y = 0f
        bottomRight.x = width
        bottomRight.y = height
        bottomLeft.x = 0f
        bottomLeft.y = height

        // Each `bounds` call hands out a pooled rect, which is recycled right after use.
        val topLeftBounds = topLeft.bounds
        val topRightBounds = topRight.bounds
        // The top edge runs from the right side of the top-left bracket to the left side of the
        // top-right bracket, minus the inset at each end.
        edges[0].placeAlongEdge(
            topLeftBounds.right + edgeInset * density,
            topLeftBounds.top,
            topRightBounds.left - edgeInset * density,
            topRightBounds.top, EdgeLine.Alignment.TOP
        )
        topLeftBounds.recycle()
        topRightBounds.recycle()

        val bottomLeftBounds = bottomLeft.bounds
        val bottomRightBounds = bottomRight.bounds
        edges[1].placeAlongEdge(
            bottomLeftBounds.right + edgeInset * density,
            bottomLeftBounds.bottom,
            bottomRightBounds.left - edgeInset * density,
            bottomRightBounds.bottom, EdgeLine.Alignment.TOP
        )
        bottomLeftBounds.recycle()
        bottomRightBounds.recycle()

        val leftTopBounds = topLeft.bounds
        val leftBottomBounds = bottomLeft.bounds
        // The left edge runs downward. `placeAlongEdge` derives its rotation from the two
        // endpoints.
        edges[2].placeAlongEdge(
            leftTopBounds.left,
            leftTopBounds.bottom + edgeInset * density,
            leftBottomBounds.left,
            leftBottomBounds.top - edgeInset * density, EdgeLine.Alignment.TOP
        )
        leftTopBounds.recycle()
        leftBottomBounds.recycle()

        val rightTopBounds = topRight.bounds
        val rightBottomBounds = bottomRight.bounds
        // The right edge is given from bottom to top, so it points the opposite way to the left
        // edge.
        edges[3].placeAlongEdge(
            rightBottomBounds.right,
            rightBottomBounds.top - edgeInset * density,
            rightTopBounds.right,
            rightTopBounds.bottom + edgeInset * density, EdgeLine.Alignment.TOP
        )
        rightTopBounds.recycle()
        rightBottomBounds.recycle()
    }

    /**
     * At density 2, each dimension gains 8 × 2 × 2 = 32 px.
     */
    override val height: Float
        get() = super.height + cornerOffset * density * 2

    override val width: Float
        get() = super.width + cornerOffset * density * 2
}
