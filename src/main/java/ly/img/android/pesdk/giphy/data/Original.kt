/*
 * Gson maps ten keys of a JSON rendition object onto nullable strings. Frame count, sizes and
 * dimensions arrive as text, so callers must parse them before doing arithmetic.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class Original(
    @field:SerializedName("frames")
    val frames: String?,
    @field:SerializedName("hash")
    val hash: String?,
    @field:SerializedName("height")
    val height: String?,
    @field:SerializedName("mp4")
    val mp4: String?,
    @field:SerializedName("mp4_size")
    val mp4Size: String?,
    @field:SerializedName("size")
    val size: String?,
    @field:SerializedName("url")
    val url: String?,
    @field:SerializedName("webp")
    val webp: String?,
    @field:SerializedName("webp_size")
    val webpSize: String?,
    @field:SerializedName("width")
    val width: String?
)
