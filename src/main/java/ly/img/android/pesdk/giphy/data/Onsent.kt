/*
 * Gson reads a JSON object's "url" key into this one nullable string.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class Onsent(
    @field:SerializedName("url")
    val url: String?
)
