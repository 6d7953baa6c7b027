// Stand-in for the Consent SDK's ConsentFormListener: told how the consent form went (it never
// loads: onConsentFormError).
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
