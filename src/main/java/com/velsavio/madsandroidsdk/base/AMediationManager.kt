/*
 * Provides the shared base for one mediation network: subclasses supply the network-specific
 * setters, the ad factories and the suspend initMediation, while this class guards initialization
 * and reports its outcome. initialize claims the initializing flag and checks synchronously for an
 * earlier initialization and for valid parameters. It then launches a coroutine that applies the
 * SDK-wide settings and calls initMediation. The subclass must finish by calling
 * mediationInitializationSuccess or mediationInitializationFailure, which clear the flag and
 * notify the stored listener.
 */
package com.velsavio.madsandroidsdk.base

import android.content.Context

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.mediation.Mediations
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.utils.LogMessages
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@PublishedApi
internal abstract class AMediationManager {
    /**
     * Stays null until the init coroutine sets it, just before initMediation; the weak reference
     * keeps the manager from holding the Context alive.
     */
    var weakContext: WeakReference<Context>? = null
    /**
     * Set only by tryBeginInitialization and cleared only by the two outcome callbacks, so if a
     * subclass never reports an outcome, every later initialize returns silently.
     */
    private var initializing = false
    /**
     * Becomes true only on success; failure resets it unless the reason is
     * MediationAlreadyInitialized, so a repeated attempt does not erase an earlier success.
     */
    var isMediationSdkInitialized = false
    /**
     * Replaced by each initialize call that gets past the in-progress guard; only the latest
     * listener receives outcomes.
     */
    private var initializationListener: IMediationManagerListener? = null

    /**
     * These getters read MAdsSDK on every access, so the init coroutine applies whatever values
     * are current when it runs, not when initialize was called.
     */
    val dataProtectionPolicy: DataProtectionPolicy?
        get() = MAdsSDK.dataProtectionPolicy

    val debugLogs: Boolean
        get() = MAdsSDK.debugLogs

    val testModeIds
        get() = MAdsSDK.testModeIds

    val userId: String?
        get() = MAdsSDK.userId

    @PublishedApi
    internal abstract fun setMediationDataProtectionPolicy(dataProtection: DataProtectionPolicy)

    @PublishedApi
    internal abstract fun setMediationLoggingDebug(debugLogs: Boolean)

    @PublishedApi
    internal abstract fun setMediationSegment(segmentName: String, segments: Map<String, String>)

    @PublishedApi
    internal abstract fun setMediationTestMode(adId: List<String>?)

    @PublishedApi
    internal abstract fun setMediationTestNetwork(network: String?)

    @PublishedApi
    internal abstract fun setMediationUserId(userId: String)

    @PublishedApi
    internal abstract fun showMediationDebugger()

    /**
     * These wrappers only forward to the abstract hooks; initialize reaches the network through
     * setDataProtectionPolicy, setUserId and setLoggingDebug.
     */
    internal fun setDataProtectionPolicy(dataProtectionPolicy: DataProtectionPolicy) =
        setMediationDataProtectionPolicy(dataProtectionPolicy)

    internal fun setLoggingDebug(debugLogs: Boolean) = setMediationLoggingDebug(debugLogs)

    internal fun setSegment(segmentName: String, segments: Map<String, String>) =
        setMediationSegment(segmentName, segments)

    internal fun setTestMode(adId: List<String>?) = setMediationTestMode(adId)

    internal fun setTestNetwork(network: String?) = setMediationTestNetwork(network)

    internal fun setUserId(userId: String) = setMediationUserId(userId)

    internal fun showDebugger() = showMediationDebugger()

    @PublishedApi
    internal abstract fun validateMediationInitParameters(initParameters: MediationInitParameters): Boolean

    /**
     * Initializes the mediation network sdk.
     *
     * @param context Android context.
     * @param initParameters [MediationInitParameters]
     */
    @PublishedApi
    internal abstract suspend fun initMediation(context: Context, initParameters: MediationInitParameters)

    @PublishedApi
    internal abstract fun getMediationAdapterVersion(): String

    @PublishedApi
    internal abstract val mediation: Mediations

    @PublishedApi
    internal abstract fun isMediationInitialized(): Boolean

    @PublishedApi
    internal abstract fun createMediationBannerAd(
        placementName: String,
        adEventListener: IMediationAdBannerEventListener
    ): AMediationAdBanner

    @PublishedApi
    internal abstract fun createMediationInterstitialAd(
        placementName: String,
        adEventListener: IMediationAdEventListener
    ): AMediationAdInterstitial

    @PublishedApi
    internal abstract fun createMediationRewardedVideoAd(
        placementName: String,
        adEventListener: IMediationAdRewardedVideoEventListener
    ): AMediationAdRewardedVideo

