// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd of the Google Mobile Ads SDK
// (play-services-ads).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
  private FullScreenContentCallback fullScreenContentCallback;
  private boolean shown = false;

  public static void load(
      Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
    MobileAds.answerLoad(
        () -> loadCallback.onAdLoaded(new RewardedAd()), loadCallback::onAdFailedToLoad);
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.fullScreenContentCallback = callback;
  }

  /**
   * Ignores the activity, yet grants RewardItem.DEFAULT_REWARD on the first show without any
   * viewing; the real SDK rewards only a watched ad.
   */
  public void show(Activity activity, OnUserEarnedRewardListener listener) {
    MobileAds.presentFullScreen(
        fullScreenContentCallback,
        shown,
        () -> listener.onUserEarnedReward(RewardItem.DEFAULT_REWARD));
    shown = true;
  }
}
