package giphy.ui

import api.GiphyApi
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import javax.imageio.ImageIO

/**
 * A GIF list server on 127.0.0.1 for the tests: it builds [total] GIFs for each query from the
 * request's offset and limit (none for the query "none"), answers 500 while [failing], serves each
 * original as an 8 x 4 GIF (a dark square on white), and points [GiphyApi] at itself until [stop].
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
                """{"id":"$name-$it","images":{"original":{"url":"http://127.0.0.1:${address.port}/gif/$name-$it.gif"},"preview_gif":{"url":"http://127.0.0.1/p-$it.gif"}}}"""
            }
            val body = """{"data":[$items],"pagination":{"offset":$offset},"meta":{"status":200}}""".toByteArray()
            exchange.sendResponseHeaders(if (failing) 500 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        createContext("/gif/") { exchange ->
            val image = BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 8) for (y in 0 until 4) image.setRGB(x, y, if (x in 3..4 && y in 1..2) 0x202020 else 0xFFFFFF)
            val gif = ByteArrayOutputStream().also { ImageIO.write(image, "gif", it) }.toByteArray()
            exchange.sendResponseHeaders(200, gif.size.toLong())
            exchange.responseBody.use { it.write(gif) }
        }
        start()
        GiphyApi.baseUrl = "http://127.0.0.1:${address.port}/v1/gifs/"
    }

    fun stop() {
        server.stop(0)
        GiphyApi.baseUrl = GiphyApi.DEFAULT_BASE_URL
    }
}
