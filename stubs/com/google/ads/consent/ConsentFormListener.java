/*
 * Stand-in for the consent SDK, which is not served here: the status stays as set (UNKNOWN at
 * first), the location cannot be told, and the consent form never loads.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
