package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

/** The value limited to min..max; when min > max, min wins. */
fun <T : Comparable<T>> T.clamp(min: T, max: T): T = when {
    this < min -> min
    this > max -> max
    else -> this
}

/** This duration, given in [from], converted to [to]. */
fun Long.convert(from: TimeUnit, to: TimeUnit): Long = to.convert(this, from)

/** Comparison words for a [Comparable], e.g. `a.asComparable().isLessThan(b)`. */
class ComparableValue<T : Comparable<T>>(val value: T) {
    fun isLessThan(other: T) = value < other
}

fun <T : Comparable<T>> T.asComparable() = ComparableValue(this)
