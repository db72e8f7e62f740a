/*
 * Checks that the app obeys the remote panel's app_data: the update and custom dialogs, the custom
 * banner, blocked countries and apps, the app-open counter, ad token rules and ad loading with
 * retries. Each test edits the panel's JSON through panel.data() before a launch, so the edit
 * shapes the answer the app receives on that start. restart destroys the running activity and
 * launches home again, so checks made after it see both the newly edited panel data and whatever
 * the app kept from the previous start.
 */
package proxyapp.abnervpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import calvolor.proxy.vpnmaster.R;
import proxyapp.abnervpn.vpn.ads.AdsServicesWrapper;
import proxyapp.abnervpn.vpn.utils.BlockedAppsUtils;
import proxyapp.abnervpn.vpn.utils.PreferencesUtils;

public class PanelAdsTest extends AppTestBase {

    /**
     * getJSONObject hands back the stored object itself, so put calls on the result edit
     * panel.data() in place and reach the app on its next start.
     */
    private JSONObject appData(String key) throws Exception {
        return panel.data().getJSONObject("app_data").getJSONObject(key);
    }

    /**
     * Linear search of ad_services_list by ad_token_key, so the first entry with that key wins. An
     * unknown key fails the test with an AssertionError that carries the key.
     */
    private JSONObject token(String key) throws Exception {
        JSONArray tokens = appData("ad_services_details").getJSONArray("ad_services_list");
        for (int i = 0; i < tokens.length(); i++) {
            if (tokens.getJSONObject(i).getString("ad_token_key").equals(key)) return tokens.getJSONObject(i);
        }
        throw new AssertionError(key);
    }

    private void restart() {
        controller.destroy();
        launchHome();
    }

    @Test
    public void updateDialogForANewerVersionOnly() throws Exception {
        launchHome();
        // With the panel's default version details the installed app counts as up to date, so no
        // update dialog may appear.
        assertFalse(dialogShows(R.id.du_update_title, appData("version_details").getString("update_title")));

        // 6.0 has to compare as newer than the installed version for the dialog to appear. The
        // edit only takes effect because restart launches the app again.
        appData("version_details").put("latest_version", "6.0");
        restart();
        assertTrue(dialogShows(R.id.du_update_title, appData("version_details").getString("update_title")));
        // An optional update keeps the "later" button visible, and "update now" starts an activity
        // whose data string is update_button_event_url.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.du_update_later).getVisibility());
        dialog().findViewById(R.id.du_update_now).performClick();
        assertEquals(appData("version_details").getString("update_button_event_url"), shadowOf(activity).getNextStartedActivity().getDataString());

        // A forced update hides "later" completely (GONE rather than INVISIBLE), so the user
        // cannot skip the dialog.
        appData("version_details").put("force_update_enabled", "true");
        restart();
        assertEquals(View.GONE, dialog().findViewById(R.id.du_update_later).getVisibility());
    }

    @Test
    public void customDialogOncePerIdOrAlways() throws Exception {
        // With custom_dialog_time set to a number ("7" here) the dialog shows on the first start
        // but not again after it is dismissed and the app restarts.
        JSONObject details = appData("custom_dialog_details").put("custom_dialog_show_status", "enable").put("custom_dialog_time", "7");
        String title = details.getString("custom_dialog_title");
        launchHome();
        assertTrue(dialogShows(R.id.dc_title, title));
        dialog().dismiss();
        restart();
        assertFalse(dialogShows(R.id.dc_title, title));

        // "always" makes the dialog return on every start. Each round dismisses it so that the
        // next round checks a fresh showing.
        details.put("custom_dialog_time", "always");
        for (int start = 0; start < 2; start++) {
            restart();
            assertTrue(dialogShows(R.id.dc_title, title));
            dialog().dismiss();
        }
    }

