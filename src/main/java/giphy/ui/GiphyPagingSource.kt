/*
 * Fetches trending GIFs forward only, page by page. Each load turns its key into an offset of key
 * times 20, requests loadSize items and returns the next key, or an error result if the call
 * throws.
 */
package giphy.ui

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.GiphyEndpoints
import ly.img.android.pesdk.giphy.data.Data

class GiphyPagingSource(
    private val giphyEndpoints: GiphyEndpoints,
    private val key: String,
    private val rating: String?,
    private val language: String?
) : PagingSource<Int, Data>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Data> {
        return try {
            val position: Int = params.key ?: 0
            // A null key already gives position 0, so both branches give offset 0 on the first
            // load.
            val offset: Int = if (params.key != null) position * 20 else 0
            val response = giphyEndpoints.trending(offset, params.loadSize, rating, language, key)
            val data = response.data
            LoadResult.Page(
                data = data,
                prevKey = null,
                nextKey = if (data.isEmpty()) null else position + (params.loadSize / 20)
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    /**
     * A null refresh key makes every refresh restart from the Pager's initial key, which is the
     * first page.
     */
    override fun getRefreshKey(state: PagingState<Int, Data>): Int? = null
}
