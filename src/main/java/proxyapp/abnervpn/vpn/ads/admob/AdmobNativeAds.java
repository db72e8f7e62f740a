package proxyapp.abnervpn.vpn.ads.admob;

import calvolor.proxy.vpnmaster.R;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.json.JSONObject;

import proxyapp.abnervpn.vpn.ads.AdsServicesWrapper;
import proxyapp.abnervpn.vpn.api.ApiJobHandler;

/**
 * Loads one native ad and keeps it so destroy() can release it. It can also inflate the ad into a
 * holder frame. The timeout and retries follow the token values as in the other loaders.
 */
public class AdmobNativeAds {
  private final Activity activity;
  private final Context context;

  private final JSONObject nativeAdsToken;
  private final Handler nativeAdsTimeoutHandler;
  /**
   * Set by the timeout or by destroy(). Afterwards a delivered ad is destroyed and failures are
   * ignored.
   */
  private boolean isNativeAdTimerFinished = false;
  /**
   * Set only when an ad is delivered before the timeout or destroy().
   */
  private NativeAd nativeAd;

  /**
   * new Handler() binds to the calling thread's looper, so construct this on a thread that has
   * one.
   */
  public AdmobNativeAds(
      Activity activity,
      Context context,
      String ad_token_key,
      boolean checkCountry,
      NativeAdListener callback) {
    this.activity = activity;
    this.context = context;

    // load native ads token value
    this.nativeAdsToken = AdsServicesWrapper.getToken(ad_token_key, checkCountry);

    // init timeout handler
    this.nativeAdsTimeoutHandler = new Handler();

    // check nativeAdsToken is null or not
    if (nativeAdsToken == null) {
      // With no token, the report is made at once and no timer is set.
      callback.onNativeAdLoaded(false, null);
      return;
    }

    // set native ad timeout
    try {
      nativeAdsTimeoutHandler.postDelayed(
          () -> {
            isNativeAdTimerFinished = true;
            callback.onNativeAdLoaded(false, null);
          },
          nativeAdsToken.getInt("ad_timeout"));
      // load native ad
      load_native_ad(callback);
    } catch (Exception e) {
      // A missing ad_timeout or ad_token_value ends here. The timer is cancelled so no second
      // report follows.
      nativeAdsTimeoutHandler.removeCallbacksAndMessages(null);
      callback.onNativeAdLoaded(false, null);
    }
  }

