/*
 * Initializes the Google Mobile Ads SDK with an app id read from the "admob_app_id" token and
 * reports completion through one listener call. initAdmobWrapper falls back to an immediate
 * callback when the token is missing or malformed. Otherwise initLoad arms a timeout, puts the app
 * id into the app's metadata bundle and starts the SDK. Whichever finishes first, the timeout or
 * the SDK, fires the listener. IS_ADMOB_ENABLED becomes true only when the SDK wins.
 */
package proxyapp.abnervpn.vpn.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.MobileAds;

import org.json.JSONObject;

import proxyapp.abnervpn.vpn.ads.AdsServicesWrapper;

public class AdmobWrapper {
  /** whether admob was initialized and may serve ads */
  public static boolean IS_ADMOB_ENABLED = false;

  /**
   * initialize admob service with a load timeout
   *
   * @param activity - main intent lifecycle
   * @param callback - on publish admob app id loaded done
   */
  public static void initAdmobWrapper(
      Activity activity, Context context, AdmobWrapperListener callback) {
    JSONObject admobAppIdToken = AdsServicesWrapper.getToken("admob_app_id", false);
    if (admobAppIdToken == null) {
      IS_ADMOB_ENABLED = false;
      callback.onLoadDone();
    } else {
      try {
        // ad_timeout is passed to postDelayed, so it is in milliseconds; for example, 5000 fires
        // the fallback callback after five seconds.
        initLoad(
            activity,
            context,
            admobAppIdToken.getString("ad_token_value"),
            admobAppIdToken.getInt("ad_timeout"),
            callback);
      } catch (Exception e) {
        IS_ADMOB_ENABLED = false;
        callback.onLoadDone();
      }
    }
  }

  private static void initLoad(
      Activity activity,
      Context context,
      String app_id,
      int app_id_timeout,
      AdmobWrapperListener callback) {
    // init timeout
    final boolean[] is_load_done = {false};
    // The no-argument Handler posts to the calling thread's Looper, so this must run on a thread
    // that has one.
    Handler timeout_handler = new Handler();
    try {
      timeout_handler.postDelayed(
          () -> {
            // Marking done here stops a late SDK completion from enabling ads or calling the
            // listener a second time.
            is_load_done[0] = true;
            callback.onLoadDone();
          },
          app_id_timeout);

      // add admob app id
      ApplicationInfo ai =
          activity.getPackageManager().getApplicationInfo(
              activity.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      // The app id is put into the metadata bundle before MobileAds.initialize is called.
      bundle.putString("com.google.android.gms.ads.APPLICATION_ID", app_id);

      // init admob service
      MobileAds.initialize(
          context,
          initializationStatus -> {
            if (!is_load_done[0]) {
              IS_ADMOB_ENABLED = true;
              // Cancelling the pending timeout keeps the listener to a single call.
              timeout_handler.removeCallbacksAndMessages(null);
              callback.onLoadDone();
            }
          });
    } catch (Exception e) {
      timeout_handler.removeCallbacksAndMessages(null);
      callback.onLoadDone();
    }
  }

  /** admob success callback wrapper */
  public interface AdmobWrapperListener {
    void onLoadDone();
  }
}
