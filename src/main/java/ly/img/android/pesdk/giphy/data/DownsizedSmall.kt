/*
 * Gson-mapped small rendition given as an MP4: its height, MP4 URL, MP4 byte size and width.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class DownsizedSmall(
    @field:SerializedName("height")
    val height: String?,
    @field:SerializedName("mp4")
    val mp4: String?,
    @field:SerializedName("mp4_size")
    val mp4Size: String?,
    @field:SerializedName("width")
    val width: String?
)
