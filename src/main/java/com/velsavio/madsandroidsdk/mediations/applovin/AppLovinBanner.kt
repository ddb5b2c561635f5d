/*
 * Wraps an AppLovin MaxAdView as a mediation banner. load builds the view from an Activity
 * context, applies any stored refresh time and background color, attaches both listeners, requests
 * an ad and then stores the view in bannerAd. Every other method reads bannerAd and does nothing
 * when it is null. Each MAX callback is forwarded to the matching base-class event with ad info
 * built from the MaxAd, and revenue callbacks become impressions reported in USD. destroyBannerAd
 * releases the view and clears the field, so the getters return null or false until the next load.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.utils.LogMessages
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

/** Representation of the Banner object from AppLovin MAX Mediation. */
class AppLovinBanner(
    placementName: String,
    adEventListener: IMediationAdBannerEventListener
) : AMediationAdBanner(
    placementName,
    adEventListener
) {

    /**
     * Null before the first load, after destroyBannerAd, or when building the view threw. It is
     * set as soon as loadAd has been called, so a non-null value does not mean an ad has arrived.
     */
    private var bannerAd: MaxAdView? = null

    /** Object to receive Banner Ad events. */
    private val bannerAdListener = object : MaxAdViewAdListener {
        override fun onAdClicked(ad: MaxAd) {
            onAdClicked(AppLovinUtils.getAdInfoFromMaxAd(ad))
        }

        override fun onAdCollapsed(ad: MaxAd) {
            onAdCollapsed(AppLovinUtils.getAdInfoFromMaxAd(ad))
        }

        override fun onAdExpanded(ad: MaxAd) {
            onAdExpanded(AppLovinUtils.getAdInfoFromMaxAd(ad))
        }
        override fun onAdLoaded(ad: MaxAd) {
            onAdLoaded(AppLovinUtils.getAdInfoFromMaxAd(ad))
        }

        // A failed load has no MaxAd, so an empty MediationAdInfo is sent with the MAX error
        // message. The placementName parameter shadows the class property and is not read.
        override fun onAdLoadFailed(placementName: String, error: MaxError) {
            onAdLoadFailed(MediationAdInfo(), error.message)
        }

        // The SDK's displayed and hidden callbacks map to the base class's shown and dismissed
        // events.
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

    /** Object to receive Banner Ad Revenue events. */
    private val bannerAdRevenueListener = MaxAdRevenueListener { ad ->
        onAdImpressionRegistered(AppLovinUtils.getAdInfoFromMaxAd(ad), "USD", ad.revenue)
    }

    /**
     * Destroys the Banner Ad Object.
     */
    @Synchronized
    override fun destroyBannerAd() {
        // Destroying first and then clearing the field makes later calls that use bannerAd skip
        // the view.
        bannerAd?.destroy()
        bannerAd = null
    }

    override fun getBannerView(): View? {
        return bannerAd
    }

    override fun isAdReady(): Boolean {
        // This is true as soon as a view exists, even while its load is still pending or after it
        // failed.
        return (bannerAd != null)
    }

    override fun getMediationManager(): AppLovinMediationManager {
        return AppLovinMediationManager
    }

    override suspend fun load(loadParameters: AdLoadParameters) {
        if (placementName.isEmpty()) {
            // Invalid placement name.
            onAdLoadFailed(MediationAdInfo(), " Invalid placement")
            return
        }

        // MaxAdView is built from an Activity, so any other Context, or none, reports a load
        // failure through the same path as an SDK error.
        val activity = loadParameters.context as? Activity
        if (activity == null) {
            // Context not available.
            onAdLoadFailed(MediationAdInfo(), " Context not available")
            return
        } else {
            try {
                val ad = MaxAdView(placementName, activity)

                // The stored refresh time is truncated to whole seconds, so 30.9 is sent as "30".
                // This path does not apply the 10 to 120 check used in
                // setMediationBannerRefreshTime.
                refreshTime?.let {
                    ad.setExtraParameter(AD_REFRESH_SECONDS_EXTRA_PARAMETER_KEY, it.toInt().toString())
                }

                backgroundColor?.let {
                    ad.setBackgroundColor(it.toInt())
                }
                ad.setPlacement(placementName)
                ad.setListener(bannerAdListener)
                ad.setRevenueListener(bannerAdRevenueListener)
                ad.loadAd()

                // The field is assigned only after every setter and loadAd return. If one of them
                // throws, the previous bannerAd stays and a failure is reported instead.
                bannerAd = ad
            } catch (exception: Exception) {
                onAdLoadFailed(MediationAdInfo(), " Unable to load the Ad from the Mediation. - Error: ${exception.message}")
            }
        }
    }

    /**
     * Applies the stored color to the current view, and does nothing if either the color or the
     * view is null.
     */
    override fun setMediationBannerBackgroundColor() {
        backgroundColor?.let {
            bannerAd?.setBackgroundColor(it.toInt())
        }
    }

    override fun setMediationBannerRefreshTime() {
        refreshTime?.let {
            val seconds = it.toInt()

            // Only 10 to 120 seconds inclusive is forwarded, so 45 is sent as "45", while 5 or 121
            // is only logged at DEBUG level.
            if (seconds in 10..120) {
                bannerAd?.setExtraParameter(AD_REFRESH_SECONDS_EXTRA_PARAMETER_KEY, seconds.toString())
            } else {
                MediationUtils.logFromMessages(
                    LogLevel.DEBUG,
                    LogMessages.INVALIDREFRESHTIME,
                    getCompletePlacementForLog(currentLoadedAdInfo)
                )
            }
        }
    }

    override fun startAutoRefresh() {
        bannerAd?.startAutoRefresh()
    }

    override fun stopAutoRefresh() {
        bannerAd?.let {
            // The pause extra parameter is set on the view before stopAutoRefresh is called.
            it.setExtraParameter(PAUSE_AUTO_REFRESH_EXTRA_PARAMETER_KEY, "true")
            it.stopAutoRefresh()
        }
    }

    private companion object {
        private const val AD_REFRESH_SECONDS_EXTRA_PARAMETER_KEY = "ad_refresh_seconds"
        private const val PAUSE_AUTO_REFRESH_EXTRA_PARAMETER_KEY = "allow_pause_auto_refresh_immediately"
    }
}
