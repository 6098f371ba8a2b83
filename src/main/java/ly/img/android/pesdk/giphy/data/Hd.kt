/*
 * Holds only the mp4 value, its size and its dimensions, each a nullable string that Gson leaves
 * null when absent.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class Hd(
    @SerializedName("height")
    val height: String?,
    @SerializedName("mp4")
    val mp4: String?,
    @SerializedName("mp4_size")
    val mp4Size: String?,
    @SerializedName("width")
    val width: String?
)
