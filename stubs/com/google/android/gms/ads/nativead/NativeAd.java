// Stand-in for com.google.android.gms.ads.nativead.NativeAd of the Google Mobile Ads SDK
// (play-services-ads): a served native ad with text assets and drawables made in code.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.google.android.gms.ads.AdListener;

public class NativeAd {
  private final AdListener adListener;
  /**
   * The assets are fixed strings and a 4.5 rating here, while the real SDK's come from the served
   * ad.
   */
  private final String headline = "Google Ads";
  private final String body = "Check how your ads are performing.";
  private final String callToAction = "Install";
  private final String advertiser = "Google";
  private final String price = "Free";
  private final String store = "Google Play";
  private final Double starRating = 4.5;
  private Image icon;
  private Image mainImage;
  private boolean destroyed = false;

  /**
   * A public constructor taking the listener, unlike the real NativeAd, which apps get only from a
   * completed load.
   */
  public NativeAd(AdListener adListener) {
    this.adListener = adListener;
    GradientDrawable iconDrawable = new GradientDrawable();
    iconDrawable.setShape(GradientDrawable.OVAL);
    iconDrawable.setColor(Color.rgb(66, 133, 244));
    iconDrawable.setSize(48, 48);
    this.icon = new Image(iconDrawable);
    GradientDrawable mediaDrawable =
        new GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            new int[] {Color.rgb(66, 133, 244), Color.rgb(52, 168, 83)});
    mediaDrawable.setSize(640, 360);
    this.mainImage = new Image(mediaDrawable);
  }

  public String getHeadline() {
    return headline;
  }

  public String getBody() {
    return body;
  }

  public String getCallToAction() {
    return callToAction;
  }

  public String getAdvertiser() {
    return advertiser;
  }

  public String getPrice() {
    return price;
  }

  public String getStore() {
    return store;
  }

  public Double getStarRating() {
    return starRating;
  }

  public Image getIcon() {
    return icon;
  }

  /** Releases the ad's drawables; a destroyed ad no longer records clicks. */
  public void destroy() {
    destroyed = true;
    icon = null;
    mainImage = null;
  }

  Image getMainImage() {
    return mainImage;
  }

  void recordClick() {
    if (!destroyed) {
      adListener.onAdClicked();
    }
  }

  public interface OnNativeAdLoadedListener {
    void onNativeAdLoaded(NativeAd nativeAd);
  }

  public static class Image {
    private final Drawable drawable;

    Image(Drawable drawable) {
      this.drawable = drawable;
    }

    public Drawable getDrawable() {
      return drawable;
    }
  }
}
