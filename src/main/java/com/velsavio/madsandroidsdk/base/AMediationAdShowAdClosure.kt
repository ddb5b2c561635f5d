/*
 * Runs the ad's show call from a coroutine, building default show parameters when none are given.
 */
package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.parameters.AdShowParameters

import kotlinx.coroutines.CoroutineScope

internal class AMediationAdShowAdClosure(
    private val ad: AMediationAd,
    private val showParameters: AdShowParameters?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ad.show(showParameters ?: AdShowParameters.Builder().build())
    }
}
