package api

import ly.img.android.pesdk.giphy.data.GiphyData

/**
 * The GIF service's list requests. Offsets and limits count GIFs.
 */
interface GiphyEndpoints {
    /** The trending GIFs. */
    suspend fun trending(offset: Int, limit: Int, rating: String?, lang: String?, apiKey: String): GiphyData

    /** The GIFs found for [query]. */
    suspend fun search(query: String, offset: Int, limit: Int, rating: String?, lang: String?, apiKey: String): GiphyData
}
