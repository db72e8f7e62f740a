/*
 * Loads an AdMob rewarded interstitial ad for a token fetched by key and hands it to
 * RewardedInterstitialAdListener without showing it. It follows the same pattern as the other
 * loaders: the constructor posts a timeout taken from "ad_timeout", failed loads retry while
 * "ad_try_to_show" is positive, and isRewardedInterstitialAdTimerFinished makes late results be
 * ignored. Unlike the others, a missing token is reported after a one-second delay rather than
 * synchronously. The lifecycle callbacks only write to the log, and show completion always reports
 * false because no reward is tracked here. The Activity serves both as the load context and for
 * event reporting.
 */
package proxyapp.abnervpn.vpn.ads.admob;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import org.json.JSONObject;

import proxyapp.abnervpn.vpn.ads.AdsServicesWrapper;
import proxyapp.abnervpn.vpn.api.ApiJobHandler;

public class AdmobRewardedInterstitialAds {
  private final JSONObject rewardedInterstitialAdsToken;
  private final Handler rewardedInterstitialAdsTimeoutHandler;
  private final Activity activity;
  /**
   * Set only by the timeout runnable. Once it is true, both the success and failure load callbacks
   * do nothing.
   */
  private boolean isRewardedInterstitialAdTimerFinished = false;

  public AdmobRewardedInterstitialAds(
      Activity activity,
      String ad_token_key,
      boolean checkCountry,
      RewardedInterstitialAdListener callback) {

    // load rewarded interstitial ads token value
    this.rewardedInterstitialAdsToken = AdsServicesWrapper.getToken(ad_token_key, checkCountry);
    // rewardedInterstitial ads timeout handler
    this.rewardedInterstitialAdsTimeoutHandler = new Handler();
    this.activity = activity;

    // check rewardedInterstitialAdToken is null or not
    if (rewardedInterstitialAdsToken == null) {
      // report no ad after 1 second
      rewardedInterstitialAdsTimeoutHandler.postDelayed(
          () -> callback.onRewardedInterstitialAdLoaded(false, null), 1000);
      // Returning here leaves only the delayed report pending, so the listener hears "unavailable"
      // one second after construction rather than during it.
      return;
    }

    // set rewarded interstitial ad timeout
    try {
      // The delay is "ad_timeout" in milliseconds and covers every retry together. For example,
      // 6000 means any ad loading after six seconds is discarded.
      rewardedInterstitialAdsTimeoutHandler.postDelayed(
          () -> {
            isRewardedInterstitialAdTimerFinished = true;
            callback.onRewardedInterstitialAdLoaded(false, null);
          },
          rewardedInterstitialAdsToken.getInt("ad_timeout"));
      // load reward interstitial ad
      load_rewarded_interstitial_ad(callback);
    } catch (Exception e) {
      // Reached when "ad_timeout" is missing or not an int, or when the first load throws.
      // Clearing the handler prevents a second, timed-out report.
      rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
      callback.onRewardedInterstitialAdLoaded(false, null);
    }
  }

  /**
   * Makes one load attempt, re-entered from onAdFailedToLoad on each retry, so the checks below
   * repeat every time.
   */
  private void load_rewarded_interstitial_ad(RewardedInterstitialAdListener callback)
      throws Exception {
    if (rewardedInterstitialAdsToken == null) {
      rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
      callback.onRewardedInterstitialAdLoaded(false, null);
      return;
    }

    // admob is disabled, report no rewarded interstitial ad
    if (!AdmobWrapper.IS_ADMOB_ENABLED) {
      rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
      callback.onRewardedInterstitialAdLoaded(false, null);
      return;
    }

    AdRequest adRequest = new AdRequest.Builder().build();
    RewardedInterstitialAd.load(
        activity,
        rewardedInterstitialAdsToken.getString("ad_token_value"),
        adRequest,
        new RewardedInterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(RewardedInterstitialAd ad) {
            // The timer is cleared before the flag check, so a late success also leaves nothing
            // pending.
            rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);

            // ignore the ad if the timeout already fired
            if (!isRewardedInterstitialAdTimerFinished) {

              // log ad lifecycle events
              ad.setFullScreenContentCallback(
                  new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                      // Called when a click is recorded for an ad.
                      Log.d("TAG", "Ad was clicked.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                      // Called when ad is dismissed.
                      Log.d("TAG", "Ad dismissed fullscreen content.");
                      // Always false, since this class registers no reward listener. Callers get
                      // the same value whether the ad was dismissed or failed to show.
                      callback.onRewardedInterstitialAdShowDone(false);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                      // Called when ad fails to show.
                      Log.e("TAG", "Ad failed to show fullscreen content.");
                      callback.onRewardedInterstitialAdShowDone(false);
                    }

                    @Override
                    public void onAdImpression() {
                      // Called when an impression is recorded for an ad.
                      Log.d("RewardedInters_ads", "Ad recorded an impression.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                      // Called when ad is shown.
                      Log.d("RewardedInters_ads", "Ad showed fullscreen content.");
                    }
                  });
              // publish on ad available
              callback.onRewardedInterstitialAdLoaded(true, ad);
            }
          }

          @Override
          public void onAdFailedToLoad(LoadAdError adError) {
            // The error is logged before the timeout check, so failures that arrive after the
            // timeout still appear in the log.
            Log.d("TAG", adError.toString());
            if (!isRewardedInterstitialAdTimerFinished) {
              // failed to load rewarded interstitial ads
              // trying to load again while retries remain
              try {
                // Each failure decrements the count stored in the token object. From 3, up to
                // three reloads follow the first attempt before _FAILED is logged and
                // "unavailable" is reported.
                if (rewardedInterstitialAdsToken.getInt("ad_try_to_show") > 0) {
                  // decrement ads value
                  rewardedInterstitialAdsToken.put(
                      "ad_try_to_show", rewardedInterstitialAdsToken.getInt("ad_try_to_show") - 1);
                  // load ads again
                  load_rewarded_interstitial_ad(callback);
                } else {
                  try {
                    // track ads failed to load
                    ApiJobHandler.setEvent(
                        activity,
                        rewardedInterstitialAdsToken.getString("ad_token_key") + "_FAILED",
                        "failed to load rewarded interstitial ads.");
                  } catch (Exception ignored) {
                  }
                  rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                  // report no ad available
                  callback.onRewardedInterstitialAdLoaded(false, null);
                }
              } catch (Exception ignored) {
                // Covers a missing "ad_try_to_show" or a reload that throws. Clearing the timer
                // ensures this is the only report the listener receives.
                rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                callback.onRewardedInterstitialAdLoaded(false, null);
              }
            }
          }
        });
  }

  /**
   * The ad in onRewardedInterstitialAdLoaded is non-null only when available is true, and the
   * caller is responsible for showing it.
   */
  public interface RewardedInterstitialAdListener {
    void onRewardedInterstitialAdLoaded(boolean available, RewardedInterstitialAd rewardedInterstitialAd);

    void onRewardedInterstitialAdShowDone(boolean isRewardEarned);
  }
}