  /**
   * There is no token null check here, because the constructor returns before calling this when
   * the token is null.
   */
  private void load_native_ad(NativeAdListener callback) throws Exception {
    // admob is disabled, report no native ad
    if (!AdmobWrapper.IS_ADMOB_ENABLED) {
      nativeAdsTimeoutHandler.removeCallbacksAndMessages(null);
      callback.onNativeAdLoaded(false, null);
      return;
    }

    AdLoader adLoader =
        new AdLoader.Builder(context, nativeAdsToken.getString("ad_token_value"))
            .forNativeAd(
                ad -> {
                  // Cancel the timeout first so it cannot report after the ad is delivered.
                  nativeAdsTimeoutHandler.removeCallbacksAndMessages(null);

                  // drop the ad if the timeout already fired or the owner destroyed it
                  if (isNativeAdTimerFinished) {
                    // Nobody will receive this ad, so it is released here.
                    ad.destroy();
                    return;
                  }
                  // Kept so destroy() can release it later.
                  nativeAd = ad;
                  callback.onNativeAdLoaded(true, ad);
                })
            .withAdListener(
                new AdListener() {
                  @Override
                  public void onAdClicked() {
                    super.onAdClicked();
                    // track clicked on ads
                    try {
                      ApiJobHandler.setEvent(
                          activity,
                          nativeAdsToken.getString("ad_token_key") + "_CLICKED",
                          "user clicked on native ads");
                    } catch (Exception ignored) {
                    }
                  }

                  @Override
                  public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // After the timeout or destroy(), failures are neither retried nor reported.
                    if (!isNativeAdTimerFinished) {
                      // failed to load native ads
                      // trying to load again while retries remain
                      try {
                        // ad_try_to_show counts extra attempts and is decremented in this token
                        // object. A value of 2 allows three loads in total.
                        if (nativeAdsToken.getInt("ad_try_to_show") > 0) {
                          // decrement ads value
                          nativeAdsToken.put(
                              "ad_try_to_show", nativeAdsToken.getInt("ad_try_to_show") - 1);
                          // load ads again
                          load_native_ad(callback);
                        } else {
                          try {
                            // track ads failed to load
                            ApiJobHandler.setEvent(
                                activity,
                                nativeAdsToken.getString("ad_token_key") + "_FAILED",
                                "failed to load native ads.");
                          } catch (Exception ignored) {
                          }
                          nativeAdsTimeoutHandler.removeCallbacksAndMessages(null);
                          // report no ad available
                          callback.onNativeAdLoaded(false, null);
                        }
                      } catch (Exception ignored) {
                        // A JSON error or a retry that throws reports no ad.
                        nativeAdsTimeoutHandler.removeCallbacksAndMessages(null);
                        callback.onNativeAdLoaded(false, null);
                      }
                    }
                  }
                })
            .build();
    adLoader.loadAd(new AdRequest.Builder().build());
  }

  /**
   * show the native ad inside the holder
   *
   * @param nativeAd - loaded native ad
   * @param holder - frame that receives the ad view
   */
  public void populateUnifiedNativeAdView(NativeAd nativeAd, FrameLayout holder) {
    populateUnifiedNativeAdView(activity, nativeAd, holder);
  }

  /**
   * inflate the native ad layout, fill it from the ad and put it inside the holder
   *
   * @param activity - lifecycle that inflates the layout
   * @param nativeAd - loaded native ad
   * @param holder - frame that receives the ad view
   */
  public static void populateUnifiedNativeAdView(
      Activity activity, NativeAd nativeAd, FrameLayout holder) {
    // A null holder returns before inflating. nativeAd must not be null.
    if (holder == null) {
      return;
    }
    // Inflated against the holder for layout params but not attached. The layout root must be a
    // NativeAdView or the cast fails.
    NativeAdView adView =
        (NativeAdView)
            activity
                .getLayoutInflater()
                .inflate(R.layout.container_admob_native_ads, holder, false);

    // Each asset view is registered even when hidden. A null asset only hides its view.
    TextView headline = adView.findViewById(R.id.ad_headline);
    setAssetText(headline, nativeAd.getHeadline());
    adView.setHeadlineView(headline);

    TextView body = adView.findViewById(R.id.ad_body);
    setAssetText(body, nativeAd.getBody());
    adView.setBodyView(body);

    TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
    setAssetText(callToAction, nativeAd.getCallToAction());
    adView.setCallToActionView(callToAction);

    TextView advertiser = adView.findViewById(R.id.ad_advertiser);
    setAssetText(advertiser, nativeAd.getAdvertiser());
    adView.setAdvertiserView(advertiser);

    TextView price = adView.findViewById(R.id.ad_price);
    setAssetText(price, nativeAd.getPrice());
    adView.setPriceView(price);

    TextView store = adView.findViewById(R.id.ad_store);
    setAssetText(store, nativeAd.getStore());
    adView.setStoreView(store);

    ImageView icon = adView.findViewById(R.id.ad_app_icon);
    if (nativeAd.getIcon() == null) {
      icon.setVisibility(View.GONE);
    } else {
      icon.setImageDrawable(nativeAd.getIcon().getDrawable());
      icon.setVisibility(View.VISIBLE);
    }
    adView.setIconView(icon);

    RatingBar stars = adView.findViewById(R.id.ad_stars);
    if (nativeAd.getStarRating() == null) {
      stars.setVisibility(View.GONE);
    } else {
      stars.setRating(nativeAd.getStarRating().floatValue());
      stars.setVisibility(View.VISIBLE);
    }
    adView.setStarRatingView(stars);

    // The media view is assigned before the ad is registered with the view.
    adView.setMediaView(adView.findViewById(R.id.ad_media));

    // register the ad with its view
    adView.setNativeAd(nativeAd);

    // Replaces any ad view shown before.
    holder.removeAllViews();
    holder.addView(adView);
    holder.setVisibility(View.VISIBLE);
  }

  /**
   * Only null hides the view. An empty string is shown as empty text.
   */
  private static void setAssetText(TextView view, String text) {
    if (text == null) {
      view.setVisibility(View.GONE);
    } else {
      view.setText(text);
      view.setVisibility(View.VISIBLE);
    }
  }

  /** destroy the loaded native ad and stop waiting for one still loading */
  public void destroy() {
    // The flag makes an ad that arrives later get destroyed instead of reported. A second call
    // finds nativeAd null and releases nothing more.
    nativeAdsTimeoutHandler.removeCallbacksAndMessages(null);
    isNativeAdTimerFinished = true;
    if (nativeAd != null) {
      nativeAd.destroy();
      nativeAd = null;
    }
  }

  /**
   * destroy the loaded native ad and empty its holder
   *
   * @param holder - frame that shows the ad view
   */
  public void destroy(View holder) {
    destroy();
    // Only a ViewGroup is emptied, but any non-null holder is hidden.
    if (holder instanceof ViewGroup) {
      ((ViewGroup) holder).removeAllViews();
    }
    if (holder != null) {
      holder.setVisibility(View.GONE);
    }
  }

  public interface NativeAdListener {
    void onNativeAdLoaded(boolean available, NativeAd nativeAd);
  }
}
