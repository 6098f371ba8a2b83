/*
 * Gson decodes a GIF rendition's url, byte size and dimensions as nullable strings, and this class
 * does not parse any numbers.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class PreviewGif(
    @field:SerializedName("height")
    val height: String?,
    @field:SerializedName("size")
    val size: String?,
    @field:SerializedName("url")
    val url: String?,
    @field:SerializedName("width")
    val width: String?
)
