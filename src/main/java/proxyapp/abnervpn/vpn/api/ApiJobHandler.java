/*
 * Loads the app's remote configuration and applies it. setConstructors must run first so
 * ApiMethods has device info. getAppData checks connectivity and posts the request. On failure it
 * falls back to a cached response if that is still fresh, otherwise it shows an error whose retry
 * re-enters getAppData. parse_app_data checks the status, publishes the result in
 * AppConfigs.APP_DATA and constructs the ad, update, blocked-app, server and custom-dialog
 * helpers. Only when the country check passes does it cache the response and start AdMob, which
 * then calls the listener. setEvent and setConnectionStatus do nothing.
 */
package proxyapp.abnervpn.vpn.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import proxyapp.abnervpn.vpn.ads.AdsServicesWrapper;
import proxyapp.abnervpn.vpn.ads.admob.AdmobWrapper;
import proxyapp.abnervpn.vpn.ads.custom.CustomDialog;
import proxyapp.abnervpn.vpn.dialogs.UpdateDialog;
import proxyapp.abnervpn.vpn.network.NetworkUtils;
import proxyapp.abnervpn.vpn.utils.AppConfigs;
import proxyapp.abnervpn.vpn.utils.BlockedAppsUtils;
import proxyapp.abnervpn.vpn.utils.BlockedCountriesUtils;
import proxyapp.abnervpn.vpn.utils.PreferencesUtils;
import proxyapp.abnervpn.vpn.utils.ServersUtils;

public final class ApiJobHandler {
    /**
     * Must precede getAppData, because ApiMethods copies its DeviceInfo map for every request and
     * that map is only filled here.
     */
    public static void setConstructors(Activity activity){
        ApiMethods.initialize(activity);
    }
    public static void getAppData(Activity activity, Context context, APIJobListener mApiJobListener) {
        if (!NetworkUtils.isNetworkConnected(activity)){
            // The retry action reruns the whole method, including this connectivity check.
            NetworkUtils.showNetworkError(activity, "Network Error", "No internet connection , please check your connection and retry.", "NETWORK_ERROR", false, () -> ApiJobHandler.getAppData(activity, context, mApiJobListener));
            return;
        }


        ApiMethods.getAppData(activity, httpResponseWrapper -> {
            if (!httpResponseWrapper.isAPIResponseSuccess()) {
                // A failed request uses the cache only when it was saved within
                // SAVE_DATA_LIFE_TIME; otherwise the user gets a retryable error.
                if (isSaveDataOk()) {
                    getAppDataFromSave(activity, context, mApiJobListener);
                } else {
                    NetworkUtils.showNetworkError(activity, "Server Error", "Application can`t connect to server, please retry.", httpResponseWrapper.getHTTPResponse(), false, () -> ApiJobHandler.getAppData(activity, context, mApiJobListener));
                    setEvent(activity, "Network_Exception", httpResponseWrapper.getHTTPResponse());
                }
            } else {
                // Parse failures, including a non-success status other than device_blocked, take
                // the same cache-or-error route as a failed request.
                try {
                    ApiJobHandler.parse_app_data(activity, context, httpResponseWrapper.getJSONResponse(), mApiJobListener);
                } catch (Exception e) {
                    setEvent(activity, "Network_Exception", e.toString());
                    if (isSaveDataOk()) {
                        ApiJobHandler.getAppDataFromSave(activity, context, mApiJobListener);
                    } else {
                        NetworkUtils.showNetworkError(activity, "Invalid Server Response", "Application can`t validate server responses, retry later.", e.toString(), false, () -> ApiJobHandler.getAppData(activity, context, mApiJobListener));
                    }
                }
            }
        });
    }

