/*
 * Fetches one page of search results per load call: the key counts blocks of 20 results, so the
 * endpoint gets an offset of key times 20 and a limit of loadSize. Any exception comes back as a
 * load error instead of being thrown.
 */
package giphy.ui

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.GiphyEndpoints
import ly.img.android.pesdk.giphy.data.Data

/**
 * Pages through the GIFs found for [query], as [GiphyPagingSource] pages through the trending ones.
 */
class GiphyLanguagePagingSource(
    private val endpoints: GiphyEndpoints,
    private val query: String,
    private val key: String,
    private val language: String?,
    private val rating: String?
) : PagingSource<Int, Data>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Data> {
        return try {
            val position: Int = params.key ?: 0
            val response = endpoints.search(query, position * 20, params.loadSize, rating, language, key)
            val data = response.data
            // With a first loadSize of 60, key 0 asks for offset 0 and gives next key 3, whose
            // offset of 60 follows straight on. An empty page ends paging, and a null prevKey
            // allows only forward paging.
            LoadResult.Page(
                data = data,
                prevKey = null,
                nextKey = if (data.isEmpty()) null else position + (params.loadSize / 20)
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, Data>): Int? = null
}
