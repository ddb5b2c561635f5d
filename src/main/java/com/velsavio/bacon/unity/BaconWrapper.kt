/*
 * Forwards consent calls from a Java-callable static facade to BaconSDK and reshapes each result
 * into primitive-friendly types. Asynchronous SDK calls take Kotlin lambdas, which are turned into
 * method calls on a UnityConsentCallback. Enum results become integers, the consent-mode object
 * becomes a string-to-int map, and string arrays become lists. The wrapper keeps no state of its
 * own.
 */
package com.velsavio.bacon.unity

import android.app.Activity
import com.velsavio.baconandroidsdk.BaconSDK

object BaconWrapper {
    @JvmStatic
    fun setup(underAgeOfConsent: Boolean) {
        BaconSDK.setup(underAgeOfConsent)
    }
    @JvmStatic
    fun loadConsent(activity: Activity, loadCallback: UnityConsentCallback) {
        // The load-success result is ignored, and only the error's code and message reach the
        // callback.
        BaconSDK.loadConsent(activity,
            onLoadSuccess = {
                loadCallback.onConsentDialogLoaded()
            },
            onLoadFailure = {
                loadCallback.onConsentDialogFailed(it.code, it.message)
            }
        )
    }

    @JvmStatic
    fun requestConsentIfRequired(activity: Activity, resultCallback: UnityConsentCallback) {
        // On success, only the consentGiven flag from the SDK result is forwarded.
        BaconSDK.requestConsentIfRequired(activity,
            onSuccess = {
                resultCallback.onRequestConsentFinished(it.consentGiven)
            },
            onFailure = {
                resultCallback.onRequestConsentFailed(it.code, it.message)
            })
    }

    @JvmStatic
    fun manageConsent(activity: Activity, resultCallback: UnityConsentCallback) {
        BaconSDK.manageConsent(activity,
            onSuccess = {
                resultCallback.onManageConsentFinished(it.consentGiven)
            },
            onFailure = {
                resultCallback.onManageConsentFailed(it.code, it.message)
            })
    }

    @JvmStatic
    fun getConsentValue(activity: Activity): Boolean {
        return BaconSDK.getConsentValue(activity)
    }

    @JvmStatic
    fun setTestDeviceGeography(activity: Activity, geography: Int) {
        BaconSDK.setTestDeviceGeography(activity, geography)
    }

    @JvmStatic
    fun setTestDeviceAdvertisingIdentifiers(activity: Activity, identifiers: Array<String>) {
        BaconSDK.setTestDeviceAdvertisingIdentifiers(activity, identifiers.toList())
    }

    // Privacy Options Requirement Status
    @JvmStatic
    fun getPrivacyOptionsRequirementStatus(activity: Activity): Int {
        // The ordinal depends on the enum's declaration order, so reordering its constants changes
        // the integers callers receive.
        return BaconSDK.getPrivacyOptionsRequirementStatus(activity).ordinal
    }

    @JvmStatic
    fun getConsentStatus(activity: Activity) : Int {
        return BaconSDK.getConsentStatus(activity).ordinal
    }

    @JvmStatic
    fun getConsentMode(activity: Activity): Map<String, Int> {
        val consentMode = BaconSDK.getConsentMode(activity)
        // Each flag maps to 1 for true and 0 for false, so adStorage true gives "adStorage" to 1.
        return mapOf(
            "analyticsStorage" to (if (consentMode.analyticsStorage) 1 else 0),
            "adStorage" to (if (consentMode.adStorage) 1 else 0),
            "adUserData" to (if (consentMode.adUserData) 1 else 0),
            "adPersonalization" to (if (consentMode.adPersonalization) 1 else 0)
        )
    }

    @JvmStatic
    fun getEncodedTCString(activity: Activity): String? {
        // A null result is returned unchanged.
        return BaconSDK.getEncodedTCString(activity)
    }

}
