/*
 * Runs the game's consent flows on Google's User Messaging Platform. Each flow that needs fresh
 * data first sends a consent info update built from the stored under-age flag and debug settings,
 * and only then loads or shows a form. Errors from either step become a ConsentError. The setters
 * only store values in the object's fields, and those values take effect on the next update. The
 * consent answers are computed on every call, so they follow whatever the latest form has stored.
 */
package com.velsavio.baconandroidsdk

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

// Consent through Google's User Messaging Platform; the consent values are read from the IAB TCF keys
// the consent form writes into the app's default SharedPreferences
object BaconSDK {
    /**
     * Sent as the under-age tag on every consent info update; it stays false until setup is
     * called.
     */
    private var underAgeOfConsent = false
    private var testDeviceGeography = ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
    private var testDeviceAdvertisingIdentifiers: List<String> = emptyList()

    fun setup(underAgeOfConsent: Boolean) {
        this.underAgeOfConsent = underAgeOfConsent
    }

    fun loadConsent(activity: Activity, onLoadSuccess: () -> Unit, onLoadFailure: (ConsentError) -> Unit) {
        updateConsentInformation(activity, onLoadFailure) {
            UserMessagingPlatform.loadConsentForm(activity,
                { onLoadSuccess() },
                { onLoadFailure(it.toConsentError()) })
        }
    }

    fun requestConsentIfRequired(activity: Activity, onSuccess: (ConsentResult) -> Unit, onFailure: (ConsentError) -> Unit) {
        updateConsentInformation(activity, onFailure) {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, onFormDismissed(activity, onSuccess, onFailure))
        }
    }

    fun manageConsent(activity: Activity, onSuccess: (ConsentResult) -> Unit, onFailure: (ConsentError) -> Unit) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onFormDismissed(activity, onSuccess, onFailure))
    }

    /**
     * True when GDPR does not apply or purpose 1 is consented; with IABTCF_gdprApplies 1 and
     * purposes "0111" the result is false.
     */
    fun getConsentValue(activity: Activity): Boolean {
        val preferences = tcfPreferences(activity)
        return !gdprApplies(preferences) || purposesConsented(preferences, 1)
    }

    fun setTestDeviceGeography(activity: Activity, geography: Int) {
        testDeviceGeography = geography
    }

    fun setTestDeviceAdvertisingIdentifiers(activity: Activity, identifiers: List<String>) {
        testDeviceAdvertisingIdentifiers = identifiers
    }

    /**
     * Maps the platform's status by constant name; a name missing from
     * PrivacyOptionsRequirementStatus makes valueOf throw IllegalArgumentException.
     */
    fun getPrivacyOptionsRequirementStatus(activity: Activity): PrivacyOptionsRequirementStatus {
        val status = UserMessagingPlatform.getConsentInformation(activity).privacyOptionsRequirementStatus
        return PrivacyOptionsRequirementStatus.valueOf(status.name)
    }

    fun getConsentStatus(activity: Activity): ConsentStatus {
        // The platform's int status is used as an index into entries, so this depends on the enum
        // keeping UMP's order; an index outside the entries throws.
        return ConsentStatus.entries[UserMessagingPlatform.getConsentInformation(activity).consentStatus]
    }

    fun getConsentMode(activity: Activity): ConsentMode {
        val preferences = tcfPreferences(activity)
        if (!gdprApplies(preferences)) {
            return ConsentMode(analyticsStorage = true, adStorage = true, adUserData = true, adPersonalization = true)
        }
        // With purposes "1000000000" this gives true, true, false, false, because purpose 1 is set
        // but purposes 7, 3 and 4 are not.
        return ConsentMode(
            analyticsStorage = purposesConsented(preferences, 1),
            adStorage = purposesConsented(preferences, 1),
            adUserData = purposesConsented(preferences, 1, 7),
            adPersonalization = purposesConsented(preferences, 3, 4)
        )
    }

    fun getEncodedTCString(activity: Activity): String? {
        return tcfPreferences(activity).getString("IABTCF_TCString", null)
    }

    private fun updateConsentInformation(activity: Activity, onFailure: (ConsentError) -> Unit, onUpdated: () -> Unit) {
        // The debug settings are rebuilt on every update so that the latest geography and test
        // device ids are sent.
        val debugSettings = ConsentDebugSettings.Builder(activity).setDebugGeography(testDeviceGeography)
        testDeviceAdvertisingIdentifiers.forEach { debugSettings.addTestDeviceHashedId(it) }
        val parameters = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(underAgeOfConsent)
            .setConsentDebugSettings(debugSettings.build())
            .build()
        // onUpdated runs only after a successful update, which is why the callers load or show
        // their form from inside it.
        UserMessagingPlatform.getConsentInformation(activity).requestConsentInfoUpdate(activity, parameters,
            { onUpdated() },
            { onFailure(it.toConsentError()) })
    }

    /**
     * Consent is read when the form is dismissed, after the form has stored its TCF values; a form
     * error goes to onFailure instead.
     */
    private fun onFormDismissed(activity: Activity, onSuccess: (ConsentResult) -> Unit, onFailure: (ConsentError) -> Unit) =
        ConsentForm.OnConsentFormDismissedListener { formError ->
            if (formError != null) onFailure(formError.toConsentError())
            else onSuccess(ConsentResult(getConsentValue(activity)))
        }

    private fun FormError.toConsentError() = ConsentError(errorCode, message)

    /**
     * This is the file that PreferenceManager uses for the default preferences.
     */
    private fun tcfPreferences(context: Context) =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * A missing key reads as 0, so GDPR counts as not applying until a form has stored the key.
     */
    private fun gdprApplies(preferences: SharedPreferences) =
        preferences.getInt("IABTCF_gdprApplies", 0) == 1

    // IABTCF_PurposeConsents holds one '0' or '1' per purpose, purpose 1 first
    private fun purposesConsented(preferences: SharedPreferences, vararg purposes: Int): Boolean {
        // A missing or null string becomes empty, and then every purpose counts as not consented.
        val consents = preferences.getString("IABTCF_PurposeConsents", "") ?: ""
        // Purpose n is character n-1, and getOrNull counts a purpose beyond the string as refused;
        // for example, purposes 1 and 7 on "1000000000" read '1' and then '0', giving false.
        return purposes.all { consents.getOrNull(it - 1) == '1' }
    }
}
