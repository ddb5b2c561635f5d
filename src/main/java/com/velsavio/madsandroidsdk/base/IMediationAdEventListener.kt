/*
 * Callbacks for a displayed ad's lifecycle: dismissal, showing, clicks, impressions and show
 * failures, each receiving the ad's MediationAdInfo.
 */
package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.mediation.ImpressionData

interface IMediationAdEventListener {
    fun onAdDismissed(adInfo: MediationAdInfo)
    fun onAdShown(adInfo: MediationAdInfo)
    fun onAdClicked(adInfo: MediationAdInfo)
    fun onAdImpressionRegistered(adInfo: MediationAdInfo, impressionData: ImpressionData)
    /**
     * The error is nullable, so implementations must handle a missing message.
     */
    fun onAdShowFailed(adInfo: MediationAdInfo, error: String?)
}
