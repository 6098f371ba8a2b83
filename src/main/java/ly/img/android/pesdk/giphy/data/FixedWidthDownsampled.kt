/*
 * Gson builds this record from a JSON object. It has no mp4 keys, and any missing key stays null.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * Keeps field names intact for reflective parsing.
 */
@Keep
data class FixedWidthDownsampled(
    @SerializedName("height")
    val height: String?,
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
