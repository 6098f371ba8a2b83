package ly.img.android.pesdk.giphy.data

import D7.c_2
import androidx.annotation.Keep

/**
 * Keep preserves this class through shrinking. Only mp4 fields, all nullable.
 */
@Keep
data class Hd(
    @c_2("height")
    val height: String?,
    @c_2("mp4")
    val mp4: String?,
    @c_2("mp4_size")
    val mp4Size: String?,
    @c_2("width")
    val width: String?
)
