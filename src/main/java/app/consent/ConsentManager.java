/*
 * Runs the User Messaging Platform consent flow and calls back when ads may be requested.
 * requestConsent refreshes consent information, shows the form if one is required, and also checks
 * the stored state at once. The callback can therefore fire twice: immediately when consent is
 * already sufficient, and again after the form step.
 */
package app.consent;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {
    /**
     * Stored by requestConsent and read later by onConsentFormResult, so requestConsent must run
     * first.
     */
    private ConsentInformation consentInfo;

    /**
     * The form error is ignored; the callback runs only when consent now allows ads.
     */
    private void onConsentFormResult(ConsentDoneCallback callback, FormError formError) {
        if (consentInfo.canRequestAds() && callback != null) callback.onConsentDone();
    }
    private void showConsentFormIfRequired(Activity activity, ConsentDoneCallback callback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> onConsentFormResult(callback, formError));
    }
    private static void logFormError(FormError formError) {
        System.out.println("AZA " + formError.getMessage()) ;
    }

    public void requestConsent(Activity activity, ConsentDoneCallback callback) {
        final ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        consentInfo.requestConsentInfoUpdate(activity, params, () -> showConsentFormIfRequired(activity, callback), ConsentManager::logFormError);
        // canRequestAds reflects consent already stored on the device, so a returning user gets
        // the callback here before the update completes.
        if (consentInfo != null && consentInfo.canRequestAds()) {
            if (callback != null) callback.onConsentDone();
        }
    }
}
