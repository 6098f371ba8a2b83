package ly.img.android.pesdk.giphy.data

import D7.c_2
import androidx.annotation.Keep

/**
 * Has no url field, so mp4 is the only link; all fields nullable.
 */
@Keep
data class OriginalMp4(
    @field:c_2("height")
    val height: String?,
    @field:c_2("mp4")
    val mp4: String?,
    @field:c_2("mp4_size")
    val mp4Size: String?,
    @field:c_2("width")
    val width: String?
)
