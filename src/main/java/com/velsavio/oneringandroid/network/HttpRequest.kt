package com.velsavio.oneringandroid.network

import android.util.Log
import java.io.File
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.serialization.serializer

class HttpRequest private constructor(
        val requestId: String?,
        internal val httpHeader: HttpHeader,
        internal val url: String?,
        /**
         * The body of the request.
         *
         * The body cannot be set if the request is trying to upload a file.
         * The file must be uploaded using the correct REST method, such as PUT, with the HttpHandler.makeRequestToUploadFile() function.
         */
        internal val body: String?,
        /**
         * The file to be uploaded.
         *
         * The file cannot be set if the request has a body.
         * The file will be uploaded with the correct REST method, such as PUT, by the HttpHandler.makeRequestToUploadFile() function.
         */
        internal val file: File?,
        /**
         * The query params of the request.
         *
         * All the parameters are appended to the url by the getURLWithQueryParams() function.
         */
        internal val queryParams: HttpRequestUrlParams?,
        /**
         * The type of request to be make.
         *
         * Defaults to GET in the build() function. Setting a body sets POST and setting a file sets PUT.
         */
        internal val requestMethod: HttpHandler.HttpRequestMethod

) {
    class Builder {
        private var requestId: String? = null
        private var httpHeader = HttpHeader()
        private var url: String? = null
        private var body: String? = null
        private var file: File? = null
        private var queryParams: HttpRequestUrlParams? = null
        private var requestMethod: HttpHandler.HttpRequestMethod? = null

        fun setRequestId(requestId: String): Builder {
            this.requestId = requestId
            return this@Builder
        }

        /**
         * @param httpHeader - HTTP header objects containing the HTTP headers to add to the request.
         * @return this
         */
        fun setHttpHeader(httpHeader: HttpHeader): Builder {
            // Replaces the whole header object, so headers added earlier through the add* methods
            // are dropped.
            this.httpHeader = httpHeader
            return this@Builder
        }

        /**
         * @param url - HTTP request URL.
         * @return this
         */
        fun setUrl(url: String): Builder {
            this.url = url
            return this@Builder
        }

        /**
         * @param body - HTTP body message (JSON string).
         * @return this
         */
        fun setBody(body: String?): Builder {
            // Only a non-null body clears the file and forces POST. That overrides any method set
            // earlier, so call setRequestMethod afterwards to use another verb. Passing null keeps
            // the file and method as they were.
            this.body = body
            if (body != null) {
                file = null
                setRequestMethod(HttpHandler.HttpRequestMethod.POST)
            }
            return this@Builder
        }

        /**
         * Sets the request body parsing the parameter to a JSON string.
         *
         * @param body - HTTP body message.
         * @return this
         */
        @Suppress("UNCHECKED_CAST")
        inline fun <reified T> setBody(body: T): Builder {
            return if (T::class.java == String::class.java) {
                setBody(body as String)
            } else {
                try {
                    // If serialization fails, the body becomes null and the failure is only
                    // logged. An earlier file or method stays in place.
                    setBody(HttpHandler.jsonFormat.encodeToString(HttpHandler.jsonFormat.serializersModule.serializer<T>(), body))
                } catch (serializationException: Exception) {
                    Log.e("OneRing", "HttpRequest - Invalid body object. The serialization has failed. - Object: $body")
                    setBody(null)
                }
            }
        }

        /**
         * @param file - File to be uploaded.
         * @return this
         */
        fun setFile(file: File?): Builder {
            // A non-null file clears the body and forces PUT. This is the mirror of setBody, so
            // whichever of the two is called last wins.
            this.file = file
            if (file != null) {
                body = null
                requestMethod = HttpHandler.HttpRequestMethod.PUT
            }
            return this@Builder
        }

        /**
         * @param queryParams - HTTP request query params.
         * @return this
         */
        fun setQueryParams(queryParams: HttpRequestUrlParams): Builder {
            this.queryParams = queryParams
            return this@Builder
        }

        /**
         * @param requestMethod - The type of request.
         * @return this
         */
        fun setRequestMethod(requestMethod: HttpHandler.HttpRequestMethod): Builder {
            this.requestMethod = requestMethod
            return this@Builder
        }

        /**
         * Add header for basic authentication using the username and password credentials.
         *
         * @param username
         * @param password
         * @return this
         */
        fun addAuthenticationBasicHeader(username: String, password: String): Builder {
            httpHeader.addAuthenticationBasic(username, password)
            return this@Builder
        }

        /**
         * Add header JSON 'Content-Type' to indicate that the content of the request is `JSON` type.
         *
         * @return this
         */
        fun addJsonContentTypeHeader(): Builder {
            httpHeader.addJsonContentType()
            return this@Builder
        }

        /**
         * Add custom header values.
         *
         * @param name
         * @param value
         * @return this
         */
        fun addHeader(name: String, value: String): Builder {
            httpHeader.addHeader(name, value)
            return this@Builder
        }

        /**
         * A request with no method set, and no body or file set, is built as GET.
         */
        fun build(): HttpRequest {
            return HttpRequest(
                    requestId,
                    httpHeader,
                    url,
                    body,
                    file,
                    queryParams,
                    requestMethod ?: HttpHandler.HttpRequestMethod.GET
            )
        }
    }

    companion object {

        /**
         * Converts the body to a string, encoding it as JSON unless it already is a string.
         *
         * @param body - HTTP body message.
         * @return the body string, or null if the serialization has failed.
         */
        @Suppress("UNCHECKED_CAST")
        inline fun <reified T> getBodyString(body: T): String? {
            // Strings are returned unchanged, not JSON-quoted. Any other type goes through the
            // module serializer and yields null on failure.
            if (T::class.java == String::class.java) {
                return body as String
            }
            return try {
                HttpHandler.jsonFormat.encodeToString(HttpHandler.jsonFormat.serializersModule.serializer<T>(), body)
            } catch (serializationException: Exception) {
                Log.e("OneRing", "HttpRequest - Invalid body object. The serialization has failed. - Object: $body")
                null
            }
        }
    }

    // Query Params Class

    /**
     * The string array query parameter is used to give a string or list of strings in the URL path.
     *
     * Eg.: "url/1/2/3"
     *
     * The name value pairs query parameters is used to give an attribute name and a value.
     *
     * Eg.:  "url?key=value&key2=value2&key3=value3"
     */
    class HttpRequestUrlParams private constructor(
            internal val values: List<String>,
            internal val params: Map<String, String>
    ) {
        class Builder() {

            private val params: LinkedHashMap<String, String> = LinkedHashMap()
            private val values: MutableList<String> = mutableListOf()

            fun addParam(name: String, value: String): Builder {
                // A repeated name overwrites the earlier value but keeps its original position in
                // the query.
                params[name] = value
                return this
            }

            fun addValue(value: String): Builder {
                // Values become path segments in the order they were added.
                values.add(value)
                return this
            }

            fun build(): HttpRequestUrlParams {
                return HttpRequestUrlParams(
                    values = values,
                    params = params
                )
            }
        }
    }

    fun getBodyString(): String? {
        return body
    }

    private fun urlEncode(value: String): String {
        return URLEncoder.encode(value, StandardCharsets.UTF_8.name())
    }

    /**
     * Returns null only when url is unset. A malformed url still makes the URL constructor throw
     * MalformedURLException.
     */
    internal fun getURLWithQueryParams(): URL? {
        return if (url == null) {
            Log.e("OneRing", "HttpRequest - Unable to create the URL instance with the given information.")
            null
        } else if (queryParams == null) {
            URL(url)
        } else {
            var horizontalQueryParams = ""
            if (queryParams.values.isNotEmpty()) {
                // URLEncoder applies form encoding, which turns spaces into "+". A "+" inside a
                // path segment is a literal plus, so spaces are rewritten to %20. A literal "+" in
                // the input is already %2B and is unaffected. Example: values ["a b", "c"] give
                // "/a%20b/c".
                horizontalQueryParams = "/" + queryParams.values.joinToString(separator = "/") { urlEncode(it).replace("+", "%20") }
            }

            var verticalQueryParams = ""
            if (queryParams.params.isNotEmpty()) {
                // Query entries keep "+" for spaces, which form-encoded queries read as a space.
                // Example: {q: "a b", k: "x&y"} gives "?q=a+b&k=x%26y", in insertion order.
                verticalQueryParams = "?" + queryParams.params.entries.joinToString(separator = "&") { entry ->
                    "${urlEncode(entry.key)}=${urlEncode(entry.value)}"
                }
            }
            // Path segments are appended verbatim, so a url ending in "/" yields "//". A url that
            // already holds a "?" would get the segments after its query.
            URL(url + horizontalQueryParams + verticalQueryParams)
        }
    }

}
