/*
 * Wraps an AppLovin MaxInterstitialAd as a mediation interstitial. load creates the ad for an
 * Activity, attaches the event and revenue listeners and requests an ad, and show displays it on
 * the Activity given at show time. Each MAX callback becomes the matching base-class event,
 * revenue is reported as a USD impression, and load failures carry an empty MediationAdInfo. All
 * methods share the interstitialAd field, and destroy clears it on the main thread.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Representation of the Interstitial object from AppLovin MAX Mediation. */
class AppLovinInterstitial(
    placementName: String,
    adEventListener: IMediationAdEventListener
) : AMediationAdInterstitial(
    placementName,
    adEventListener
) {

    /**
     * Internal rather than private, so other code in the same module can read or replace it. Each
     * load assigns a new instance.
     */
    internal var interstitialAd: MaxInterstitialAd? = null

    /** Object to receive Interstitial Ad events. */
    private val interstitialAdListener = object : MaxAdListener {
        override fun onAdClicked(ad: MaxAd) {
            onAdClicked(AppLovinUtils.getAdInfoFromMaxAd(ad))
        }

        override fun onAdLoaded(ad: MaxAd) {
            onAdLoaded(AppLovinUtils.getAdInfoFromMaxAd(ad))
        }

        // No MaxAd exists on a load failure, so an empty MediationAdInfo is sent with the SDK
        // error message.
        override fun onAdLoadFailed(placementName: String, error: MaxError) {
            onAdLoadFailed(MediationAdInfo(), error.message)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            onAdShown(AppLovinUtils.getAdInfoFromMaxAd(ad))
        }

        override fun onAdHidden(ad: MaxAd) {
            onAdDismissed(AppLovinUtils.getAdInfoFromMaxAd(ad))
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            onAdShowFailed(AppLovinUtils.getAdInfoFromMaxAd(ad), error.message)
        }
    }

    /** Object to receive Interstitial Ad Revenue events. */
    private val interstitialAdRevenueListener = MaxAdRevenueListener { ad ->
        onAdImpressionRegistered(AppLovinUtils.getAdInfoFromMaxAd(ad), "USD", ad.revenue)
    }

    override fun getMediationManager(): AppLovinMediationManager {
        return AppLovinMediationManager
    }

    override suspend fun destroy() {
        // Switches to the main dispatcher, so destroy and clearing the field run on the main
        // thread whichever coroutine calls this.
        withContext(Dispatchers.Main) {
            interstitialAd?.destroy()
            interstitialAd = null
        }
    }

    override fun isAdReady(): Boolean {
        // Delegates to the SDK's isReady, so unlike the banner this stays false until an ad has
        // actually loaded, and is false when no ad exists.
        return interstitialAd?.isReady ?: false
    }

    override suspend fun load(loadParameters: AdLoadParameters) {
        if (placementName.isEmpty()) {
            // Invalid placement name.
            onAdLoadFailed(MediationAdInfo(), " Invalid placement")
            return
        }

        val activity = loadParameters.context as? Activity
        if (activity == null) {
            // Context not available.
            onAdLoadFailed(MediationAdInfo(), " Context not available")
            return
        } else {
            // Unlike the banner load, creation here is not inside a try/catch, so an exception
            // from the SDK reaches the caller.
            val ad = MaxInterstitialAd(placementName, activity)
            ad.setListener(interstitialAdListener)
            ad.setRevenueListener(interstitialAdRevenueListener)
            ad.loadAd()

            // The ad is stored right after the request, and its result arrives later through
            // interstitialAdListener.
            interstitialAd = ad
        }
    }

    override suspend fun show(showParameters: AdShowParameters) {
        val activity = showParameters.context as? Activity
        if (activity == null) {
            // Context not available.
            onAdShowFailed(currentLoadedAdInfo, " Context not available")
            return
        } else {
            // With no stored ad the call is skipped, and no show-failed event is raised.
            interstitialAd?.showAd(activity)
        }
    }
}
