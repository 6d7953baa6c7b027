// Stand-in for AdMob's MobileAds: the ad service is not part of this build, so no ad is ever
// served; the request configuration is kept as set.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.Collections;

public class MobileAds {
  private static RequestConfiguration configuration = new RequestConfiguration(Collections.<String>emptyList());

  private MobileAds() {
  }

  /** Nothing to start: no ad is served. */
  public static void initialize(Context context) {
  }

  public static RequestConfiguration getRequestConfiguration() {
    return configuration;
  }

  public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    configuration = requestConfiguration;
  }
}
