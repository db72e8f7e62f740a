/*
 * Loads an AdMob rewarded ad for a token fetched by key and shows it as soon as it loads. The
 * constructor posts a timeout taken from "ad_timeout" and starts the load. Failed loads retry
 * while "ad_try_to_show" is positive, and the first of load success, retry exhaustion or timeout
 * decides what RewardedAdListener hears. isRewardedAdTimerFinished, set by the timeout runnable,
 * makes late load results be ignored. The reward callback sets isRewardEarned, which is passed to
 * onRewardedAdShowDone when the ad is dismissed or fails to show. Lifecycle and reward events are
 * reported to ApiJobHandler.
 */
package proxyapp.abnervpn.vpn.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;

import proxyapp.abnervpn.vpn.ads.AdsServicesWrapper;
import proxyapp.abnervpn.vpn.api.ApiJobHandler;

public class AdmobRewardedAds {

  private RewardedAd rewardedAd;

  private final JSONObject rewardedAdsToken;
  private final Context context;
  private final Activity activity;
  /**
   * Created with no arguments, so it posts to the constructing thread's Looper. It only holds the
   * timeout runnable, which is why clearing all of its callbacks cancels the timeout.
   */
  private final Handler rewardedAdsTimeoutHandler;
  private boolean isRewardedAdTimerFinished = false;
  /**
   * Set only inside the reward callback passed to show(). It stays false if no reward is granted,
   * and its current value is what onRewardedAdShowDone reports.
   */
  private boolean isRewardEarned = false;

  public AdmobRewardedAds(
      Context context,
      Activity activity,
      String ad_token_key,
      boolean checkCountry,
      RewardedAdListener callback) {
    this.context = context;
    this.activity = activity;

    // load rewarded ads token value
    this.rewardedAdsToken = AdsServicesWrapper.getToken(ad_token_key, checkCountry);

    // rewarded ads timeout handler
    this.rewardedAdsTimeoutHandler = new Handler();

    // check rewardedAdToken is null or not
    if (rewardedAdsToken == null) {
      // Without a token, no timer or load is started and "unavailable" is reported synchronously
      // inside the constructor.
      callback.onRewardedAdLoaded(false, null);
      return;
    }

    // set rewarded ad timeout
    try {
      // The delay is in milliseconds. For example, "ad_timeout" 8000 gives every load attempt
      // together eight seconds before the runnable marks the timer finished and reports no ad.
      rewardedAdsTimeoutHandler.postDelayed(
          () -> {
            isRewardedAdTimerFinished = true;
            callback.onRewardedAdLoaded(false, null);
          },
          rewardedAdsToken.getInt("ad_timeout"));
      // load rewarded ad
      load_rewarded_ad(callback);
    } catch (Exception e) {
      // Hit when "ad_timeout" is absent or not an int, or when the first load call throws.
      // Clearing the handler keeps the failure from being reported twice.
      rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
      callback.onRewardedAdLoaded(false, null);
    }
  }

  /**
   * Makes one load attempt and is re-entered from onAdFailedToLoad for retries, so the null and
   * enabled checks run on each attempt.
   */
  private void load_rewarded_ad(RewardedAdListener callback) throws Exception {
    if (rewardedAdsToken == null) {
      rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
      callback.onRewardedAdLoaded(false, null);
      return;
    }

    // admob is disabled, report no rewarded ad
    if (!AdmobWrapper.IS_ADMOB_ENABLED) {
      rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
      callback.onRewardedAdLoaded(false, null);
      return;
    }

    AdRequest adRequest = new AdRequest.Builder().build();
    RewardedAd.load(
        context,
        rewardedAdsToken.getString("ad_token_value"),
        adRequest,
        new RewardedAdLoadCallback() {
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            if (!isRewardedAdTimerFinished) {
              // failed to load rewarded ads
              // trying to load again while retries remain
              try {
                // Retries consume the count stored in the token object. With "ad_try_to_show" at
                // 1, the first failure triggers one reload, and a second failure logs _FAILED and
                // reports "unavailable".
                if (rewardedAdsToken.getInt("ad_try_to_show") > 0) {
                  // decrement ads value
                  rewardedAdsToken.put(
                      "ad_try_to_show", rewardedAdsToken.getInt("ad_try_to_show") - 1);
                  // load ads again
                  load_rewarded_ad(callback);
                } else {
                  try {
                    // track ads failed to load
                    ApiJobHandler.setEvent(
                        activity,
                        rewardedAdsToken.getString("ad_token_key") + "_FAILED",
                        "failed to load rewarded ads.");
                  } catch (Exception ignored) {
                  }
                  rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
                  // report no ad available
                  callback.onRewardedAdLoaded(false, null);
                }
              } catch (Exception ignored) {
                // Reached when "ad_try_to_show" is missing or a reload throws. The timer is
                // cleared so that only this report reaches the listener.
                rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
                callback.onRewardedAdLoaded(false, null);
              }
            }
          }

          @Override
          public void onAdLoaded(RewardedAd ad) {
            // Cleared before the flag check, so a late load also leaves no timer pending.
            rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);

            // ignore the ad if the timeout already fired
            if (!isRewardedAdTimerFinished) {

              // track ad lifecycle events
              ad.setFullScreenContentCallback(
                  new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                      super.onAdClicked();
                      // track clicked on ads
                      try {
                        ApiJobHandler.setEvent(
                            activity,
                            rewardedAdsToken.getString("ad_token_key") + "_CLICKED",
                            "user clicked on reward ads");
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
                            rewardedAdsToken.getString("ad_token_key") + "_DISMISSED",
                            "user dismissed reward ads");
                      } catch (Exception ignored) {
                      }
                      // Reports whether the reward callback ran before the user closed the ad,
                      // letting the caller decide whether to grant the reward.
                      callback.onRewardedAdShowDone(isRewardEarned);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                      super.onAdFailedToShowFullScreenContent(
                          adError);
                      // A show failure also ends the flow, passing the current isRewardEarned
                      // value, which is normally still false.
                      callback.onRewardedAdShowDone(isRewardEarned);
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
                            rewardedAdsToken.getString("ad_token_key") + "_SHOW",
                            "user saw reward ads");
                      } catch (Exception ignored) {
                      }
                    }
                  });

              // show ads right away and handle earned rewards
              ad.show(
                  activity,
                  rewardItem -> {
                    // Runs when the SDK grants the reward during display. For example, type
                    // "coins" with amount 10 produces the event text "user earned rewards => coins
                    // : 10".
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();

                    // track earned rewards
                    try {
                      ApiJobHandler.setEvent(
                          activity,
                          rewardedAdsToken.getString("ad_token_key") + "_EARNED",
                          "user earned rewards => " + rewardType + " : " + rewardAmount);
                    } catch (Exception ignored) {
                    }
                    // The dismissal and show-failure callbacks read this flag later to report the
                    // reward.
                    isRewardEarned = true;
                    callback.onRewardEarned();
                  });
              // publish on ad available
              callback.onRewardedAdLoaded(true, ad);
            }
          }
        });
  }
  /**
   * onRewardedAdLoaded(true, ad) arrives only after show() has been called on that ad, so
   * receiving it does not mean the caller still has to display it.
   */
  public interface RewardedAdListener {

    void onRewardedAdLoaded(boolean available, RewardedAd rewardedAd);

    void onRewardedAdShowDone(boolean isRewardEarned);

    void onRewardEarned();
  }
}
