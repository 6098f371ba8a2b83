package ly.img.android.pesdk.giphy.data

import D7.c_2
import androidx.annotation.Keep

/**
 * Same fields as PreviewGif; dimensions and size are strings, all nullable.
 */
@Keep
data class PreviewWebp(
    @field:c_2("height")
    val height: String?,
    @field:c_2("size")
    val size: String?,
    @field:c_2("url")
    val url: String?,
    @field:c_2("width")
    val width: String?
)
