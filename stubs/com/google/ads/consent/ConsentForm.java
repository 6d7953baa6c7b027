// Stand-in for the Consent SDK's ConsentForm: consent is never asked for, so load() and show()
// answer onConsentFormError on the main thread.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
  private final ConsentFormListener listener;

  private ConsentForm(ConsentFormListener listener) {
    this.listener = listener;
  }

  public void load() {
    fail();
  }

  public void show() {
    fail();
  }

  private void fail() {
    if (listener != null) {
      new Handler(Looper.getMainLooper()).post(
          () -> listener.onConsentFormError("No consent form: consent is not asked for in this build."));
    }
  }

  public static class Builder {
    private ConsentFormListener listener;

    public Builder(Context context, URL privacyPolicyUrl) {
    }

    public Builder withListener(ConsentFormListener listener) {
      this.listener = listener;
      return this;
    }

    /**
     * This stub drops the ad options, whereas the library's form offers them to the user.
     */
    public Builder withPersonalizedAdsOption() {
      return this;
    }

    public Builder withNonPersonalizedAdsOption() {
      return this;
    }

    public Builder withAdFreeOption() {
      return this;
    }

    public ConsentForm build() {
      return new ConsentForm(listener);
    }
  }
}
