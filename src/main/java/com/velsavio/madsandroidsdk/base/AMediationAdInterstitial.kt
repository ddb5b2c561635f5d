/*
 * Fixes the ad format to Interstitial for mediation ads built on the shared AMediationAd base.
 */
package com.velsavio.madsandroidsdk.base

abstract class AMediationAdInterstitial(
    placementName: String,
    adEventListener: IMediationAdEventListener,
) : AMediationAd(placementName, adEventListener) {
    internal override val adFormat: AdFormat
        get() {
            return AdFormat.Interstitial
        }
}
