/*
 * Wraps the outcome of one HttpRequest: its content string, status code and any exception. Helpers
 * read the request id, decode the content through HttpHandler.jsonFormat, and test for a 2xx
 * status.
 */
package com.velsavio.oneringandroid.network

import kotlinx.serialization.serializer

data class HttpResponse (
        val request: HttpRequest,
        val content: String?,
        val responseCode: Int?,
        val exception: Exception? = null
) {
    fun getRequestId() = request.requestId

    /**
     * Returns the content as `T`, decoding the JSON content unless `T` is a string.
     */
    @Suppress("UNCHECKED_CAST")
    inline fun <reified T : Any> getResponse(): T? {
        // Null content gives null. When T is String, even an empty string is returned as is.
        return content?.let { c ->
            if (T::class.java == String::class.java) {
                return c as T
            } else {
                // Empty content for a non-string type is not decoded and returns null.
                if (c.isNotEmpty()) {
                    // Malformed JSON throws from decodeFromString, and that error is not caught
                    // here.
                    return HttpHandler.jsonFormat.decodeFromString(
                            HttpHandler.jsonFormat.serializersModule.serializer<T?>(),
                            c
                    )
                }
            }
            return null
        }
    }

    fun isSuccessful(): Boolean {
        if (responseCode == null) return false
        // Only 200 through 299 count as success, so 204 passes while 301 and 404 fail.
        return IntRange(200, 299).contains(responseCode)
    }

}
