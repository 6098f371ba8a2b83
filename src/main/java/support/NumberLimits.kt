package support

/** This value, at least [min]. */
fun Int.atLeast(min: Int): Int = if (this < min) min else this
fun Long.atLeast(min: Long): Long = if (this < min) min else this
fun Float.atLeast(min: Float): Float = if (this < min) min else this
fun Double.atLeast(min: Double): Double = if (this < min) min else this

/** This value, at most [max]. */
fun Int.atMost(max: Int): Int = if (this > max) max else this
fun Long.atMost(max: Long): Long = if (this > max) max else this
fun Float.atMost(max: Float): Float = if (this > max) max else this
fun Double.atMost(max: Double): Double = if (this > max) max else this
