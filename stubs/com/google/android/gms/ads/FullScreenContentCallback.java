// Stand-in for AdMob's FullScreenContentCallback: told when a full-screen ad shows and closes.
// No ad is ever loaded, so nothing calls it.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
  public void onAdDismissedFullScreenContent() {
  }

  public void onAdFailedToShowFullScreenContent(AdError adError) {
  }

  public void onAdShowedFullScreenContent() {
  }
}
