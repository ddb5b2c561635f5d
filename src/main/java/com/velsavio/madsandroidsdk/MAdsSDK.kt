package com.velsavio.madsandroidsdk

import android.content.Context
import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.AMediationManager
import com.velsavio.madsandroidsdk.base.FailureReason
import com.velsavio.madsandroidsdk.base.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.IMediationManagerListener
import com.velsavio.madsandroidsdk.mediation.Mediations
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyCCPA
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.LogMessages
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.madsandroidsdk.utils.MediationUtils.logFromMessages
import com.velsavio.oneringandroid.logger.LogLevel
import java.lang.ref.WeakReference

/**
 * Representation of the MAds Android SDK.
 */
object MAdsSDK {

    private var mediationManager: AMediationManager? = null
    internal var dataProtectionPolicy: DataProtectionPolicy? = null
    internal var userId: String? = null
    internal var debugLogs: Boolean = false
    internal var testModeIds: List<String>? = null
    internal var weakContext: WeakReference<Context>? = null

    /**
     * Creates a new instance of AMediationAdBanner with the given parameters.
     *
     * @param placementName The id or name used to identify the ad unit.
     * @param adEventLister Representation of a class that will be used for the callbacks and events.
     * @return An AMediationAdBanner instance or null if the Mediation hasn't been initialized yet.
     */
    fun createBannerAd(placementName: String, adEventLister: IMediationAdBannerEventListener): AMediationAdBanner? {
            // The return inside let leaves the function with the manager's result. Only the
            // no-manager branch falls through to return null.
            mediationManager?.let {
                logFromMessages(LogLevel.DEBUG, LogMessages.CREATEAD, "Banner", placementName)
                return it.createBannerAd(placementName, adEventLister)
            } ?: run {
                logFromMessages(LogLevel.DEBUG, LogMessages.CREATEADFAILED,
                    "Banner", "The mediation setup hasn't been called yet.")
            }
        return null
    }

    /**
     * Creates a new instance of AMediationAdInterstitial with the given parameters.
     *
     * @param placementName The id or name used to identify the ad unit.
     * @param adEventLister Representation of a class that will be used for the callbacks and events.
     * @return An AMediationAdInterstitial instance or null if the Mediation hasn't been initialized yet.
     */
    fun createInterstitialAd(placementName: String, adEventLister: IMediationAdEventListener): AMediationAdInterstitial? {
            mediationManager?.let {
                logFromMessages(LogLevel.DEBUG, LogMessages.CREATEAD, "Interstitial", placementName)
                return it.createInterstitialAd(placementName, adEventLister)
            } ?: run {
                logFromMessages(LogLevel.DEBUG, LogMessages.CREATEADFAILED,
                    "Interstitial", "The mediation setup hasn't been called yet.")
            }
        return null
    }

    /**
     * Creates a new instance of AMediationAdRewardedVideo with the given parameters.
     *
     * @param placementName The id or name used to identify the ad unit.
     * @param adEventLister Representation of a class that will be used for the callbacks and events.
     * @return An AMediationAdRewardedVideo instance or null if the Mediation hasn't been initialized yet.
     */
    fun createRewardedVideoAd(placementName: String, adEventLister: IMediationAdRewardedVideoEventListener): AMediationAdRewardedVideo? {
            mediationManager?.let {
                logFromMessages(LogLevel.DEBUG, LogMessages.CREATEAD, "RewardedVideo", placementName)
                return it.createRewardedVideoAd(placementName, adEventLister)
            } ?: run {
                logFromMessages(LogLevel.DEBUG, LogMessages.CREATEADFAILED,
                    "RewardedVideo", "The mediation setup hasn't been called yet.")
            }
        return null
    }

    /**
     * Gets the name of the running mediation.
     *
     * @return The current mediation.mediationName or empty String if the Mediation hasn't been initialized yet.
     */
    fun getMediationName(): String {
        // Empty when no manager exists, so callers cannot tell "not started" from an empty
        // mediation name.
        val mediationName = mediationManager?.mediation?.mediationName  ?: ""
        logFromMessages(LogLevel.DEBUG, LogMessages.GETMEDIATIONNAME, mediationName)
        return mediationName
    }

    /**
     * Checks if the MAds SDK was initialized.
     *
     * @return True if the MAds SDK was initialized, false if not.
     */
    fun isMAdsSDKInitialized(): Boolean {
        // A manager that exists but has not finished initializing still reports false.
        val isInitialized = mediationManager?.isInitialized() ?: false
        logFromMessages(LogLevel.DEBUG, LogMessages.ISINITIALIZED, isInitialized.toString())
        return isInitialized
    }

    /**
     * Set the CCPA Data Protection Policy for this instance of the mediation.
     *
     * @param optOut Opt out flag. True if the user opts out of interest based ads,
     * false if the user grants permission to access interest based ads.
     */
    fun setCCPADataProtectionPolicy(optOut: Boolean) {
        val policy = DataProtectionPolicyCCPA(optOut)
        logFromMessages(LogLevel.DEBUG, LogMessages.SETDATAPROTECTIONPOLICY, "DataProtectionPolicyCCPA - OptOut: ${policy.optOut}")
        mediationManager?.let {
            it.setDataProtectionPolicy(policy)
        }
        // The policy is stored whether or not a manager exists. Only the latest policy is kept, so
        // a GDPR call replaces an earlier CCPA one and the reverse.
        dataProtectionPolicy = policy
    }

