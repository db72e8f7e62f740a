// Stand-in for com.google.android.gms.ads.nativead.NativeAdView of the Google Mobile Ads SDK
// (play-services-ads): registers the asset views, records clicks on them and fills the MediaView.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class NativeAdView extends FrameLayout {
  private final Map<String, View> assetViews = new LinkedHashMap<>();
  private MediaView mediaView;

  public NativeAdView(Context context) {
    super(context);
  }

  public NativeAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setHeadlineView(View view) {
    assetViews.put("headline", view);
  }

  public void setBodyView(View view) {
    assetViews.put("body", view);
  }

  public void setCallToActionView(View view) {
    assetViews.put("call_to_action", view);
  }

  public void setIconView(View view) {
    assetViews.put("icon", view);
  }

  public void setAdvertiserView(View view) {
    assetViews.put("advertiser", view);
  }

  public void setPriceView(View view) {
    assetViews.put("price", view);
  }

  public void setStoreView(View view) {
    assetViews.put("store", view);
  }

  public void setStarRatingView(View view) {
    assetViews.put("star_rating", view);
  }

  public void setMediaView(MediaView view) {
    this.mediaView = view;
    assetViews.put("media", view);
  }

  public void setNativeAd(NativeAd nativeAd) {
    for (View view : assetViews.values()) {
      if (view != null) {
        view.setOnClickListener(v -> nativeAd.recordClick());
      }
    }
    if (mediaView != null) {
      mediaView.showImage(nativeAd.getMainImage());
    }
  }
}
