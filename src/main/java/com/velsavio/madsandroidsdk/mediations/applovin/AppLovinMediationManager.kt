package com.velsavio.madsandroidsdk.mediations.applovin

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.AMediationManager
import com.velsavio.madsandroidsdk.base.FailureReason
import com.velsavio.madsandroidsdk.base.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.mediation.Mediations
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyCCPA
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR

internal object AppLovinMediationManager : AMediationManager() {

    /** The AppLovin SDK instance for the initialized SDK. */
    private var appLovinSdkInstance: AppLovinSdk? = null

    /** The used Mediation implementation. */
    override val mediation = Mediations.AppLovin

    /** Current AppLovin Mediation Adapter Version. */
    override fun getMediationAdapterVersion() = "1.5.0.0"

    override fun createMediationBannerAd(
        placementName: String,
        adEventListener: IMediationAdBannerEventListener
    ): AMediationAdBanner {
        return AppLovinBanner(
            placementName,
            adEventListener
        )
    }

    override fun createMediationInterstitialAd(
        placementName: String,
        adEventListener: IMediationAdEventListener
    ): AMediationAdInterstitial {
        return AppLovinInterstitial(
            placementName,
            adEventListener
        )
    }

    override fun createMediationRewardedVideoAd(
        placementName: String,
        adEventListener: IMediationAdRewardedVideoEventListener
    ): AMediationAdRewardedVideo {
        return AppLovinRewardedVideo(
            placementName,
            adEventListener
        )
    }

    override suspend fun initMediation(context: Context, initParameters: MediationInitParameters) {
        // Retrieve SDK Key.
        val appKey = initParameters.appKey
        if (appKey != null) {

            // Retrieve the SDK instance (this won't initialize the SDK).
            // We will only initialize it after that.
            val appLovinSdk = AppLovinSdk.getInstance(context)

            val initializationBuilder = AppLovinSdkInitializationConfiguration.builder(appKey, context)

            // Set AppLovin SDK Settings with the current debug logs setting.
            appLovinSdk.settings.apply {
                setVerboseLogging(debugLogs)
                setCreativeDebuggerEnabled(false)
            }

            userId?.let {
                appLovinSdk.settings.setUserIdentifier(it)
            }

            // Set Mediation Provider for Builder.
            initializationBuilder.setMediationProvider("max")

            // Set Test Mode Advertising Ids for Builder.
            testModeIds?.let {
                initializationBuilder.setTestDeviceAdvertisingIds(it)
            }

            // Initialize the AppLovin SDK
            appLovinSdk.initialize(initializationBuilder.build()) {
                mediationInitializationSuccess()
            }

            // Save the SDK Instance for other usages.
            appLovinSdkInstance = appLovinSdk
        } else {
            mediationInitializationFailure(
                FailureReason.MediationInvalidInitParameters,
                APPLOVIN_SDK_KEY_ERROR
            )
        }
    }

    override fun isMediationInitialized(): Boolean {
        // Return AppLovin SDK isInitialized state for the current SDK Instance if any.
        return (appLovinSdkInstance?.isInitialized ?: false)
    }

    override fun setMediationDataProtectionPolicy(dataProtection: DataProtectionPolicy) {
        val context = weakContext?.get() ?: return

        // Set AppLovin Privacy Settings, depending on the Data Protection implementation.
        when (dataProtection) {
            is DataProtectionPolicyGDPR -> {
                AppLovinPrivacySettings.setHasUserConsent(dataProtection.optIn, context)
            }
            is DataProtectionPolicyCCPA -> {
                AppLovinPrivacySettings.setDoNotSell(dataProtection.optOut, context)
            }
        }
    }

    override fun setMediationLoggingDebug(debugLogs: Boolean) {
        // Set AppLovin Debug Logs setting to the received one if a SDK Instance exists.
        appLovinSdkInstance?.settings?.setVerboseLogging(debugLogs)
    }

    override fun setMediationTestNetwork(network: String?) {
        // Set specific test mode network to the received one if a SDK Instance exists.
        appLovinSdkInstance?.settings?.setExtraParameter(TEST_MODE_EXTRA_PARAMETER_KEY, network)
    }

    override fun setMediationTestMode(adId: List<String>?) {
        // No need to implement in AppLovin implementation since the test mode is applied already on the SDK initialize
    }

    override fun setMediationUserId(userId: String) {
        appLovinSdkInstance?.settings?.setUserIdentifier(userId)
    }

    override fun showMediationDebugger() {
        // Show AppLovin Ads Mediation Debugger if there is a SDK Instance.
        appLovinSdkInstance?.showMediationDebugger()
    }

    /** Validate the received Mediation Init Parameters to confirm if they contain all required info. */
    override fun validateMediationInitParameters(initParameters: MediationInitParameters): Boolean {
        return true // There are no required init parameters.
    }

    override fun setMediationSegment(segmentName: String, segments: Map<String, String>) {
        // No-op
    }

    private const val TEST_MODE_EXTRA_PARAMETER_KEY = "test_mode_network"

    private const val APPLOVIN_SDK_KEY_ERROR = "Invalid AppLovin SDK Key."
}