    /**
     * Create an [AMediationAdBanner] instance.
     *
     * @return AMediationAdBanner
     * @param placementName String
     * @param adEventListener IMediationAdBannerEventListener
     */
    internal fun createBannerAd(
        placementName: String,
        adEventListener: IMediationAdBannerEventListener
    ): AMediationAdBanner = createMediationBannerAd(placementName, adEventListener)

    /**
     * Create an [AMediationAdInterstitial] instance.
     *
     * @return AMediationAdInterstitial
     * @param placementName String
     * @param adEventListener IMediationAdEventListener
     */
    internal fun createInterstitialAd(
        placementName: String,
        adEventListener: IMediationAdEventListener
    ): AMediationAdInterstitial = createMediationInterstitialAd(placementName, adEventListener)

    /**
     * Create an [AMediationAdRewardedVideo] instance.
     *
     * @return AMediationAdRewardedVideo
     * @param placementName String
     * @param adEventListener IMediationAdRewardedVideoEventListener
     */
    internal fun createRewardedVideoAd(
        placementName: String,
        adEventListener: IMediationAdRewardedVideoEventListener
    ): AMediationAdRewardedVideo =
        createMediationRewardedVideoAd(placementName, adEventListener)

    /**
     * Tries to begin the mediation manager initialization.
     * If it is already initializing returns true, false in any other scenarios.
     *
     * @return Boolean
     */
    @Synchronized
    private fun tryBeginInitialization(): Boolean {
        // Here true means "already in progress", not success, so the caller treats true as a
        // reason to stop.
        if (initializing) {
            return true
        }
        initializing = true
        return false
    }

    /**
     * Initiates the mediation network sdk initialization.
     *
     * @param initParameters [MediationInitParameters]
     * @param initializationListener [IMediationManagerListener]
     */
    @Synchronized
    internal fun initialize(initParameters: MediationInitParameters, initializationListener: IMediationManagerListener) {
        /** To avoid multiple initialization **/
        if (tryBeginInitialization()) {
            // A call made while another initialization is running is dropped, and its listener is
            // never notified.
            return
        }
        // The listener is stored before the checks below so that their failures reach it.
        this.initializationListener = initializationListener
        val timestampMediationInit = System.currentTimeMillis()
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.INITIALIZE, mediation.name, getMediationAdapterVersion(), initParameters.appKey
        )
        // Goes through the failure path so that initializing is cleared while
        // isMediationSdkInitialized stays true.
        if (isInitialized()) {
            mediationInitializationFailure(FailureReason.MediationAlreadyInitialized)
            return
        }
        if (!validateMediationInitParameters(initParameters)) {
            mediationInitializationFailure(FailureReason.MediationInvalidInitParameters)
            return
        }
        // The body runs on a background thread after initialize has returned and released its
        // lock, so initMediation does not hold this object's monitor.
        CoroutineScope(Dispatchers.Default).launch {
            // A null context is reported as ContextNotAvailable, and the coroutine ends without
            // touching weakContext.
            val context = initParameters.context ?: run {
                mediationInitializationFailure(FailureReason.ContextNotAvailable)
                return@launch
            }
            weakContext = WeakReference(context)
            // The policy and user id are applied only when non-null, while the debug flag is
            // always applied; all of them come before initMediation so the network starts with
            // them.
            dataProtectionPolicy?.let { setDataProtectionPolicy(it) }
            userId?.let { setUserId(it) }
            setLoggingDebug(debugLogs)
            initMediation(context, initParameters)
        }
    }

    /**
     * Both the base flag and the subclass's own check must be true; for example, if the flag is
     * true but isMediationInitialized() is false, the result is false.
     */
    @Synchronized
    internal fun isInitialized() = isMediationSdkInitialized && isMediationInitialized()

    @Synchronized
    fun mediationInitializationFailure(reason: FailureReason, error: String? = null) {
        // For example, an InvalidInitParameters failure after an earlier success turns the flag
        // false, but MediationAlreadyInitialized leaves it true.
        if (reason != FailureReason.MediationAlreadyInitialized) isMediationSdkInitialized = false
        initializing = false
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONMEDIATIONFAILEDTOINITIALIZE, mediation.name, error ?: ""
        )
        // The listener runs while this object's lock is held; a null error is logged as an empty
        // string but passed to the listener as null.
        initializationListener?.onMediationFailedToInitialize(reason, error)
    }

    @Synchronized
    fun mediationInitializationSuccess() {
        // The flag is set before the listener runs, so isInitialized can return true inside
        // onMediationInitialized if the subclass check also passes.
        isMediationSdkInitialized = true
        initializing = false
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONMEDIATIONINITIALIZED, mediation.name
        )
        initializationListener?.onMediationInitialized()
    }

}
