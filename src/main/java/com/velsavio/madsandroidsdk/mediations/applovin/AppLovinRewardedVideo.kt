/*
 * Adapts a MaxRewardedAd to the base rewarded-video contract. load creates an instance for the
 * placement name, wires its listeners and starts loading. show displays the loaded ad on an
 * Activity, and destroy releases it. MAX callbacks arrive at two listener properties, which turn
 * each MaxAd into MediationAdInfo through AppLovinUtils and forward it to the base class's event
 * methods. rewardedAd is the only state: load must run before show, and after destroy it stays
 * null until the next load.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppLovinRewardedVideo(
    placementName: String, adEventListener: IMediationAdRewardedVideoEventListener
) : AMediationAdRewardedVideo(placementName, adEventListener) {

    private var rewardedAd: MaxRewardedAd? = null

    override suspend fun destroy() {
        // Runs on the main dispatcher. Clearing the field afterwards makes isAdReady return false
        // and turns a later show into a no-op.
        withContext(Dispatchers.Main) {
            rewardedAd?.destroy()
            rewardedAd = null
        }
    }

    override fun isAdReady(): Boolean {
        return rewardedAd?.isReady ?: false
    }

    override suspend fun load(loadParameters: AdLoadParameters) {
        // An empty name reports a failure with an empty MediationAdInfo, and no MAX instance is
        // created.
        if (placementName.isEmpty()) {
            onAdLoadFailed(MediationAdInfo(), " Invalid placement")
            return
        }

        val activity = loadParameters.context as? Activity
        if (activity == null) {
            onAdLoadFailed(MediationAdInfo(), " Context not available")
            return
        }

        // Both listeners are attached before loadAd, so the load's own callbacks reach this
        // object. The listener properties are set during construction, so they are non-null by the
        // time load runs.
        rewardedAd = MaxRewardedAd.getInstance(placementName, activity).apply {
            setListener(rewardedVideoAdListener)
            setRevenueListener(rewardedVideoAdRevenueListener)
            loadAd()
        }
    }

    override fun getMediationManager(): AppLovinMediationManager {
        return AppLovinMediationManager
    }

    override suspend fun show(showParameters: AdShowParameters) {
        val activity = showParameters.context as? Activity
        if (activity == null) {
            onAdShowFailed(currentLoadedAdInfo, " Context not available")
            return
        }

        // This takes the first value in the map's iteration order, for example "x" from mapOf("a"
        // to "x", "b" to "y"). It is null when the map is null or empty.
        val placement =
            showParameters.customParameters?.values?.firstOrNull()
        // If load never created an instance, nothing is shown and no callback fires.
        rewardedAd?.showAd(placementName, placement, activity)
    }

    private val rewardedVideoAdListener = object : MaxRewardedAdListener {

        override fun onAdClicked(ad: MaxAd) {
            onAdClicked(AppLovinUtils.getAdInfoFromMaxAd(ad))
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            onAdShowFailed(AppLovinUtils.getAdInfoFromMaxAd(ad), error.message)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            onAdShown(AppLovinUtils.getAdInfoFromMaxAd(ad))
        }

        override fun onAdHidden(ad: MaxAd) {
            onAdDismissed(AppLovinUtils.getAdInfoFromMaxAd(ad))
        }

        // This resolves to the outer two-argument onAdLoadFailed, because the argument types
        // differ from this override. The MAX placement name is dropped, and the failure is
        // reported with an empty info.
        override fun onAdLoadFailed(placementName: String, error: MaxError) {
            onAdLoadFailed(MediationAdInfo(), error.message)
        }

        override fun onAdLoaded(ad: MaxAd) {
            onAdLoaded(AppLovinUtils.getAdInfoFromMaxAd(ad))
        }

        // Both deprecated callbacks do nothing, so the only reward event forwarded is
        // onUserRewarded.
        @Deprecated("Deprecated in MaxRewardedAdListener")
        override fun onRewardedVideoCompleted(ad: MaxAd) {
        }

        @Deprecated("Deprecated in MaxRewardedAdListener")
        override fun onRewardedVideoStarted(ad: MaxAd) {
        }

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            onAdRewarded(AppLovinUtils.getAdInfoFromMaxAd(ad), reward.label, reward.amount)
        }
    }

    /**
     * Each paid impression is reported with the fixed currency label "USD" and the ad's own
     * revenue value.
     */
    private val rewardedVideoAdRevenueListener = MaxAdRevenueListener { ad ->
        onAdImpressionRegistered(
            AppLovinUtils.getAdInfoFromMaxAd(ad),
            "USD", ad.revenue
        )
    }
}
