package flow

/** An event of a move by [offsetX] and [offsetY]. */
class OffsetEvent(val offsetX: Float, val offsetY: Float)
