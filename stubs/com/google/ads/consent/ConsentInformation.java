// Stand-in for the Consent SDK's ConsentInformation: consent is never asked for. The request
// location counts as outside the EEA, and the status stays UNKNOWN; an update answers it on the
// main thread.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
  private static final ConsentInformation INSTANCE = new ConsentInformation();

  private ConsentInformation() {
  }

  public static ConsentInformation getInstance(Context context) {
    return INSTANCE;
  }

  public ConsentStatus getConsentStatus() {
    return ConsentStatus.UNKNOWN;
  }

  public boolean isRequestLocationInEeaOrUnknown() {
    return false;
  }

  public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
    new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(getConsentStatus()));
  }
}