    @Test
    public void customBannerLoadsAndOpensItsLink() throws Exception {
        launchHome();
        ImageView banner = activity.findViewById(R.id.fh_custom_banner_ads);
        // The banner image arrives asynchronously, so the test waits for a drawable before
        // clicking; the click must open custom_banner_event_url.
        waitFor(() -> banner.getDrawable() != null);
        banner.performClick();
        assertEquals(appData("custom_banner_details").getString("custom_banner_event_url"), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void blockedCountryStopsStartUp() throws Exception {
        JSONObject details = appData("blocked_countries_details");
        // Adding the country reported in ip_info blocks the device's own country.
        details.getJSONArray("blocked_countries_list").put(panel.data().getJSONObject("ip_info").getString("country"));
        String title = details.getString("blocked_countries_title");
        // Two rounds show that the block holds on a second start as well. idle(3000) leaves
        // start-up time to move on, and HomeFragment must still be absent; destroy ends each round
        // so the next launch starts fresh.
        for (int start = 0; start < 2; start++) {
            launch(Intent.ACTION_MAIN);
            waitFor(() -> dialogShows(R.id.dc_title, title));
            idle(3000);
            assertNull(fragment("HomeFragment"));
            controller.destroy();
        }
    }

    @Test
    public void blockedAppsMatchExactOrContainedButNeverThisApp() throws Exception {
        JSONArray blocked = panel.data().getJSONObject("app_data").getJSONArray("blocked_apps_details");
        // The added contain rule targets "vpnmaster", which is part of the R class's package name,
        // so it is what would catch this app itself.
        blocked.put(new JSONObject().put("blocked_app_package", "vpnmaster").put("blocked_app_all_contain_with", "true"));
        for (String name : new String[]{"com.example.bank", "com.example.bank.lite", "org.example.payments.wallet", "org.other.app"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        launchHome();
        // Besides the added rule, these expectations rest on the panel's default rules. An exact
        // entry matches only the same name ("com.example.bank" but not "com.example.bank.lite"),
        // while a contain entry matches any name holding its text.
        assertTrue(BlockedAppsUtils.REMOTE_BLOCKED_APPS.contains("com.example.bank"));
        assertFalse(BlockedAppsUtils.REMOTE_BLOCKED_APPS.contains("com.example.bank.lite"));
        assertTrue(BlockedAppsUtils.REMOTE_BLOCKED_APPS.contains("org.example.payments.wallet"));
        assertFalse(BlockedAppsUtils.REMOTE_BLOCKED_APPS.contains("org.other.app"));
        // Even though the contain rule matches, the app's own package must never appear in the
        // blocked set.
        assertFalse(BlockedAppsUtils.REMOTE_BLOCKED_APPS.contains(app.getPackageName()));
    }

    @Test
    public void reviewCounterGrowsOnceAStart() {
        launchHome();
        // The counter is stored as a string (the default "0" means never opened), and each start
        // must add exactly one.
        int first = Integer.parseInt(PreferencesUtils.getStringSinglePrefs("user_app_open_steps", "0"));
        restart();
        assertEquals(first + 1, Integer.parseInt(PreferencesUtils.getStringSinglePrefs("user_app_open_steps", "0")));
    }

    @Test
    public void adTokensFollowStatusAndLimitedCountries() throws Exception {
        // Disables one token and puts the device's own country on the limited list, so both
        // filters can be observed in a single launch.
        token("main_open_servers_list").put("ad_show_status", "disable");
        appData("ad_services_details").put("ads_service_limited_countries", new JSONArray().put(panel.data().getJSONObject("ip_info").getString("country")));
        launchHome();
        assertNotNull(AdsServicesWrapper.getToken("home_native_ads", false));
        // A token whose ad_show_status is "disable" gives null.
        assertNull(AdsServicesWrapper.getToken("main_open_servers_list", false));
        assertEquals("false", token("home_native_ads").getString("ad_show_in_limited_country"));
        // With true as the second argument, home_native_ads gives null because its
        // ad_show_in_limited_country is "false", while main_after_connect still gives a token.
        assertNull(AdsServicesWrapper.getToken("home_native_ads", true));
        assertNotNull(AdsServicesWrapper.getToken("main_after_connect", true));
    }

    @Test
    public void splashInterstitialThenHomeWithNativeAdAndRetriesOnNoFill() throws Exception {
        launchHome();
        // MobileAds here counts every load request, so a positive count shows that the splash
        // interstitial was requested.
        assertTrue(MobileAds.getLoadCount() > 0);
        FrameLayout holder = activity.findViewById(R.id.fh_native_ads_holder);
        // The native ad is added to the holder asynchronously, so the test waits for a child view.
        waitFor(() -> holder.getChildCount() > 0);

        controller.destroy();
        // From here on every load fails with no fill. before snapshots the count so only loads
        // from the next start are measured.
        MobileAds.setNoFill(true);
        int before = MobileAds.getLoadCount();
        launch(Intent.ACTION_MAIN);
        waitFor(() -> fragment("HomeFragment") != null);
        // The first try plus ad_try_to_show retries must all be requested before home opens. For
        // example, ad_try_to_show 2 needs at least 3 new loads.
        assertTrue(MobileAds.getLoadCount() - before >= 1 + token("after_splash_ads").getInt("ad_try_to_show"));
    }
}
