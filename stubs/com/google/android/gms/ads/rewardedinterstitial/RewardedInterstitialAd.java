// Stand-in for com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd of the Google
// Mobile Ads SDK (play-services-ads).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd {
  private FullScreenContentCallback fullScreenContentCallback;
  private boolean shown = false;

  public static void load(
      Context context,
      String adUnitId,
      AdRequest adRequest,
      RewardedInterstitialAdLoadCallback loadCallback) {
    MobileAds.answerLoad(
        () -> loadCallback.onAdLoaded(new RewardedInterstitialAd()),
        loadCallback::onAdFailedToLoad);
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.fullScreenContentCallback = callback;
  }

  /**
   * Ignores the activity and shows nothing, but grants RewardItem.DEFAULT_REWARD on the first
   * show; the real SDK rewards only an ad the user watched.
   */
  public void show(Activity activity, OnUserEarnedRewardListener listener) {
    MobileAds.presentFullScreen(
        fullScreenContentCallback,
        shown,
        () -> listener.onUserEarnedReward(RewardItem.DEFAULT_REWARD));
    shown = true;
  }
}
