/*
 * Wraps a single url string that Gson parses from JSON.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * url is null when the key is absent.
 */
@Keep
data class Onclick (
    @SerializedName("url")
    val url: String?
)
