/*
 * Adds banner handling to the mediation ad. preLoad, show and destroy do their view work on the
 * main dispatcher through closures. show hands the loaded banner view and the Activity from the
 * show parameters to the show closure, or reports a show failure when either is missing. The
 * banner's size comes from bannerDefaultSize scaled by the current display density. The refresh
 * time and background colour are stored here first and then pushed to the adapter through its
 * abstract hooks.
 */
package com.velsavio.madsandroidsdk.base

import android.app.Activity
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base of the banner ads: the adapter loads the banner view, this class places it on the activity.
 */
abstract class AMediationAdBanner(
    placementName: String,
    adEventListener: IMediationAdBannerEventListener,
) : AMediationAd(placementName, adEventListener) {
    /**
     * Kept with its banner type so that onAdCollapsed and onAdExpanded can reach the banner-only
     * callbacks.
     */
    private val eventListener: IMediationAdBannerEventListener = adEventListener

    /** Default banner sizes in dp. */
    enum class BannerDefaults(val width: Int, val height: Int) {
        PHONE(320, 50),
        TABLET(728, 90);

        /**
         * The dp size is scaled by density and truncated; for example, PHONE at density 2.75 gives
         * 880 by 137 pixels.
         */
        val widthPixels: Int
            get() = (width * displayMetrics.density).toInt()

        val heightPixels: Int
            get() = (height * displayMetrics.density).toInt()
    }

    internal override val adFormat: AdFormat
        get() {
            return AdFormat.Banner
        }

    internal var isTablet: Boolean? = null

    var bannerDefaultSize = BannerDefaults.PHONE
        private set

    /** Auto refresh time in seconds, set by the game. */
    var refreshTime: Float? = null
        private set

    /** Background colour (ARGB), set by the game. */
    var backgroundColor: Long? = null
        private set

    internal abstract fun destroyBannerAd()

    abstract fun getBannerView(): View?

    internal abstract fun setMediationBannerBackgroundColor()

    internal abstract fun setMediationBannerRefreshTime()

    internal abstract fun startAutoRefresh()

    internal abstract fun stopAutoRefresh()

    fun setRefreshTime(seconds: Float) {
        // Stored before the hook is called because the adapter hook reads refreshTime.
        refreshTime = seconds
        setMediationBannerRefreshTime()
    }

    fun setBackgroundColor(color: Long) {
        backgroundColor = color
        setMediationBannerBackgroundColor()
    }

    /** Hides the shown banner and stops its auto refresh; showAd makes it visible again. */
    fun hideAd() {
        CoroutineScope(Dispatchers.Main).launch {
            // Only a banner in the Displayed state is hidden; in any other state the call does
            // nothing.
            if (currentState != AdState.Displayed) return@launch
            setAdCurrentState(AdState.Hidden)
            getBannerView()?.visibility = View.GONE
            stopAutoRefresh()
        }
    }

    internal fun setBannerDefaultSize(defaults: BannerDefaults) {
        bannerDefaultSize = defaults
    }

    internal fun resetBannerParameters() {
        bannerDefaultSize = BannerDefaults.PHONE
    }

    /** Removes the banner view from the activity. */
    internal fun resetBannerView() {
        // Does nothing when there is no banner view or when the view is not attached to a
        // ViewGroup.
        getBannerView()?.let { banner -> (banner.parent as? ViewGroup)?.removeView(banner) }
    }

    /** Banners sit at the bottom centre of the activity with the default size. */
    internal fun setBannerSizeAndPosition(banner: View) {
        // Uses FrameLayout parameters with bottom and horizontal-centre gravity, sized in pixels
        // from bannerDefaultSize.
        banner.layoutParams = FrameLayout.LayoutParams(
            bannerDefaultSize.widthPixels,
            bannerDefaultSize.heightPixels,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
        )
    }

    override suspend fun preLoad(loadParameters: AdLoadParameters) {
        withContext(Dispatchers.Main, AMediationAdBannerPreLoadClosure(this, loadParameters))
    }

    override suspend fun show(showParameters: AdShowParameters) {
        val banner = getBannerView()
        val activity = showParameters.context as? Activity
        // When the view is missing or the context is not an Activity, any attached banner view is
        // removed and a show failure is reported, which leaves the state at Loaded.
        if (banner == null) {
            withContext(Dispatchers.Main, AMediationAdBannerResetViewClosure(this))
            // The reason starts with a space so the log reads "Error: Banner not loaded".
            onAdShowFailed(currentLoadedAdInfo, " Banner not loaded")
        } else if (activity == null) {
            withContext(Dispatchers.Main, AMediationAdBannerResetViewClosure(this))
            onAdShowFailed(currentLoadedAdInfo, " Context not available")
        } else {
            withContext(Dispatchers.Main, AMediationAdBannerShowClosure(this, banner, activity))
        }
    }

    override suspend fun destroy() {
        // The view is removed on the main dispatcher before the adapter destroys the banner.
        withContext(Dispatchers.Main, AMediationAdBannerResetViewClosure(this))
        destroyBannerAd()
    }

    fun onAdCollapsed(adInfo: MediationAdInfo) {
        eventListener.onAdCollapsed(adInfo)
    }

    fun onAdExpanded(adInfo: MediationAdInfo) {
        eventListener.onAdExpanded(adInfo)
    }

    private companion object {
        /**
         * A getter, so every pixel size lookup reads the display metrics again.
         */
        val displayMetrics: DisplayMetrics
            get() = AMediationAdBannerDisplayMetricsClosure()
    }
}
