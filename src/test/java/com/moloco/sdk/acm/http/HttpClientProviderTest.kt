/*
 * Checks that getClient and getSharedClient return the same instance, and that this client can
 * fetch a body from a local HttpServer.
 */
package com.moloco.sdk.acm.http

import com.sun.net.httpserver.HttpServer
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpClientProviderTest {

    // One shared client, and it reaches a server
    @Test
    fun sharedClientIsBuiltOnceAndWorks() {
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A response length of 0 sends the body chunked, so the body can be written without
        // declaring its size.
        server.createContext("/") { x ->
            x.sendResponseHeaders(200, 0)
            x.responseBody.use { it.write("hello".toByteArray()) }
        }
        server.start()
        try {
            assertSame(getClient(), getSharedClient())
            val body = runBlocking { getSharedClient().get("http://127.0.0.1:${server.address.port}/").bodyAsText() }
            assertEquals("hello", body)
        } finally {
            // stop(0) closes the server at once, even when an assertion has failed.
            server.stop(0)
        }
    }
}
