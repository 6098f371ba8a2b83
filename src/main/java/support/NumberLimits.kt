package support

/** This value, at least [min]. */
fun Float.atLeast(min: Float): Float = if (this < min) min else this

/** This value, at most [max]. */
fun Int.atMost(max: Int): Int = if (this > max) max else this
