package ly.img.android.pesdk.giphy.data

import D7.c_2
import androidx.annotation.Keep

/**
 * Keep preserves this class through shrinking. It has no mp4 fields, unlike FixedWidth.
 */
@Keep
data class FixedWidthDownsampled(
    @c_2("height")
    val height: String?,
    @c_2("size")
    val size: String?,
    @c_2("url")
    val url: String?,
    @c_2("webp")
    val webp: String?,
    @c_2("webp_size")
    val webpSize: String?,
    @c_2("width")
    val width: String?
)
