package ly.img.android.pesdk.giphy.data

import D7.c_2
import androidx.annotation.Keep

/**
 * Frame count, sizes and dimensions are strings, not numbers, so they need parsing before
 * comparison; any field may be null.
 */
@Keep
data class Original(
    @field:c_2("frames")
    val frames: String?,
    @field:c_2("hash")
    val hash: String?,
    @field:c_2("height")
    val height: String?,
    @field:c_2("mp4")
    val mp4: String?,
    @field:c_2("mp4_size")
    val mp4Size: String?,
    @field:c_2("size")
    val size: String?,
    @field:c_2("url")
    val url: String?,
    @field:c_2("webp")
    val webp: String?,
    @field:c_2("webp_size")
    val webpSize: String?,
    @field:c_2("width")
    val width: String?
)
