/*
 * Holds the response metadata that Gson reads: message, response id and status code.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * status is an Int, and it is null when the key is absent.
 */
@Keep
data class Meta (
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("response_id")
    val responseId: String?,
    @SerializedName("status")
    val status: Int?
)
