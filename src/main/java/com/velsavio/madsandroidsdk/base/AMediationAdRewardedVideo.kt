/*
 * Rewarded-video mediation ad: fixes the format to RewardedVideo and, when a reward is earned,
 * logs it and forwards it to the listener.
 */
package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.utils.LogMessages
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

abstract class AMediationAdRewardedVideo(
    placementName: String,
    adEventListener: IMediationAdRewardedVideoEventListener,
) : AMediationAd(placementName, adEventListener) {
    /**
     * This is the same object handed to the base class, kept under its rewarded-video type so
     * onAdRewarded can be called without a cast.
     */
    private val eventListener: IMediationAdRewardedVideoEventListener = adEventListener

    internal override val adFormat: AdFormat
        get() {
            return AdFormat.RewardedVideo
        }

    fun onAdRewarded(
        adInfo: MediationAdInfo,
        product: String,
        amount: Double,
    ) {
        // The reward is logged before the listener is told, so the log entry is written even if
        // the listener throws.
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONADREWARDED,
            this.adFormat.name,
            getCompletePlacementForLog(adInfo),
            adInfo.networkName,
            product,
            amount.toString(),
        )
        this.eventListener.onAdRewarded(adInfo, product, amount)
    }
}
