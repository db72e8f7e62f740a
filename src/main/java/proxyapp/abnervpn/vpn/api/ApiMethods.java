/*
 * Sends POST requests to AppConfigs.API_URL. Each one carries the device info collected once by
 * initialize, plus an "action" field that selects the server operation, and the response is
 * delivered to the caller's listener. initialize must run before any request.
 */
package proxyapp.abnervpn.vpn.api;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import proxyapp.abnervpn.vpn.network.HTTPRequestListener;
import proxyapp.abnervpn.vpn.network.HttpRequestWrapper;
import proxyapp.abnervpn.vpn.utils.AppConfigs;
import proxyapp.abnervpn.vpn.utils.DeviceUtils;

public final class ApiMethods {
    /**
     * Stays null until initialize runs, and is shared by every request.
     */
    private static Map<String , String> DeviceInfo;

    public static void initialize(Activity activity){
        DeviceInfo = new DeviceUtils(activity).getDeviceInfo();
    }

    public static void getAppData(Activity activity, HTTPRequestListener mWrapper) {
        // Each request copies the map, so per-call fields never leak into the shared DeviceInfo.
        // An "action" key in the device info would be overwritten only in the copy.
        Map<String, String> params = new HashMap<>(DeviceInfo);
        params.put("action", "app_data");
        HttpRequestWrapper.POSTRequest(activity ,AppConfigs.API_URL , params , mWrapper);
    }


    public static void setUserContact(Activity activity, boolean speedIssue, boolean connectionIssue,boolean adsIssue, boolean serversIssue,boolean applicationIssue, String description, String contactEmail, HTTPRequestListener mWrapper){
        Map<String, String> params = new HashMap<>(DeviceInfo);
        params.put("action", "contact");
        // Booleans are converted to strings through DeviceUtils.getValueOfBoolean, because every
        // form parameter is a string.
        params.put("speed_issue", DeviceUtils.getValueOfBoolean(speedIssue));
        params.put("connection_issue", DeviceUtils.getValueOfBoolean(connectionIssue));
        params.put("ads_issue", DeviceUtils.getValueOfBoolean(adsIssue));
        params.put("servers_issue", DeviceUtils.getValueOfBoolean(serversIssue));
        params.put("application_issue", DeviceUtils.getValueOfBoolean(applicationIssue));
        params.put("description", description);
        params.put("email", contactEmail);
        HttpRequestWrapper.POSTRequest(activity ,AppConfigs.API_URL , params , mWrapper);
    }

}
