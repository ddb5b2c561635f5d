// Stand-in for Google's User Messaging Platform (consent service, not served from Maven Central):
// the entry point. Each running app has one ConsentInformation; forms answer on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {}

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context application = context.getApplicationContext();
        // A new app (a new Application) starts with no consent information
        if (consentInformation == null || consentInformation.application != application) {
            // Consent is kept only in this static field, so a new Application starts over at
            // UNKNOWN. Google's UMP keeps the user's consent on the device across launches.
            consentInformation = new ConsentInformation(application);
        }
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        ConsentInformation information = getConsentInformation(context);
        if (information.consentFormAvailable) {
            ConsentForm consentForm = new ConsentForm(information);
            ConsentInformation.post(() -> successListener.onConsentFormLoadSuccess(consentForm));
        } else {
            FormError formError = new FormError(FormError.INVALID_OPERATION, "No available form can be built.");
            ConsentInformation.post(() -> failureListener.onConsentFormLoadFailure(formError));
        }
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            ConsentInformation.post(() -> listener.onConsentFormDismissed(null));
            return;
        }
        loadConsentForm(activity, consentForm -> consentForm.show(activity, listener), listener::onConsentFormDismissed);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            FormError formError = new FormError(FormError.INVALID_OPERATION, "Privacy options form is not required.");
            ConsentInformation.post(() -> listener.onConsentFormDismissed(formError));
            return;
        }
        // Here the privacy options form ends at once with consent OBTAINED and no error. Google's
        // UMP form lets the user change or withdraw consent.
        new ConsentForm(information).show(activity, listener);
    }
}
