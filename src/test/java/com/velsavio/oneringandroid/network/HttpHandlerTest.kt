/*
 * Sends real requests through HttpHandler to a local JDK HttpServer and checks both what the
 * server received and how answers come back. The server records each request as one line of
 * method, raw path, raw query, body and two headers, and answers 404 on /missing or else a small
 * JSON naming the method. send() builds the request, waits on a latch for the asynchronous
 * callback and returns the response.
 */
package com.velsavio.oneringandroid.network

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpHandlerTest {

    private val seen = mutableListOf<String>()
    /**
     * Port 0 lets the system pick a free port, which url reads back; the server starts as soon as
     * the test object is built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { x ->
            val body = x.requestBody.readBytes().decodeToString()
            // Handler threads add to seen while the test thread reads it later, so additions are
            // synchronized.
            synchronized(seen) {
                // A missing query or header prints as null, so every recorded line has the same
                // fixed shape.
                seen += "${x.requestMethod} ${x.requestURI.rawPath}?${x.requestURI.rawQuery} $body " +
                    "${x.requestHeaders.getFirst("Authorization")} ${x.requestHeaders.getFirst("Content-Type")}"
            }
            val (code, answer) = if (x.requestURI.path == "/missing") 404 to "no such thing" else 200 to """{"got":"${x.requestMethod}"}"""
            // A length of 0 makes the JDK server send the body chunked, of any length.
            x.sendResponseHeaders(code, 0)
            x.responseBody.use { it.write(answer.toByteArray()) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    private fun send(builder: HttpRequest.Builder): HttpResponse {
        val latch = CountDownLatch(1)
        var response: HttpResponse? = null
        // The callback may run on another thread; the latch both waits for it and makes the stored
        // response visible to the test thread.
        HttpHandler().makeRequest(builder.build()) { response = it; latch.countDown() }
        // At most ten seconds, so a request that never answers fails here instead of hanging.
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return response!!
    }

    // GET with path values and query params, POST of a JSON body, a file uploaded with the request's method
    @Test
    fun requestsReachTheServerAndAnswersAreDecoded() {
        // Values become path segments after the URL and params become the query; the space and the
        // ampersand are percent-encoded, giving /items/a%20b/7?q=x%26y.
        val params = HttpRequest.HttpRequestUrlParams.Builder().addValue("a b").addValue("7").addParam("q", "x&y").build()
        val get = send(HttpRequest.Builder().setRequestId("g").setUrl("$url/items").setQueryParams(params))
        assertEquals(200, get.responseCode)
        assertEquals("g", get.getRequestId())

        val post = send(HttpRequest.Builder().setUrl("$url/post").setBody(mapOf("k" to "v"))
            .addAuthenticationBasicHeader("user", "pass").addJsonContentTypeHeader())
        assertTrue(post.isSuccessful())
        // getResponse decodes the JSON body into the requested type; with String it returns the
        // raw text.
        assertEquals(mapOf("got" to "POST"), post.getResponse<Map<String, String>>())

        val file = File.createTempFile("upload", ".txt").apply { writeText("file bytes") }
        // The file's bytes are the body, sent with the method set on the request.
        val upload = HttpRequest.Builder().setUrl("$url/up").setFile(file).setRequestMethod(HttpHandler.HttpRequestMethod.POST)
        assertEquals("""{"got":"POST"}""", send(upload).getResponse<String>())

        // The GET has no body, hence two spaces; the POST bodies are the map as JSON and the raw
        // file text, and the Basic header is built from user and pass.
        assertEquals(listOf(
            "GET /items/a%20b/7?q=x%26y  null null",
            "POST /post?null {\"k\":\"v\"} Basic dXNlcjpwYXNz application/json; charset=utf-8",
            "POST /up?null file bytes null application/x-www-form-urlencoded"), seen)
    }

    // A failed status answers the error body; no connection or no URL answers the exception
    @Test
    fun failuresAreAnswered() {
        val missing = send(HttpRequest.Builder().setUrl("$url/missing"))
        assertEquals(404, missing.responseCode)
        assertFalse(missing.isSuccessful())
        // A failed status still has its code, and content holds the error body.
        assertEquals("no such thing", missing.content)

        // With the server stopped, a request to it and a request with no URL both end with no
        // status code and with the exception set.
        server.stop(0)
        for (builder in listOf(HttpRequest.Builder().setUrl("$url/gone"), HttpRequest.Builder())) {
            val failed = send(builder)
            assertNull(failed.responseCode)
            assertFalse(failed.isSuccessful())
            assertNotNull(failed.exception)
        }
    }
}
