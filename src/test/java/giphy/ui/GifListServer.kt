package giphy.ui

import api.GiphyApi
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections

/**
 * A GIF list server on 127.0.0.1 for the tests: it builds [total] GIFs for each query from the
 * request's offset and limit (none for the query "none"), answers 500 while [failing], and points
 * [GiphyApi] at itself until [stop].
 */
class GifListServer(private val total: Int = 90) {
    val requests: MutableList<Map<String, String>> = Collections.synchronizedList(mutableListOf())

    @Volatile
    var failing = false

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/v1/gifs/") { exchange ->
            val params = exchange.requestURI.rawQuery.split("&").associate {
                val (k, v) = it.split("=", limit = 2)
                k to URLDecoder.decode(v, "UTF-8")
            } + ("path" to exchange.requestURI.path.substringAfterLast('/'))
            requests += params
            val offset = params.getValue("offset").toInt()
            val name = params["q"] ?: "trend"
            val end = if (name == "none") offset else minOf(total, offset + params.getValue("limit").toInt())
            val items = (offset until end).joinToString(",") {
                """{"id":"$name-$it","images":{"original":{"url":"http://127.0.0.1/$name-$it.gif"},"preview_gif":{"url":"http://127.0.0.1/p-$it.gif"}}}"""
            }
            val body = """{"data":[$items],"pagination":{"offset":$offset},"meta":{"status":200}}""".toByteArray()
            exchange.sendResponseHeaders(if (failing) 500 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
        GiphyApi.baseUrl = "http://127.0.0.1:${address.port}/v1/gifs/"
    }

    fun stop() {
        server.stop(0)
        GiphyApi.baseUrl = GiphyApi.DEFAULT_BASE_URL
    }
}
