/*
 * Shows a server-configured promotional image in the given ImageView and opens a link when it is
 * tapped, using the "custom_banner_details" object in AppConfigs.APP_DATA. The constructor does
 * all the work. It asks shouldShowCustomBanner whether to display, loads the image URL into the
 * view, logs a show event, then attaches a click listener that logs a click and starts a view
 * intent for the event URL. Any JSON or loading failure in the constructor is swallowed, so the
 * view is left as it was.
 */
package proxyapp.abnervpn.vpn.ads.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import java.util.Random;

import proxyapp.abnervpn.vpn.api.ApiJobHandler;
import proxyapp.abnervpn.vpn.network.HttpRequestWrapper;
import proxyapp.abnervpn.vpn.network.NetworkUtils;
import proxyapp.abnervpn.vpn.utils.AppConfigs;

public class CustomBanner {

    public CustomBanner(Activity activity, ImageView banner) {
        try {
            if (shouldShowCustomBanner()) {
                HttpRequestWrapper.LoadImageFromURL(activity, AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_image_url"), banner);
                ApiJobHandler.setEvent(activity, "CUSTOM_BANNER_SHOW", "user sow custom banner");
                // The event URL is read from APP_DATA at click time, not at construction, so a
                // missing key only surfaces when the user taps.
                banner.setOnClickListener(view -> {
                    try {
                        ApiJobHandler.setEvent(activity, "CUSTOM_BANNER_CLICK", "user clicked os custom Banner");
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_event_url")));
                        activity.startActivity(i);
                    } catch (Exception e) {
                        NetworkUtils.showToastError(activity, "Can`t load at this moments.", e.toString());
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    private boolean shouldShowCustomBanner() {
        try {
            // Status "enable" always shows the banner. For "random", nextInt(10) yields 0 to 9,
            // and five of those (0, 2, 4, 6, 8) are even, so each construction has about a 50%
            // chance. Any other status, or a missing key, returns false.
            if (AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_show_status").equals("enable")) {
                return true;
            } else return AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_show_status").equals("random") && new Random().nextInt(10) % 2 == 0;
        } catch (Exception ignored) {
        }
        return false;
    }
}
