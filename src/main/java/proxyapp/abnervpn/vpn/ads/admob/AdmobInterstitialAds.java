/*
 * Loads one AdMob interstitial ad for a configuration token fetched by key and reports the outcome
 * once through InterstitialAdListener. The constructor arms a timeout on a Handler and then starts
 * the load. The first of three events decides what the listener hears: a loaded ad, exhausted
 * retries, or the timeout. Every path other than the timeout cancels the pending timer first, and
 * the isInterstitialAdTimerFinished flag makes results that arrive after the timeout be ignored.
 * Showing the ad is left to the caller; lifecycle events go to ApiJobHandler and show completion
 * goes to the listener.
 */
package proxyapp.abnervpn.vpn.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONObject;

import proxyapp.abnervpn.vpn.ads.AdsServicesWrapper;
import proxyapp.abnervpn.vpn.api.ApiJobHandler;

public class AdmobInterstitialAds {
  private final Context context;
  private final Activity activity;

  private final JSONObject interstitialAdsToken;
  /**
   * The no-argument Handler binds to the Looper of the constructing thread, so this object must be
   * built on a thread that has one. The handler only ever carries the timeout runnable, so
   * clearing all of its callbacks cancels the timeout.
   */
  private final Handler interstitialAdsTimeoutHandler;
  /**
   * Set only by the timeout runnable. Once it is true, load results are dropped, so the listener
   * is not told both "no ad" and "ad loaded".
   */
  private boolean isInterstitialAdTimerFinished = false;

  public AdmobInterstitialAds(
      Context context,
      Activity activity,
      String ad_token_key,
      boolean checkCountry,
      InterstitialAdListener callback) {
    // load ads token value
    this.interstitialAdsToken = AdsServicesWrapper.getToken(ad_token_key, checkCountry);

    // init timeout handler
    this.interstitialAdsTimeoutHandler = new Handler();

    this.context = context;
    this.activity = activity;

    // check interstitialAdsToken is null or not
    if (interstitialAdsToken == null) {
      // With no token, no timer is armed and no load starts, so "unavailable" is reported before
      // the constructor returns.
      callback.onInterstitialAdLoaded(false, null);
      return;
    }

    // set interstitial ad timeout
    try {
      // The delay is "ad_timeout" in milliseconds. For example, 5000 gives all load attempts,
      // retries included, five seconds in total before the listener hears that no ad is available.
      interstitialAdsTimeoutHandler.postDelayed(
          () -> {
            isInterstitialAdTimerFinished = true;
            callback.onInterstitialAdLoaded(false, null);
          },
          interstitialAdsToken.getInt("ad_timeout"));
      // load interstitial ad
      load_interstitial_ad(callback);
    } catch (Exception e) {
      // Reached if "ad_timeout" is missing or not an int, or if the first load call throws, for
      // instance on a missing "ad_token_value". Clearing the handler keeps the failure from being
      // reported a second time by the timer.
      interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
      callback.onInterstitialAdLoaded(false, null);
    }
  }

  /**
   * Makes one load attempt. It is called from the constructor and again from onAdFailedToLoad for
   * each retry, so the token and enabled checks run before every attempt.
   */
  private void load_interstitial_ad(AdmobInterstitialAds.InterstitialAdListener callback) throws Exception {
    if (interstitialAdsToken == null) {
      interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
      callback.onInterstitialAdLoaded(false, null);
      return;
    }

    // admob is disabled, report no interstitial ad
    if (!AdmobWrapper.IS_ADMOB_ENABLED) {
      // Cancelling the timer before reporting stops the timeout runnable from delivering a second
      // "unavailable" later.
      interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
      callback.onInterstitialAdLoaded(false, null);
      return;
    }

    AdRequest adRequest = new AdRequest.Builder().build();
    InterstitialAd.load(
        context,
        interstitialAdsToken.getString("ad_token_value"),
        adRequest,
        new InterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(InterstitialAd interstitialAd) {
            // The timer is cleared even when a late ad is then ignored, so nothing stays pending.
            interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);

            // ignore the ad if the timeout already fired
            if (!isInterstitialAdTimerFinished) {

              // track ad lifecycle events
              interstitialAd.setFullScreenContentCallback(
                  new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                      super.onAdClicked();
                      // track clicked on ads
                      try {
                        ApiJobHandler.setEvent(
                            activity,
                            interstitialAdsToken.getString("ad_token_key") + "_CLICKED",
                            "user clicked on interstitial ads");
                      } catch (Exception ignored) {
                      }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                      super.onAdDismissedFullScreenContent();
                      // track ads dismiss on ads
                      try {
                        ApiJobHandler.setEvent(
                            activity,
                            interstitialAdsToken.getString("ad_token_key") + "_DISMISSED",
                            "user dismissed interstitial ads");
                      } catch (Exception ignored) {
                      }
                      // Dismissal and failure to show both end with onInterstitialAdShowDone, so
                      // the caller can resume in either case.
                      callback.onInterstitialAdShowDone();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                      super.onAdFailedToShowFullScreenContent(
                          adError);
                      callback.onInterstitialAdShowDone();
                    }

                    @Override
                    public void onAdImpression() {
                      super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                      super.onAdShowedFullScreenContent();
                      // track user show on ads
                      try {
                        ApiJobHandler.setEvent(
                            activity,
                            interstitialAdsToken.getString("ad_token_key") + "_SHOW",
                            "user saw interstitial ads");
                      } catch (Exception ignored) {
                      }
                    }
                  });
              // The ad is handed over unshown. The lifecycle callbacks above fire only once the
              // caller displays it.
              callback.onInterstitialAdLoaded(true, interstitialAd);
            }
          }

          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            if (!isInterstitialAdTimerFinished) {
              // failed to load interstitial ads
              // trying to load again while retries remain
              try {
                // Each failure uses up one unit of "ad_try_to_show", which is stored in the token
                // object itself. Starting from 2, the first attempt plus two reloads are made, and
                // the third failure logs _FAILED and reports "unavailable".
                if (interstitialAdsToken.getInt("ad_try_to_show") > 0) {
                  // decrement ads value
                  interstitialAdsToken.put(
                      "ad_try_to_show",
                      interstitialAdsToken.getInt("ad_try_to_show") - 1);
                  // load ads again
                  load_interstitial_ad(callback);
                } else {
                  try {
                    // track ads failed to load
                    ApiJobHandler.setEvent(
                        activity,
                        interstitialAdsToken.getString("ad_token_key") + "_FAILED",
                        "failed to load interstitial ads.");
                  } catch (Exception ignored) {
                  }
                  interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                  // report no ad available
                  callback.onInterstitialAdLoaded(false, null);
                }
              } catch (Exception ignored) {
                // Covers a token without an integer "ad_try_to_show" and a reload that throws. The
                // timer is cleared so that only this report reaches the listener.
                interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                callback.onInterstitialAdLoaded(false, null);
              }
            }
          }
        });
  }

  /**
   * onInterstitialAdLoaded carries an ad only when available is true, and null otherwise.
   */
  public interface InterstitialAdListener {
    void onInterstitialAdLoaded(boolean available, InterstitialAd interstitialAd);

    void onInterstitialAdShowDone();
  }
}