    /**
     * Set the GDPR Data Protection Policy for this instance of the mediation.
     *
     * @param optIn Opt in flag. True if the user grants permission to access personal identifiable
     * information or false if not.
     */
    fun setGDPRDataProtectionPolicy(optIn: Boolean) {
        val policy = DataProtectionPolicyGDPR(optIn)
        logFromMessages(LogLevel.DEBUG, LogMessages.SETDATAPROTECTIONPOLICY, "DataProtectionPolicyGDPR - OptIn: ${policy.optIn}")
        mediationManager?.let {
            it.setDataProtectionPolicy(policy)
        }
        // Same single slot as the CCPA setter; the last call of either kind wins.
        dataProtectionPolicy = policy
    }

    /**
     * Set the flag for enabling debug logs on the Mediation.
     *
     * @param debugLogs True to enable, false to disable.
     */
    fun setLoggingDebug(debugLogs: Boolean) {
        if (debugLogs) {
            // The level is raised before logging so this DEBUG message is not filtered out.
            // Disabling logs nothing.
            MediationUtils.loggerLevel = LogLevel.DEBUG
            logFromMessages(LogLevel.DEBUG, LogMessages.SETLOGGINGDEBUG)
        } else {
            MediationUtils.loggerLevel = LogLevel.INFO
        }
        // The flag is stored as well as forwarded, so it outlives a manager that does not exist
        // yet.
        this.debugLogs = debugLogs
        mediationManager?.setLoggingDebug(debugLogs)
    }

    /**
     * Set a segment for the Mediation.
     *
     * @param segmentName The id or name used to identify the segment.
     * @param segments Map of segments (key, value) to be enabled for the Mediation.
     */
    fun setSegment(segmentName: String, segments: Map<String, String>) {
        logFromMessages(LogLevel.DEBUG, LogMessages.SETSEGMENT, segmentName)
        // Segments are not stored. A call made before startMediation has a manager is dropped.
        mediationManager?.setSegment(segmentName, segments)
    }

    /**
     * Set the ids for using Test Mode on the platform.
     *
     * @param adIds List of ids to enable Test Mode.
     */
    internal fun setTestMode(adIds: List<String>?) {
        // The list is stored even without a manager; null clears it and logs an empty string.
        testModeIds = adIds
        logFromMessages(LogLevel.DEBUG, LogMessages.SETTESTDEVICEID, adIds?.joinToString(",") ?: "")
        mediationManager?.setTestMode(adIds)
    }

    /**
     * Set the Mediation Network ID to use for Test Mode.
     *
     * @param network The Network ID to be used.
     */
    internal fun setTestNetwork(network: String?) {
        // The fallback label is used only for the log. The raw value, which may be null or empty,
        // is what the manager receives.
        val networkId = if (network.isNullOrEmpty()) "Mediation Network" else network
        logFromMessages(LogLevel.DEBUG, LogMessages.SETTESTNETWORK, networkId)
        mediationManager?.setTestNetwork(network)
    }

    /**
     * Set the user id for the Mediation networks.
     *
     * @param userId The user id to be used.
     */
    fun setUserId(userId: String) {
        // The id is stored before forwarding, so it is kept even when no manager exists yet.
        this.userId = userId
        logFromMessages(LogLevel.DEBUG, LogMessages.SETUSERID, userId)
        mediationManager?.setUserId(userId)
    }

    /**
     * Launches the tools inside the Mediation for debugging.
     */
    internal fun showDebugger() {
        logFromMessages(LogLevel.DEBUG, LogMessages.SHOWDEBUGGER, mediationManager?.mediation?.name ?: "")
        mediationManager?.showDebugger()
    }

    /**
     * Setup of the initialization parameters for the given Mediation Network. This needs to be the first call
     * you make, otherwise you won't be able to show ads.
     *
     * @param mediation The Mediation Network to start.
     * @param initParameters The parameters used during the initialization process.
     * @param mediationManagerListener The listener to result the initialization.
     */
    fun startMediation(
        mediation: Mediations,
        initParameters: MediationInitParameters,
        mediationManagerListener: IMediationManagerListener
    ) {
        logFromMessages(LogLevel.INFO, LogMessages.STARTMEDIATION, mediation.name, "release".uppercase(), "1.5.0")
        // Only a weak reference is kept, so this singleton does not hold the caller's Context
        // alive. It is stored before the adapter lookup, so it is set even when the lookup fails.
        weakContext = WeakReference(initParameters.context)
        // The enum name picks both the package (lowercased) and the class prefix (as written). For
        // example, a constant named Foo resolves to
        // com.velsavio.madsandroidsdk.mediations.foo.FooMediationManager.
        val mediationString = mediation.name.lowercase()
        val mediationFullPath =
            "com.velsavio.madsandroidsdk.mediations.${mediationString}.${mediation.name}MediationManager"
        // The adapter is a Kotlin object, so its singleton lives in the static INSTANCE field
        val instance = try {
            // A missing class, a missing INSTANCE field or an access failure is caught here and
            // treated the same as an absent adapter.
            Class.forName(mediationFullPath).getDeclaredField("INSTANCE").get(null)
        } catch (exception: Exception) {
            null
        }
        // A class that is found but is not an AMediationManager also ends up null. This assignment
        // replaces any earlier manager, so a failed start leaves no manager at all.
        mediationManager = instance as? AMediationManager
        mediationManager?.let {
            // The listener is told of failure synchronously only when no adapter is found;
            // otherwise the result comes from the adapter's initialize.
            it.initialize(initParameters, mediationManagerListener)
        }  ?: run {
            val exceptionMsg = "MAds ${mediation.name} Mediation Adapter not found."
            logFromMessages(LogLevel.ERROR, LogMessages.ONMEDIATIONFAILEDTOINITIALIZE, mediation.name, exceptionMsg)
            mediationManagerListener.onMediationFailedToInitialize(
                failureReason = FailureReason.MediationNotAvailable,
                error = exceptionMsg
            )
        }
    }
}
