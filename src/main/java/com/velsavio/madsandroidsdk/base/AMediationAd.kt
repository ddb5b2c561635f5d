/*
 * Tracks a mediation ad's lifecycle in AdState and relays the adapter's callbacks to the game.
 * loadAd stores the per-load listener, starts a 60-second timeout and runs preLoad and then the
 * subclass's load in a main-dispatcher coroutine. showAd and destroyAd hand off to main-dispatcher
 * coroutines in the same way. Subclasses report back through the on-methods, which cancel the
 * timer when a load ends, log, move the state and notify either the load listener or the game's
 * event listener.
 */
package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.mediation.ImpressionData
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.LogMessages
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

import java.util.Timer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Base of every mediation ad: keeps its state and forwards the adapter's events to the game's listeners.
 */
abstract class AMediationAd(
    val placementName: String,
    private val adEventListener: IMediationAdEventListener,
) {
    enum class AdState {
        NotLoaded,
        Loading,
        Loaded,
        LoadFailed,
        Displaying,
        Displayed,
        Hidden
    }

    internal abstract val adFormat: AdFormat

    /**
     * Changed only through setAdCurrentState, which also keeps previousState one step behind.
     */
    var currentState = AdState.NotLoaded
        private set
    var previousState = AdState.NotLoaded
        private set
    var currentLoadedAdInfo = MediationAdInfo()
        private set

    /**
     * Replaced on every loadAd; only load results go here, and all other events go to
     * adEventListener.
     */
    private var loadListener: IMediationAdLoadListener? = null
    private var loadTimer: Timer? = null

    abstract suspend fun load(loadParameters: AdLoadParameters)

    abstract suspend fun show(showParameters: AdShowParameters)

    abstract suspend fun destroy()

    abstract fun isAdReady(): Boolean

    internal abstract fun getMediationManager(): AMediationManager

    /** Runs on the main dispatcher right before the adapter's load. */
    internal open suspend fun preLoad(loadParameters: AdLoadParameters) {
    }

    /**
     * Loads the ad; the result is reported to loadListener, or a failure once the load timer expires.
     */
    fun loadAd(loadParameters: AdLoadParameters, loadListener: IMediationAdLoadListener) {
        this.loadListener = loadListener
        // The state and the timer are set before the coroutine starts, so the ad reads as Loading
        // as soon as loadAd returns.
        setAdCurrentState(AdState.Loading)
        setLoadTimer()
        CoroutineScope(Dispatchers.Main).launch {
            // preLoad finishes before load starts, since both run in the same coroutine.
            preLoad(loadParameters)
            load(loadParameters)
        }
    }

    /**
     * Shows the loaded ad; without parameters the adapter reports that no context is available.
     */
    fun showAd(showParameters: AdShowParameters?) {
        // Displaying is set at once; onAdShown later moves the state to Displayed, and
        // onAdShowFailed moves it back to Loaded.
        setAdCurrentState(AdState.Displaying)
        CoroutineScope(Dispatchers.Main).launch(block = AMediationAdShowAdClosure(this, showParameters))
    }

    /** Destroys the ad; it has to be loaded again before it can be shown. */
    fun destroyAd() {
        // Cancelling first keeps a pending timeout from reporting a failure for an ad that is
        // being destroyed.
        cancelLoadTimer()
        setAdCurrentState(AdState.NotLoaded)
        CoroutineScope(Dispatchers.Main).launch { destroy() }
    }

    internal fun setAdCurrentState(state: AdState) {
        previousState = currentState
        currentState = state
    }

    fun getCompletePlacementForLog(adInfo: MediationAdInfo): String {
        // For example, "AppLovin MAX - Main - " when the adapter reported no network placement.
        return "${getMediationManager().mediation.mediationName} - $placementName - ${adInfo.networkPlacement ?: ""}"
    }

    private fun setLoadTimer() {
        // Cancelling the previous timer means a reload restarts the full timeout.
        cancelLoadTimer()
        // A daemon Timer, so it does not keep the process alive; its task runs on the timer's own
        // thread after LOAD_TIMEOUT_MILLIS.
        loadTimer = Timer(true).apply {
            schedule(AMediationAdLoadTimeoutTask(this@AMediationAd), LOAD_TIMEOUT_MILLIS)
        }
    }

    private fun cancelLoadTimer() {
        loadTimer?.cancel()
        loadTimer = null
    }

    private fun logEvent(event: String, adInfo: MediationAdInfo, error: String? = null) {
        // Produces, for example, "Banner - Ad Load Failed - Placement: ... - Network: X -
        // Error:msg"; the error part is left out when error is null.
        MediationUtils.log(
            LogLevel.DEBUG,
            "${adFormat.name} - $event - Placement: ${getCompletePlacementForLog(adInfo)} - Network: ${adInfo.networkName}" +
                (error?.let { " - Error:$it" } ?: ""),
        )
    }

    fun onAdLoaded(adInfo: MediationAdInfo) {
        // The timer is cancelled first so that a timeout cannot follow a successful load.
        cancelLoadTimer()
        logEvent("Ad Loaded", adInfo)
        currentLoadedAdInfo = adInfo
        setAdCurrentState(AdState.Loaded)
        loadListener?.onAdLoaded(adInfo)
    }

    fun onAdLoadFailed(adInfo: MediationAdInfo, error: String?) {
        cancelLoadTimer()
        logEvent("Ad Load Failed", adInfo, error)
        setAdCurrentState(AdState.LoadFailed)
        loadListener?.onAdLoadFailed(adInfo, error)
    }

    fun onAdShown(adInfo: MediationAdInfo) {
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONADSHOWN,
            adFormat.name,
            getCompletePlacementForLog(adInfo),
            adInfo.networkName,
        )
        setAdCurrentState(AdState.Displayed)
        adEventListener.onAdShown(adInfo)
    }

    fun onAdShowFailed(adInfo: MediationAdInfo, error: String?) {
        logEvent("Ad Show Failed", adInfo, error)
        // A failed show returns the ad to Loaded, so the same ad may be shown again.
        setAdCurrentState(AdState.Loaded)
        adEventListener.onAdShowFailed(adInfo, error)
    }

    fun onAdClicked(adInfo: MediationAdInfo) {
        logEvent("Ad Clicked", adInfo)
        adEventListener.onAdClicked(adInfo)
    }

    fun onAdDismissed(adInfo: MediationAdInfo) {
        logEvent("Ad Dismissed", adInfo)
        // After dismissal the ad is NotLoaded and has to be loaded again before it can be shown.
        setAdCurrentState(AdState.NotLoaded)
        adEventListener.onAdDismissed(adInfo)
    }

    fun onAdImpressionRegistered(adInfo: MediationAdInfo, currency: String, revenue: Double) {
        logEvent("Ad Impression - $currency $revenue", adInfo)
        adEventListener.onAdImpressionRegistered(adInfo, ImpressionData(currency, revenue))
    }

    private companion object {
        /** Time a load may take before it is reported as failed. */
        private const val LOAD_TIMEOUT_MILLIS = 60_000L
    }
}
