// Stand-in for com.google.android.gms.ads.nativead.MediaView of the Google Mobile Ads SDK
// (play-services-ads): shows the ad's main image.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
  public MediaView(Context context) {
    super(context);
  }

  public MediaView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Shows a static image in a plain ImageView only, while the real MediaView also plays video.
   */
  void showImage(NativeAd.Image image) {
    removeAllViews();
    if (image == null) {
      return;
    }
    ImageView imageView = new ImageView(getContext());
    imageView.setAdjustViewBounds(true);
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    imageView.setImageDrawable(image.getDrawable());
    addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }
}
