/*
 * Gson decodes the paging counters into nullable Ints, so a missing key gives null rather than
 * zero.
 */
package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class Pagination(
    @field:SerializedName("count")
    val count: Int?,
    @field:SerializedName("offset")
    val offset: Int?,
    @field:SerializedName("total_count")
    val totalCount: Int?
)
