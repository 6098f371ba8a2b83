/*
 * Holds the single nullable "url" string that Gson reads from a JSON object.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class Onload(
    @field:SerializedName("url")
    val url: String?
)
