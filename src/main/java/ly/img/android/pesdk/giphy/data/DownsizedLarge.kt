/*
 * Gson reads the JSON keys height, size, url and width of this rendition into nullable strings.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class DownsizedLarge(
    @SerializedName("height")
    val height: String?,
    @SerializedName("size")
    val size: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("width")
    val width: String?
)
