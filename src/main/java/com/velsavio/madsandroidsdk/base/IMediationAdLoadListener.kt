/*
 * Reports whether an ad load succeeded or failed, with a nullable failure message.
 */
package com.velsavio.madsandroidsdk.base

interface IMediationAdLoadListener {
    fun onAdLoaded(adInfo: MediationAdInfo)
    fun onAdLoadFailed(adInfo: MediationAdInfo, error: String?)
}
