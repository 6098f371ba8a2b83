/*
 * Drives the Giphy paging sources against a GifListServer of 90 items and checks both the pages
 * they return and the requests they send. Keys count pages of twenty, so a key k asks for offset
 * 20 k.
 */
package giphy.ui

import androidx.paging.PagingSource
import api.GiphyApi
import kotlinx.coroutines.runBlocking
import ly.img.android.pesdk.giphy.data.Data
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class GiphyPagingSourceTest {
    private lateinit var server: GifListServer
    /**
     * A getter, because start replaces the server before each test.
     */
    private val requests get() = server.requests

    @Before
    fun start() {
        server = GifListServer(TOTAL)
    }

    @After
    fun stop() = server.stop()

    /**
     * A null key makes a Refresh load, and any other key an Append from that key.
     */
    private fun page(source: PagingSource<Int, Data>, key: Int?, size: Int) = runBlocking {
        val params = if (key == null) PagingSource.LoadParams.Refresh<Int>(null, size, false)
        else PagingSource.LoadParams.Append(key, size, false)
        source.load(params)
    }

    @Test
    fun trendingPagesByKeysOfTwentyUntilTheListEnds() {
        val source = GiphyPagingSource(GiphyApi.endpoints(), "KEY", "g", "de")
        val first = page(source, null, 60) as PagingSource.LoadResult.Page
        assertEquals((0 until 60).map { "trend-$it" }, first.data.map { it.id })
        // 60 items at twenty per page end at key 3.
        assertEquals(3, first.nextKey)
        assertTrue(first.data[0].images!!.original!!.url!!.endsWith("/gif/trend-0.gif"))
        assertEquals("http://127.0.0.1/p-0.gif", first.data[0].images?.previewGif?.url)
        val second = page(source, first.nextKey, 20) as PagingSource.LoadResult.Page
        assertEquals("trend-60", second.data.first().id)
        val third = page(source, second.nextKey, 20) as PagingSource.LoadResult.Page
        // Key 4 asks for offset 80, but only items 80 to 89 exist, so this page is short.
        assertEquals((80 until TOTAL).map { "trend-$it" }, third.data.map { it.id })
        val end = page(source, third.nextKey, 20) as PagingSource.LoadResult.Page
        assertTrue(end.data.isEmpty())
        // Key 5 asks for offset 100, which is past the end, so the page is empty and has no next
        // key.
        assertNull(end.nextKey)
        assertEquals(listOf("0", "60", "80", "100"), requests.map { it["offset"] })
        assertEquals(setOf("trending"), requests.map { it["path"] }.toSet())
        // api_key and rating travel as query parameters, and a trending request carries no q.
        assertEquals(mapOf("api_key" to "KEY", "rating" to "g"), requests[0].filterKeys { it == "api_key" || it == "rating" })
        assertNull(requests[0]["q"])
    }

    @Test
    fun searchSendsTheQueryAndAFailedRequestIsAnError() {
        val source = GiphyLanguagePagingSource(GiphyApi.endpoints(), "cat & dog", "KEY", "de", null)
        val first = page(source, null, 60) as PagingSource.LoadResult.Page
        // The query reaches the server whole, ampersand included, so it is encoded in the request.
        assertEquals("cat & dog-0", first.data[0].id)
        val second = page(source, first.nextKey, 20) as PagingSource.LoadResult.Page
        assertEquals("cat & dog-60", second.data[0].id)
        assertEquals(listOf("search", "de"), listOf(requests[0]["path"], requests[0]["lang"]))
        server.failing = true
        // Once the server answers 500, the next load is a LoadResult.Error rather than an empty
        // page.
        assertTrue(page(source, second.nextKey, 20) is PagingSource.LoadResult.Error)
    }

    private companion object {
        const val TOTAL = 90
    }
}
