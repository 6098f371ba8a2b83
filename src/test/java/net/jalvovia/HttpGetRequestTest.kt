package net.jalvovia

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

@RunWith(RobolectricTestRunner::class)
class HttpGetRequestTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: HttpsServer
    private lateinit var savedFactory: SSLSocketFactory
    /**
     * This is the one worker thread that inBackground uses, and stopServer shuts it down.
     */
    private val background = Executors.newSingleThreadExecutor()
    /**
     * It stays empty until the /search handler runs, and the second test relies on this to show
     * that neither refused call reached the server.
     */
    private var seen = ""

    /** A self-signed key for 127.0.0.1, made for this test and trusted by this test only. */
    private fun testSslContext(): SSLContext {
        // The keystore lives in the TemporaryFolder, so each test gets a new key and the file is
        // deleted afterwards.
        val store = File(folder.root, "test.p12")
        // keytool is taken from the running JDK's java.home rather than from the PATH.
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "test", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "1",
            "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "secret", "-keypass", "secret",
        ).redirectErrorStream(true).start()
        // Reading the merged output drains the pipe, so keytool cannot block on a full buffer
        // before waitFor returns.
        process.inputStream.readBytes()
        // A non-zero exit from keytool fails the test during setup, before any server starts.
        assertEquals(0, process.waitFor())
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "secret".toCharArray()) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, "secret".toCharArray()) }.keyManagers
        // The same store is used as trust material, so a client built from this context accepts
        // exactly the server's self-signed certificate.
        val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(keys) }.trustManagers
        return SSLContext.getInstance("TLS").apply { init(keyManagers, trustManagers, null) }
    }

    @Before
    fun startServer() {
        val ssl = testSslContext()
        // Port 0 lets the OS pick a free port, and the tests read it back from
        // server.address.port.
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        // For the first test this records "GET q=a+b&limit=20 key-1", because rawQuery keeps the
        // query in its encoded form.
        server.createContext("/search") { exchange ->
            seen = "${exchange.requestMethod} ${exchange.requestURI.rawQuery} ${exchange.requestHeaders.getFirst("X-Api-Key")}"
            val body = "found".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The default socket factory is static for the whole JVM, so it is saved here and put back
        // in stopServer; otherwise later tests would trust only this key.
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
    }

    @After
    fun stopServer() {
        // The factory is restored first, so the global state is put back even if stopping the
        // server fails.
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory)
        server.stop(0)
        background.shutdownNow()
    }

    /**
     * This blocks until the job finishes on the worker thread, and it rethrows the job's own
     * exception rather than the ExecutionException wrapper, so assertThrows sees the real type.
     */
    private fun <T> inBackground(job: () -> T): T =
        try {
            background.submit(Callable { job() }).get()
        } catch (e: ExecutionException) {
            throw e.cause!!
        }

    @Test
    fun sendsAGetWithItsHeadersAndReturnsStatusAndBody() {
        val url = "https://127.0.0.1:${server.address.port}/search"
        // linkedMapOf keeps insertion order, so the query comes out as q before limit, with the
        // space in "a b" encoded as "+".
        val params = linkedMapOf("q" to "a b", "limit" to "20")
        val request = HttpRequestFactory().create(url, params).addHeader("X-Api-Key", "key-1")

        val response = inBackground { request.execute() }

        assertEquals(200, response.statusCode)
        assertEquals("found", response.body)
        assertEquals("GET q=a+b&limit=20 key-1", seen)
    }

    @Test
    fun refusesPlainHttpAndTheMainThread() {
        val plain = HttpRequestFactory().create("http://127.0.0.1:${server.address.port}/search", emptyMap<String, String>())
        // An http URL is expected to fail with ClassCastException, even when run off the main
        // thread.
        assertThrows(ClassCastException::class.java) { inBackground { plain.execute() } }

        val secure = HttpRequestFactory().create("https://127.0.0.1:${server.address.port}/search", emptyMap<String, String>())
        // This call runs directly on the test thread, which is what triggers the
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { secure.execute() }
        assertEquals("", seen)
    }
}
