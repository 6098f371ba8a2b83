package giphy.ui

import androidx.paging.PagingSource
import api.GiphyApi
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import ly.img.android.pesdk.giphy.data.Data
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.net.InetSocketAddress
import java.net.URLDecoder

/** A GIF list server on 127.0.0.1 that builds [TOTAL] GIFs per query from each request. */
class GiphyPagingSourceTest {
    private lateinit var server: HttpServer
    private val requests = mutableListOf<Map<String, String>>()
    private var failing = false

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/v1/gifs/") { exchange ->
            val params = exchange.requestURI.rawQuery.split("&").associate {
                val (k, v) = it.split("=", limit = 2)
                k to URLDecoder.decode(v, "UTF-8")
            } + ("path" to exchange.requestURI.path.substringAfterLast('/'))
            requests += params
            val offset = params.getValue("offset").toInt()
            val end = minOf(TOTAL, offset + params.getValue("limit").toInt())
            val name = params["q"] ?: "trend"
            val items = (offset until end).joinToString(",") {
                """{"id":"$name-$it","images":{"original":{"url":"http://127.0.0.1/$name-$it.gif"},"preview_gif":{"url":"http://127.0.0.1/p-$it.gif"}}}"""
            }
            val body = """{"data":[$items],"pagination":{"offset":$offset},"meta":{"status":200}}""".toByteArray()
            exchange.sendResponseHeaders(if (failing) 500 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        GiphyApi.baseUrl = "http://127.0.0.1:${server.address.port}/v1/gifs/"
    }

    @After
    fun stop() {
        server.stop(0)
        GiphyApi.baseUrl = GiphyApi.DEFAULT_BASE_URL
    }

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
        assertEquals(3, first.nextKey)
        assertEquals("http://127.0.0.1/trend-0.gif", first.data[0].images?.original?.url)
        assertEquals("http://127.0.0.1/p-0.gif", first.data[0].images?.previewGif?.url)
        val second = page(source, first.nextKey, 20) as PagingSource.LoadResult.Page
        assertEquals("trend-60", second.data.first().id)
        val third = page(source, second.nextKey, 20) as PagingSource.LoadResult.Page
        assertEquals((80 until TOTAL).map { "trend-$it" }, third.data.map { it.id })
        val end = page(source, third.nextKey, 20) as PagingSource.LoadResult.Page
        assertTrue(end.data.isEmpty())
        assertNull(end.nextKey)
        assertEquals(listOf("0", "60", "80", "100"), requests.map { it["offset"] })
        assertEquals(setOf("trending"), requests.map { it["path"] }.toSet())
        assertEquals(mapOf("api_key" to "KEY", "rating" to "g"), requests[0].filterKeys { it == "api_key" || it == "rating" })
        assertNull(requests[0]["q"])
    }

    @Test
    fun searchSendsTheQueryAndAFailedRequestIsAnError() {
        val source = GiphyLanguagePagingSource(GiphyApi.endpoints(), "cat & dog", "KEY", "de", null)
        val first = page(source, null, 60) as PagingSource.LoadResult.Page
        assertEquals("cat & dog-0", first.data[0].id)
        val second = page(source, first.nextKey, 20) as PagingSource.LoadResult.Page
        assertEquals("cat & dog-60", second.data[0].id)
        assertEquals(listOf("search", "de"), listOf(requests[0]["path"], requests[0]["lang"]))
        failing = true
        assertTrue(page(source, second.nextKey, 20) is PagingSource.LoadResult.Error)
    }

    private companion object {
        const val TOTAL = 90
    }
}
