/*
 * Wraps one private SharedPreferences file in static methods, and string values pass through
 * CryptoUtils on write and read. setPreferenceContext must run before any other method, because
 * all of them use the static fields it sets.
 */
package proxyapp.abnervpn.vpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public final class PreferencesUtils {
    private static SharedPreferences.Editor MainPreferenceEditor;
    private static SharedPreferences MainPreference;
    private static final String APP_DEFAULT_PREFS_NAME = "main_prefs";

    public static void setPreferenceContext(Context context){
        MainPreference  = context.getSharedPreferences(APP_DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        MainPreferenceEditor = MainPreference.edit();
    }


    public static void setStringSinglePref(String key,String value){
        MainPreferenceEditor.putString(key,CryptoUtils.EncryptThis(value));
        // apply writes to disk asynchronously, and getters see the new value in memory at once.
        MainPreferenceEditor.apply();
    }

    public static String getStringSinglePrefs(String key,String defaultValue){
        String data = MainPreference.getString(key,defaultValue);
        // The default value also goes through DecryptThis, and defaults such as "{}" or "0" fail
        // hex decoding and come back unchanged.
        return CryptoUtils.DecryptThis(data);
    }

    public static void removeSinglePref(String key){
        MainPreferenceEditor.remove(key).apply();
    }

    public static boolean isExistPref(String key){
        return MainPreference.contains(key);
    }

    public static void saveServer(JSONObject server){
        setStringSinglePref("selected_server",server.toString());
    }

    public static JSONObject getSavedServer(){
        try {
            // A stored value that fails to parse yields an empty object, which ServersUtils treats
            // the same as no saved server.
            return new JSONObject(getStringSinglePrefs("selected_server","{}"));
        }catch (Exception e){
            return new JSONObject();
        }
    }






}
