/*
 * A still record with only four keys and no mp4 or webp values, and Gson leaves any absent one
 * null.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class FixedWidthSmallStill(
    @SerializedName("height")
    val height: String?,
    @SerializedName("size")
    val size: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("width")
    val width: String?
)
