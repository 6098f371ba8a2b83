/*
 * Gson-mapped rendition offered in three formats, the default URL, MP4 and WebP, each with its
 * byte size, plus the height and width.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class FixedHeight(
    @SerializedName("height")
    val height: String?,
    @SerializedName("mp4")
    val mp4: String?,
    @SerializedName("mp4_size")
    val mp4Size: String?,
    @SerializedName("size")
    val size: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("webp")
    val webp: String?,
    @SerializedName("webp_size")
    val webpSize: String?,
    @SerializedName("width")
    val width: String?
)
