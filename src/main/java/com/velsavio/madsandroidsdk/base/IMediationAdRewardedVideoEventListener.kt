package com.velsavio.madsandroidsdk.base

/**
 * Listener interface for mediation network rewarded videos.
 */
interface IMediationAdRewardedVideoEventListener : IMediationAdEventListener {
    fun onAdRewarded(adInfo: MediationAdInfo, product: String, amount: Double)
}