    public static void getAppDataFromSave(Activity activity, Context context, APIJobListener mApiJobListener) {
        try {
            // With no stored data the default "{}" has no "status" key, so parse_app_data throws
            // and the error dialog is shown. This method does not check freshness itself.
            JSONObject response = new JSONObject(PreferencesUtils.getStringSinglePrefs("app_data","{}"));
            ApiJobHandler.parse_app_data(activity, context, response , mApiJobListener);
        } catch (Exception e) {
            NetworkUtils.showNetworkError(activity, "Invalid Server Response", "Application can`t validate server responses, retry later.", e.toString(), false, () -> ApiJobHandler.getAppData(activity, context, mApiJobListener));
        }
    }

    private static void parse_app_data(Activity activity, Context context, JSONObject json_api_result, APIJobListener mApiJobListener) throws Exception {
        if (!json_api_result.getString("status").equals("success")) {
            // The blocked response is cached with a timestamp, so a later fallback within the
            // cache lifetime replays the block. The listener is never called on this path.
            if (json_api_result.getString("status").equals("device_blocked")) {
                PreferencesUtils.setStringSinglePref("app_data", json_api_result.toString());
                PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000));
                NetworkUtils.showNetworkError(activity, "your device is blocked", "Your device has been permanently blocked due to suspicious activity. Contact support for more information.", json_api_result.getString("message"), false, null);
            } else {
                throw new Exception(json_api_result.getString("message"));
            }
            return;
        }

        // Published before the helpers below are constructed, because they (CustomDialog for
        // example) read AppConfigs.APP_DATA directly.
        AppConfigs.APP_DATA = json_api_result.getJSONObject("result");

        AppConfigs.APPLICATION_LOAD_TIME = AppConfigs.APP_DATA.getLong("app_load_timeout");
        new AdsServicesWrapper(activity, AppConfigs.APP_DATA.getJSONObject("ad_services_details"));
        new UpdateDialog(activity, AppConfigs.APP_DATA);
        new BlockedAppsUtils(activity, AppConfigs.APP_DATA.getJSONArray("blocked_apps_details"));
        // An activity started with the "FROM_DISCONNECT_BTN" action passes false to ServersUtils;
        // any other action passes true.
        if (activity.getIntent().getAction().equals("FROM_DISCONNECT_BTN")){
            new ServersUtils(false);
        }else {
            new ServersUtils(true);
        }
        new CustomDialog(activity);


        // Data is only cached and ads initialised when the client's country is not blocked
        new BlockedCountriesUtils(activity , AppConfigs.APP_DATA.getJSONObject("blocked_countries_details"),isClientCountryBlocked -> {
            // For a blocked country nothing is cached and OnJobDone is never called.
            if (!isClientCountryBlocked){
                PreferencesUtils.setStringSinglePref("app_data", json_api_result.toString());
                PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000));
                AdmobWrapper.initAdmobWrapper(activity, context, mApiJobListener::OnJobDone);
            }
        });

    }

    private static boolean isSaveDataOk() {
        boolean status = false;
        try {
            // Example: saved at 1000, now 1600 and lifetime 3600 gives 600 < 3600, so the cache is
            // fresh. The default 100000 lies far behind the current epoch seconds, so a missing
            // timestamp reads as stale. A non-numeric value throws and is also treated as stale.
            long save_time = Long.parseLong(PreferencesUtils.getStringSinglePrefs("app_data_save_time", "100000"));
            if (((System.currentTimeMillis() / 1000) - save_time) < AppConfigs.SAVE_DATA_LIFE_TIME) {
                status = true;
            }
        } catch (Exception ignored) {
        }
        return status;
    }

    /**
     * Returns immediately, so the event names and data passed by callers are not recorded anywhere
     * in this code.
     */
    public static void setEvent(Activity activity, String eventName, String eventData){
        return;
    }

    /**
     * Returns immediately; the connection details passed in are discarded.
     */
    public static void setConnectionStatus(Activity activity, String serverCountry, String serverCity, String serverIP, String notInProxiedApps, String packetCount, boolean state){
        return;
    }
}
