// Stand-in for Google's User Messaging Platform (consent service, not served from Maven Central):
// a consent form. Nothing is drawn here: showing it ends with consent obtained. It writes no IAB TCF
// values (on a device the form's page does that).
package com.google.android.ump;

import android.app.Activity;

public final class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        consentInformation.consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
        ConsentInformation.post(() -> listener.onConsentFormDismissed(null));
    }
}
