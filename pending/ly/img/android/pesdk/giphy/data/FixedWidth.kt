package ly.img.android.pesdk.giphy.data

import D7.c_2
import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class. All fields are nullable strings,
 * including sizes.
 */
@Keep
data class FixedWidth(
    @c_2("height")
    val height: String?,
    @c_2("mp4")
    val mp4: String?,
    @c_2("mp4_size")
    val mp4Size: String?,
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
