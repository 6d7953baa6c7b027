// Stand-in for the Consent SDK's ConsentStatus.
package com.google.ads.consent;

public enum ConsentStatus {
  PERSONALIZED,
  NON_PERSONALIZED,
  UNKNOWN
}
