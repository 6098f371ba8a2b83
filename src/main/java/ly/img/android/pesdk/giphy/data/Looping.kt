/*
 * Carries the mp4 link and its size for the looping rendition.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * Both values are strings, so the size must be parsed before any numeric use.
 */
@Keep
data class Looping (
    @SerializedName("mp4")
    val mp4: String?,
    @SerializedName("mp4_size")
    val mp4Size: String?
)
