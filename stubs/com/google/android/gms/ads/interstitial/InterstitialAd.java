// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd of the Google Mobile Ads SDK
// (play-services-ads).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
  private FullScreenContentCallback fullScreenContentCallback;
  private boolean shown = false;

  public static void load(
      Context context,
      String adUnitId,
      AdRequest adRequest,
      InterstitialAdLoadCallback loadCallback) {
    MobileAds.answerLoad(
        () -> loadCallback.onAdLoaded(new InterstitialAd()), loadCallback::onAdFailedToLoad);
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.fullScreenContentCallback = callback;
  }

  /**
   * Ignores the activity and displays nothing; it only posts the content callbacks through
   * MobileAds.
   */
  public void show(Activity activity) {
    MobileAds.presentFullScreen(fullScreenContentCallback, shown, null);
    shown = true;
  }
}
