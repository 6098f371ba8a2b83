/*
 * Gson decodes a WebP rendition's url, byte size and dimensions as nullable strings, so callers
 * must convert width and height before using them as numbers.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class PreviewWebp(
    @field:SerializedName("height")
    val height: String?,
    @field:SerializedName("size")
    val size: String?,
    @field:SerializedName("url")
    val url: String?,
    @field:SerializedName("width")
    val width: String?
)
