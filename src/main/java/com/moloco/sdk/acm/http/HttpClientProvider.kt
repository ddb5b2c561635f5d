/*
 * Lazily builds one HttpClient from ClientConfigBlock, and both getters return that instance.
 */
package com.moloco.sdk.acm.http

import io.ktor.client.HttpClient

/**
 * Default lazy is synchronized, so concurrent first calls still build one client.
 */
private val clientLazy: Lazy<HttpClient> = lazy {
    HttpClient(ClientConfigBlock)
}

internal fun getClient(): HttpClient = clientLazy.value

internal fun getSharedClient(): HttpClient = getClient()
