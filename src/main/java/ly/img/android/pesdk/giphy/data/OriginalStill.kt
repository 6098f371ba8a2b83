/*
 * Gson reads a still image's url, byte size and dimensions into nullable strings, and any key
 * missing from the JSON leaves its field null.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class OriginalStill(
    @field:SerializedName("height")
    val height: String?,
    @field:SerializedName("size")
    val size: String?,
    @field:SerializedName("url")
    val url: String?,
    @field:SerializedName("width")
    val width: String?
)
