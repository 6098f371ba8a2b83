package ly.img.android.sdk.config

import java.io.IOException

/**
 * A colour, given as a list of red, green, blue and an optional alpha component from 0 to 1, or as
 * a "#RRGGBB" / "#AARRGGBB" string.
 */
class Color {
    /** The colour as an ARGB int. */
    var value: Int = 0

    @Throws(IOException::class)
    fun parseRaw(raw: Any) {
        value = when (raw) {
            is String -> try {
                android.graphics.Color.parseColor(raw)
            } catch (e: IllegalArgumentException) {
                throw IOException("Cannot deserialize Color $raw", e)
            }
            is List<*> -> {
                val parts = raw.map { (it as Number).toFloat() }
                if (parts.size !in 3..4) throw IOException("Cannot deserialize Color $raw")
                android.graphics.Color.argb(
                    Math.round((parts.getOrNull(3) ?: 1f) * 255),
                    Math.round(parts[0] * 255),
                    Math.round(parts[1] * 255),
                    Math.round(parts[2] * 255)
                )
            }
            else -> throw IOException("Cannot deserialize Color $raw")
        }
    }
}
