/*
 * Holds process-wide settings and shared state as static fields that other classes read and
 * overwrite; for example, ServersUtils fills FREE_SERVERS_LIST from APP_DATA.
 */
package proxyapp.abnervpn.vpn.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfigs {
    public static final Long SAVE_DATA_LIFE_TIME =  86400L;
    public static final String APP_BUILD_ID = "FIRST_BUILD";
    public static String IP_INFO_API_URL = "http://ip-api.com/json";
    public static String API_URL = "https://api.service.example/app/";
    public static final String CSK = "should 16 char!!";
    public static String USER_IP = "";
    /**
     * One character long, so the length-under-two test in BlockedCountriesUtils fetches the
     * country until something sets a real code.
     */
    public static String USER_COUNTRY = "U";
    public static JSONArray FREE_SERVERS_LIST;
    public static JSONObject APP_DATA;
    public static long APPLICATION_LOAD_TIME = 1000;
    public static String DEFAULT_PROTOCOL_NAME = "v2ray";
}
