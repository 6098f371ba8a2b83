package ly.img.android.pesdk.giphy.data

import D7.c_2
import androidx.annotation.Keep

/**
 * Width, height and size are strings; convert them before any arithmetic.
 */
@Keep
data class OriginalStill(
    @field:c_2("height")
    val height: String?,
    @field:c_2("size")
    val size: String?,
    @field:c_2("url")
    val url: String?,
    @field:c_2("width")
    val width: String?
)
