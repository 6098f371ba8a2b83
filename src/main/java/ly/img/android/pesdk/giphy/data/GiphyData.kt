package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep

/**
 * Unlike the rendition classes, these fields are non-null and carry no serialized names.
 */
@Keep
data class GiphyData(
    val data: List<Data>,
    val pagination: Pagination,
    val meta: Meta
)
