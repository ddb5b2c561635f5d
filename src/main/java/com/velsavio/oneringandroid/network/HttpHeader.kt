package com.velsavio.oneringandroid.network

import android.util.Base64
import java.nio.charset.StandardCharsets

/**
 * HTTP header class for HTTP requests.
 */

class HttpHeader {

    internal val header = mutableMapOf<String, String>()

    /**
     * Add basic authentication header using the username and password credentials.
     */
    fun addAuthenticationBasic(username: String, password: String) = addHeader("Authorization", Credentials.basic(username, password))

    /**
     * Add JSON Accept Header.
     */
    fun addJsonAccept() = addHeader("Accept", "application/json")

    /**
     * Add JSON Content Type Header.
     */
    fun addJsonContentType() = addHeader("Content-Type", "application/json; charset=utf-8")

    /**
     * Add custom header values.
     */
    fun addHeader(name: String, value: String) = header.apply { put(name, value) }

    object Credentials {

        /**
         * Generates the basic authorization header value.
         */
        fun basic(username: String, password: String) =
                "Basic " + Base64.encodeToString("$username:$password".toByteArray(StandardCharsets.ISO_8859_1), Base64.NO_WRAP)

    }
}
