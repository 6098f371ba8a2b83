package ly.img.android.pesdk.giphy.data

import D7.c_2
import androidx.annotation.Keep

/**
 * Unlike the rendition classes these are Ints, but each may be null.
 */
@Keep
data class Pagination(
    @field:c_2("count")
    val count: Int?,
    @field:c_2("offset")
    val offset: Int?,
    @field:c_2("total_count")
    val totalCount: Int?
)
