/*
 * Runs the consent flows through BaconWrapper on a Robolectric activity. Each UnityConsentCallback
 * call is recorded as a string, so the order and arguments of the answers can be compared. The
 * test writes the TCF values itself between steps. It idles the main looper after each call so the
 * queued callbacks run before the checks.
 */
package com.velsavio.bacon.unity

import android.app.Activity
import android.os.Looper
import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaconWrapperTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val calls = mutableListOf<String>()
    private val callback = object : UnityConsentCallback {
        override fun onConsentDialogLoaded() { calls += "loaded" }
        override fun onConsentDialogFailed(errorCode: Int, message: String) { calls += "loadFailed $errorCode $message" }
        override fun onRequestConsentFinished(consentGiven: Boolean) { calls += "requested $consentGiven" }
        override fun onRequestConsentFailed(errorCode: Int, message: String) { calls += "requestFailed $errorCode" }
        override fun onManageConsentFinished(consentGiven: Boolean) { calls += "managed $consentGiven" }
        override fun onManageConsentFailed(errorCode: Int, message: String) { calls += "manageFailed $errorCode $message" }
    }

    /**
     * Runs the tasks queued on the main looper, where the consent callbacks are delivered.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // What a consent form's page writes on a device
    @Suppress("DEPRECATION")
    private fun writeTcf(purposes: String, gdprApplies: Int) = PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putString("IABTCF_PurposeConsents", purposes).putInt("IABTCF_gdprApplies", gdprApplies)
        .putString("IABTCF_TCString", "TC$purposes").commit()

    private fun statuses() = listOf(BaconWrapper.getConsentStatus(activity), BaconWrapper.getPrivacyOptionsRequirementStatus(activity))

    // The consent flow answers the game's callback, in the EEA and outside it
    @Test
    fun consentFlowAnswersTheGame() {
        BaconWrapper.setup(false)
        BaconWrapper.setTestDeviceAdvertisingIdentifiers(activity, arrayOf("TEST-DEVICE"))
        BaconWrapper.setTestDeviceGeography(activity, 1)
        BaconWrapper.loadConsent(activity, callback)
        idle()
        // These values are stored in the default preferences, which BaconSDK reads. All purposes
        // are refused with GDPR applying, so the next request answers consent false; all ones
        // before manageConsent give true.
        writeTcf("0000000000", 1)
        BaconWrapper.requestConsentIfRequired(activity, callback)
        idle()
        writeTcf("1111111111", 1)
        BaconWrapper.manageConsent(activity, callback)
        idle()
        assertEquals(listOf("loaded", "requested false", "managed true"), calls)

        calls.clear()
        BaconWrapper.setTestDeviceGeography(activity, 2)
        BaconWrapper.requestConsentIfRequired(activity, callback)
        idle()
        BaconWrapper.manageConsent(activity, callback)
        idle()
        BaconWrapper.loadConsent(activity, callback)
        idle()
        assertEquals(listOf("requested true", "manageFailed 3 Privacy options form is not required.", "loadFailed 3 No available form can be built."), calls)
        // Outside the EEA, both statuses read 1, which is NOT_REQUIRED in the ConsentTypes order.
        assertEquals(listOf(1, 1), statuses())

        // a user under the age of consent is asked for none, even in the EEA
        calls.clear()
        BaconWrapper.setup(true)
        BaconWrapper.setTestDeviceGeography(activity, 1)
        BaconWrapper.loadConsent(activity, callback)
        idle()
        // Restores the flag, since BaconSDK keeps it in an object field.
        BaconWrapper.setup(false)
        assertEquals(listOf("loadFailed 3 No available form can be built."), calls)
        assertEquals(listOf(1, 1), statuses())
    }

    // Statuses through the flow, consent mode and TC string from the TCF values
    @Test
    fun consentStateFollowsTheFlowAndTcfValues() {
        // Before any update, both statuses are 0, which is UNKNOWN.
        assertEquals(listOf(0, 0), statuses())
        assertEquals(null, BaconWrapper.getEncodedTCString(activity))
        BaconWrapper.setTestDeviceGeography(activity, 1)
        BaconWrapper.loadConsent(activity, callback)
        idle()
        // In the EEA after loading, both statuses are REQUIRED (2); after the request, consent is
        // OBTAINED (3) while privacy options stay REQUIRED.
        assertEquals(listOf(2, 2), statuses())
        BaconWrapper.requestConsentIfRequired(activity, callback)
        idle()
        assertEquals(listOf(3, 2), statuses())

        val all = mapOf("analyticsStorage" to 1, "adStorage" to 1, "adUserData" to 1, "adPersonalization" to 1)
        writeTcf("1111111111", 1)
        assertEquals(all, BaconWrapper.getConsentMode(activity))
        assertEquals("TC1111111111", BaconWrapper.getEncodedTCString(activity))
        writeTcf("1000000000", 1)
        // With only purpose 1 set, both storage values stay granted. adUserData also needs purpose
        // 7, and adPersonalization needs purposes 3 and 4, so both drop to 0.
        assertEquals(all + mapOf("adUserData" to 0, "adPersonalization" to 0), BaconWrapper.getConsentMode(activity))
        writeTcf("0000000000", 1)
        assertEquals(false, BaconWrapper.getConsentValue(activity))
        // A gdprApplies value of 0 grants everything, whatever the purpose string holds.
        writeTcf("1000000000", 0)
        assertEquals(all, BaconWrapper.getConsentMode(activity))
        assertEquals(true, BaconWrapper.getConsentValue(activity))
    }
}
