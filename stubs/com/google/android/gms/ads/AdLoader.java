// Stand-in for com.google.android.gms.ads.AdLoader of the Google Mobile Ads SDK (play-services-ads):
// loads native ads only.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Objects;

public class AdLoader {
  private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
  private final AdListener adListener;

  private AdLoader(Builder builder) {
    this.nativeAdLoadedListener = builder.nativeAdLoadedListener;
    this.adListener = builder.adListener;
  }

  /**
   * Ignores the request and fetches nothing; MobileAds.answerLoad posts either a NativeAd built in
   * code or a no-fill error to the main looper.
   */
  public void loadAd(AdRequest adRequest) {
    MobileAds.answerLoad(
        () -> nativeAdLoadedListener.onNativeAdLoaded(new NativeAd(adListener)),
        adListener::onAdFailedToLoad);
  }

  public static class Builder {
    private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private AdListener adListener = new AdListener() {};

    public Builder(Context context, String adUnitId) {
      Objects.requireNonNull(context, "context cannot be null");
      Objects.requireNonNull(adUnitId, "adUnitID cannot be null");
    }

    public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
      this.nativeAdLoadedListener = listener;
      return this;
    }

    public Builder withAdListener(AdListener listener) {
      this.adListener = listener;
      return this;
    }

    public AdLoader build() {
      Objects.requireNonNull(nativeAdLoadedListener, "no ad format requested");
      return new AdLoader(this);
    }
  }
}
