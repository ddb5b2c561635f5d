package com.velsavio.madsandroidsdk.base

import kotlinx.coroutines.CoroutineScope

internal class AMediationAdBannerShowClosure2x2(
    private val banner: AMediationAdBanner,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        banner.resetBannerView()
    }
}
