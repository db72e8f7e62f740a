/*
 * Keeps the ad configuration from a server response in static fields for the rest of the app. The
 * constructor checks the global show status; when it passes, it stores the limited-country list in
 * lowercase, resolves the user's country if needed and indexes ad entries by ad_token_key.
 * getToken then returns one entry, or null when nothing is parsed, the key is absent, the user's
 * country is limited while V2ray is not connected, or the entry's own status says not to show.
 * Until a constructor has parsed tokens, getToken returns null.
 */
package proxyapp.abnervpn.vpn.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import proxyapp.abnervpn.lib.v2ray.V2rayController;
import proxyapp.abnervpn.vpn.network.NetworkUtils;
import proxyapp.abnervpn.vpn.utils.AppConfigs;
import proxyapp.abnervpn.vpn.utils.PreferencesUtils;

public class AdsServicesWrapper {
    /**
     * Ad entries keyed by ad_token_key; each successful parse replaces the whole object.
     */
    private static JSONObject ADS_SERVICES;
    public static ArrayList<String> ADS_LIMITED_COUNTRIES;

    public AdsServicesWrapper (Activity activity, JSONObject jsonResponse){
        // Any missing key ends parsing at that point; for example, without
        // ads_service_limited_countries the token list is never read.
        try {
            if (shouldParseServices(jsonResponse.getString("ads_service_show_status"))) {
                parse_limit_locations(jsonResponse.getJSONArray("ads_service_limited_countries"));
                // The country is looked up only when some countries are limited and USER_COUNTRY
                // is shorter than a two-letter code: first from saved prefs, then from the network
                // when V2ray is not connected, with the callback result ignored.
                if (ADS_LIMITED_COUNTRIES.size() != 0 && AppConfigs.USER_COUNTRY.length() < 2) {
                    AppConfigs.USER_COUNTRY = PreferencesUtils.getStringSinglePrefs("user_country", AppConfigs.USER_COUNTRY);
                    if (V2rayController.getConnectionState() != proxyapp.abnervpn.lib.v2ray.utils.AppConfigs.V2RAY_STATES.V2RAY_CONNECTED) {
                        NetworkUtils.setUserCountry(activity, isConnected -> { });
                    }
                }
                parse_tokens(jsonResponse.getJSONArray("ad_services_list"));
            }
        } catch (Exception ignored){
        }
    }

    /**
     * "enable" gives true and "random" gives true when nextInt(10) is even (0, 2, 4, 6 or 8, so 5
     * of 10 values); any other status gives false. Because getToken calls this again each time, a
     * "random" entry can be returned on one call and not the next.
     */
    private static boolean shouldParseServices(String status){
        if (status.equals("enable")){
            return true;
        } else if (status.equals("random")){
            return new Random().nextInt(10) % 2 == 0;
        } else {
            return false;
        }
    }

    public static JSONObject getToken(String tokenKey, boolean checkCountry) {
        if (ADS_SERVICES == null) {
            return null;
        } else {
            try {
                JSONObject tokenData = ADS_SERVICES.getJSONObject(tokenKey);
                // The country filter applies only when checkCountry is set, V2ray is not connected
                // and the entry's ad_show_in_limited_country is "false". USER_COUNTRY is
                // lowercased before matching, so "US" matches a stored "us".
                if (checkCountry && V2rayController.getConnectionState() != proxyapp.abnervpn.lib.v2ray.utils.AppConfigs.V2RAY_STATES.V2RAY_CONNECTED){
                    if (tokenData.getString("ad_show_in_limited_country").equals("false")) {
                        if (ADS_LIMITED_COUNTRIES != null && ADS_LIMITED_COUNTRIES.size() != 0) {
                            if (ADS_LIMITED_COUNTRIES.contains(AppConfigs.USER_COUNTRY.toLowerCase(Locale.ROOT))) {
                                return null;
                            }
                        }
                    }
                }
                if (!shouldParseServices(tokenData.getString("ad_show_status"))) {
                    return null;
                }
                return tokenData;
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    private void parse_limit_locations(JSONArray jsonArray) throws Exception {
        // The list is rebuilt on each parse and lowercased with Locale.ROOT, so matching does not
        // depend on the device locale.
        ADS_LIMITED_COUNTRIES = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++){
            ADS_LIMITED_COUNTRIES.add(jsonArray.getString(i).toLowerCase(Locale.ROOT));
        }
    }

    private void parse_tokens(JSONArray jsonArray) throws Exception {
        ADS_SERVICES = new JSONObject();
        for (int i = 0; i < jsonArray.length(); i++){
            // Entries with a duplicate ad_token_key overwrite earlier ones, so the last in the
            // array wins.
            ADS_SERVICES.put(jsonArray.getJSONObject(i).getString("ad_token_key"), jsonArray.getJSONObject(i));
        }
    }
}
