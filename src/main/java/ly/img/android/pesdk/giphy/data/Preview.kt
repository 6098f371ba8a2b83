/*
 * Gson decodes an mp4 rendition's dimensions, link and byte size into nullable strings, matching
 * each field to its serialized key name.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class Preview(
    @field:SerializedName("height")
    val height: String?,
    @field:SerializedName("mp4")
    val mp4: String?,
    @field:SerializedName("mp4_size")
    val mp4Size: String?,
    @field:SerializedName("width")
    val width: String?
)
