package com.moloco.sdk.acm.http

import io.ktor.client.HttpClientConfig

/**
 * Configures the shared HTTP client: redirects are followed and failed statuses are answered as responses.
 */
internal object ClientConfigBlock : (HttpClientConfig<*>) -> Unit {

    override fun invoke(config: HttpClientConfig<*>) {
        config.apply {
            followRedirects = true
            expectSuccess = false
        }
    }
}
