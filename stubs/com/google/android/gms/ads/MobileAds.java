// Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK (play-services-ads).
// Every answer is posted to the main looper; setNoFill(true) turns loads into no-fill errors.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Consumer;

public class MobileAds {
  public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

  private static volatile boolean noFill = false;
  private static int loadCount = 0;

  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    InitializationStatus status = new InitializationStatus() {};
    post(() -> listener.onInitializationComplete(status));
  }

  /** Makes the following loads fail with a no-fill error (true) or be filled again (false). */
  public static void setNoFill(boolean enabled) {
    noFill = enabled;
  }

  /** Ad loads requested so far (interstitial, rewarded, rewarded interstitial and native). */
  public static synchronized int getLoadCount() {
    return loadCount;
  }

  /** Answers one load request on the main looper, with an ad or with a no-fill error. */
  public static void answerLoad(Runnable onFilled, Consumer<LoadAdError> onFailed) {
    synchronized (MobileAds.class) {
      loadCount++;
    }
    if (noFill) {
      LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", ERROR_DOMAIN);
      post(() -> onFailed.accept(error));
    } else {
      post(onFilled);
    }
  }

  /** Plays a full-screen ad: shown, impression, the reward if any, dismissed. */
  public static void presentFullScreen(
      FullScreenContentCallback callback, boolean alreadyShown, Runnable reward) {
    FullScreenContentCallback target =
        callback != null ? callback : new FullScreenContentCallback() {};
    if (alreadyShown) {
      AdError error =
          new AdError(
              FullScreenContentCallback.ERROR_CODE_AD_REUSED,
              "The ad has already been shown.",
              ERROR_DOMAIN);
      post(() -> target.onAdFailedToShowFullScreenContent(error));
      return;
    }
    post(target::onAdShowedFullScreenContent);
    post(target::onAdImpression);
    if (reward != null) {
      post(reward);
    }
    post(target::onAdDismissedFullScreenContent);
  }

  private static void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
