package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * One GIF of a list: its id and its renditions.
 */
@Keep
data class Data(
    @field:SerializedName("id")
    val id: String?,
    @field:SerializedName("images")
    val images: Images?
)
