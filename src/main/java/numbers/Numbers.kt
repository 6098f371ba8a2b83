package numbers

/** This value as a float, at least [minimum]. */
fun Int.floatAtLeast(minimum: Float): Float = toFloat().coerceAtLeast(minimum)
