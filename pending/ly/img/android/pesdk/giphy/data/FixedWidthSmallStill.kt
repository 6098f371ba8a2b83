package ly.img.android.pesdk.giphy.data

import D7.c_2
import androidx.annotation.Keep

/**
 * Keep preserves this class through shrinking. Every field may be null.
 */
@Keep
data class FixedWidthSmallStill(
    @c_2("height")
    val height: String?,
    @c_2("size")
    val size: String?,
    @c_2("url")
    val url: String?,
    @c_2("width")
    val width: String?
)
