package org.valrito.hadith.repository.remote

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.service.StatusCode
import org.valrito.noorhadith.R
import unnamed.BookRepositoryImpl

/**
 * RemoteRepository turns each failure of the web API into the StatusCode and message its code
 * gives. A local HTTP server answers every request with the status the test sets. RemoteRepository
 * builds its client once per class loader, from BuildConfig.server as it is then: this test needs
 * a JVM in which nothing built it before (surefire reuseForks=false).
 */
@RunWith(RobolectricTestRunner::class)
class RemoteRepositoryStatusTest {

    private var status = 200
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            // each answer carries an error result in the web API's form
            val body = """{"statusCode":"$status","message":"failed"}""".toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.write(body)
            exchange.close()
        }
        start()
    }

    @After
    fun tearDown() {
        server.stop(0)
        BuildConfig.server = null
    }

    @Test
    fun mapsHttpFailuresToStatusCodesAndMessages() {
        BuildConfig.server = "http://127.0.0.1:" + server.address.port
        val context = RuntimeEnvironment.getApplication()
        val tooMany = context.getString(R.string.message_too_many_request)
        val expected = listOf(
                401 to (StatusCode.UNAUTHORIZED to context.getString(R.string.message_network_401)),
                429 to (StatusCode.TOO_MANY_REQUEST to context.getString(R.string.message_unconventional_behavior)),
                // signed out: the second line asks the user to sign in for more requests
                430 to (StatusCode.TOO_MANY_REQUEST_BY_IP to tooMany + "\n" + context.getString(R.string.message_increase_requests)),
                431 to (StatusCode.TOO_MANY_REQUEST_BY_USER_ID to tooMany),
                // signed out: the token refresh fails, and the server's own status comes through
                400 to (StatusCode.BAD_REQUEST to context.getString(R.string.message_network_exception)),
                500 to (StatusCode.EXCEPTION to context.getString(R.string.message_network_exception)))
        val repository = RemoteRepository()
        for ((code, result) in expected) {
            status = code
            val response = repository.getFacets()
            assertEquals("HTTP $code", result, response.statusCode to response.message)
            assertNull(response.data)
        }
        // HadithRepository2's web service reads the server's status from the error body too
        status = 400
        assertEquals(StatusCode.BAD_REQUEST, BookRepositoryImpl().getFacets().statusCode)

        server.stop(0)
        val unreachable = repository.getFacets()
        assertEquals(StatusCode.EXCEPTION to context.getString(R.string.message_network_connect),
                unreachable.statusCode to unreachable.message)
    }
}
