/*
 * Builds request clients for the GIF service's trending and search lists. Each call turns its
 * arguments into a query string, fetches it on the IO dispatcher and parses the JSON body into
 * GiphyData.
 */
package api

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ly.img.android.pesdk.giphy.data.GiphyData
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Client of the GIF service. [baseUrl] is the service's own unless the system property
 * `giphy.api.url` or a caller points it elsewhere (for example at a server on this machine).
 */
object GiphyApi {
    const val DEFAULT_BASE_URL = "https://api.giphy.com/v1/gifs/"

    @JvmStatic
    var baseUrl: String = System.getProperty("giphy.api.url") ?: DEFAULT_BASE_URL

    private val gson = Gson()

    @JvmStatic
    fun endpoints(): GiphyEndpoints = HttpEndpoints(baseUrl.let { if (it.endsWith("/")) it else "$it/" })

    private class HttpEndpoints(private val base: String) : GiphyEndpoints {
        override suspend fun trending(offset: Int, limit: Int, rating: String?, lang: String?, apiKey: String) =
            get("trending", listOf("api_key" to apiKey, "offset" to "$offset", "limit" to "$limit", "rating" to rating))

        override suspend fun search(query: String, offset: Int, limit: Int, rating: String?, lang: String?, apiKey: String) =
            get("search", listOf("api_key" to apiKey, "q" to query, "offset" to "$offset", "limit" to "$limit", "rating" to rating, "lang" to lang))

        private suspend fun get(path: String, params: List<Pair<String, String?>>): GiphyData = withContext(Dispatchers.IO) {
            // Pairs with a null value are dropped, so a null rating sends no parameter; the rest
            // are URL-encoded, turning the query cat dog into q=cat+dog.
            val query = params.filter { it.second != null }
                .joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
            val connection = URL("$base$path?$query").openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            try {
                val status = connection.responseCode
                if (status !in 200..299) throw IOException("GIF service answered $status")
                // Gson gives null for an empty body, which becomes an IOException like a non-2xx
                // status.
                connection.inputStream.reader().use { gson.fromJson(it, GiphyData::class.java) }
                    ?: throw IOException("GIF service sent no list")
            } finally {
                connection.disconnect()
            }
        }
    }
}
