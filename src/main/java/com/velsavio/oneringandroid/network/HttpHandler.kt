/*
 * Performs HTTP requests with HttpURLConnection. Plain requests send their string body as UTF-8,
 * and uploads send a file's bytes. Both go through sendRequest, which turns every outcome,
 * failures included, into an HttpResponse that is handed to the callback.
 */
package com.velsavio.oneringandroid.network

import android.util.Log
import java.io.File
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Sends HTTP requests and answers them with an HttpResponse.
 */
class HttpHandler {

    enum class HttpRequestMethod {
        GET,
        POST,
        PUT
    }

    companion object {
        /**
         * The JSON format used to encode request bodies and decode response contents.
         */
        val jsonFormat: Json = Json(builderAction = HttpHandlerJsonFormatClosure)
    }

    /**
     * Sends the request off the main thread and answers the callback with the response.
     *
     * @param request
     * @param responseCallback
     */
    fun makeRequest(request: HttpRequest, responseCallback: ((response: HttpResponse) -> Unit)?) {
        // Returns at once; the request runs in a new IO-dispatcher coroutine.
        CoroutineScope(Dispatchers.IO).launch(block = HttpHandlerMakeRequestClosure(request, this, responseCallback))
    }

    internal fun makeHttpRequest(request: HttpRequest, responseCallback: ((response: HttpResponse) -> Unit)?) {
        // A null body sends nothing, because sendRequest writes output only for non-null bytes.
        val response = sendRequest(request) { request.body?.toByteArray(StandardCharsets.UTF_8) }
        responseCallback?.invoke(response)
    }

    internal fun makeRequestToUploadFile(request: HttpRequest, file: File, responseCallback: ((response: HttpResponse) -> Unit)?) {
        // The whole file is read into memory before it is sent.
        val response = sendRequest(request) { file.readBytes() }
        responseCallback?.invoke(response)
    }

    private fun sendRequest(request: HttpRequest, body: () -> ByteArray?): HttpResponse {
        var connection: HttpURLConnection? = null
        return try {
            val url = request.getURLWithQueryParams() ?: throw MalformedURLException("HttpRequest has no URL")
            val urlConnection = url.openConnection() as HttpURLConnection
            connection = urlConnection
            urlConnection.requestMethod = request.requestMethod.name
            request.httpHeader.header.forEach { (name, value) -> urlConnection.setRequestProperty(name, value) }
            // The body is produced only after the connection is set up, so a failing file read
            // also lands in the catch.
            val bytes = body()
            if (bytes != null) {
                urlConnection.doOutput = true
                urlConnection.outputStream.use { it.write(bytes) }
            }
            val responseCode = urlConnection.responseCode
            // A status of 400 or above is read from errorStream, which can be null and then gives
            // null content; a 404 still returns its error body with code 404.
            val stream = if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) urlConnection.errorStream else urlConnection.inputStream
            HttpResponse(request, stream?.bufferedReader()?.use { it.readText() }, responseCode)
        } catch (exception: Exception) {
            Log.e("OneRing", "HttpHandler - The request has failed. - Request: ${request.requestId} - Exception: $exception")
            // Any exception becomes a response with no content and no code, so callers check the
            // exception instead of catching one.
            HttpResponse(request, null, null, exception)
        } finally {
            // Runs on every path, including failures that happen after the connection was opened.
            connection?.disconnect()
        }
    }
}
