/*
 * Wraps the banner's view reset as a suspend block so it can run inside a coroutine scope.
 */
package com.velsavio.madsandroidsdk.base

import kotlinx.coroutines.CoroutineScope

internal class AMediationAdBannerResetViewClosure(
    private val banner: AMediationAdBanner,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        banner.resetBannerView()
    }
}
