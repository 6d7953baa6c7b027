// Stand-in for AdMob's AdMobAdapter: only its class is used, as the key of an ad request's extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
  private AdMobAdapter() {
  }
}
