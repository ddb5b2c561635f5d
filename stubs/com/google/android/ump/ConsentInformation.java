// Stand-in for Google's User Messaging Platform (consent service, not served from Maven Central):
// the app's consent information. An update decides from the debug geography and the under-age tag (no server):
// EEA needs consent and privacy options and has a form; not EEA or no geography needs neither,
// nor does a user tagged under the age of consent, who is asked for no consent.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED, UNKNOWN }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    // UMP answers on the main thread
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    final Context application;
    int consentStatus = ConsentStatus.UNKNOWN;
    PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;
    boolean consentFormAvailable;

    ConsentInformation(Context application) {
        this.application = application;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        boolean eea = !parameters.tagForUnderAgeOfConsent && parameters.consentDebugSettings != null
                && parameters.consentDebugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        if (!eea) {
            consentStatus = ConsentStatus.NOT_REQUIRED;
        } else if (consentStatus != ConsentStatus.OBTAINED) {
            consentStatus = ConsentStatus.REQUIRED;
        }
        privacyOptionsRequirementStatus = eea ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        consentFormAvailable = eea;
        // The failure listener is never called: every update succeeds here, while on a device an
        // update can fail, for example offline.
        post(successListener::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequirementStatus;
    }
}
