/*
 * Collects device and app details into a string map, with helpers for checking IPs, hiding the
 * keyboard and turning booleans into text. getDeviceInfo calls the instance getters. getDeviceId
 * keeps a generated id in PreferencesUtils, so that class needs its context set first.
 * getDeviceInfo also records the version name in the static AppVersionName.
 */
package proxyapp.abnervpn.vpn.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Stays empty until getDeviceInfo runs.
     */
    public static String AppVersionName = "";
    private final Activity activity;

    public DeviceUtils(Activity activity) {
        this.activity = activity;
    }



    public static boolean isValidIP(String ip) {
        try {
            if (ip == null || ip.isEmpty()) return false;
            String[] parts = ip.split("\\.");
            if (parts.length != 4) return false;
            for (String s : parts) {
                int i = Integer.parseInt(s);
                if((i < 0) || (i > 255)) return false;
            }
            // split drops trailing empty strings, so "1.2.3.4." yields four valid parts and only
            // this check rejects it.
            if (ip.endsWith(".")) return false;
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }


    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, a new View stands in so there is still a view to take a window
        // token from.
        if (view == null) view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public Map<String, String> getDeviceInfo() {
        final Map<String, String> device = new HashMap<>();
        device.put("device_id", getDeviceId());
        device.put("device_name", getDeviceName());
        device.put("display", getDeviceDisplay());
        device.put("os", getDeviceOsVersion());
        device.put("locale", getDeviceLocale());
        PackageInfo pInfo;
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            device.put("version_name", pInfo.versionName);
            device.put("version_code", String.valueOf(pInfo.versionCode));
        } catch (Exception e) {
            Log.e("ERR-0-1", e.toString());
            device.put("version_name", "unknown");
            device.put("version_code", "-1");
        }
        AppVersionName = device.get("version_name");
        device.put("package", activity.getPackageName());
        device.put("build_id", AppConfigs.APP_BUILD_ID);
        return device;
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it. Example: maker
        // "Google" and model "Pixel 7" give "GOOGLE Pixel 7(13)", while maker "samsung" and model
        // "samsung SM-X" give "SAMSUNG SM-X(13)".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model.toUpperCase()  + "(" + Build.VERSION.RELEASE + ")";
        } else {
            return manufacturer.toUpperCase() + " " + model + "(" + Build.VERSION.RELEASE + ")";
        }
    }

    public String getDeviceId() {
        String deviceId;
        if (!PreferencesUtils.isExistPref("UUID")) {
            // A 32-digit uppercase hex UUID followed by the current time in milliseconds; it is
            // stored once and read back on later calls.
            deviceId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase() + System.currentTimeMillis();
            PreferencesUtils.setStringSinglePref("UUID", deviceId);
        } else {
            // The stored value comes back already decoded by getStringSinglePrefs.
            deviceId = PreferencesUtils.getStringSinglePrefs("UUID","0");
        }
        return deviceId;
    }

    public String getDeviceOsVersion() {
        return "Android_"+Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    public String getDeviceLocale() {
        return Locale.getDefault().getLanguage();
    }

    public String getDeviceDisplay() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Width comes before height, both in pixels for the default display.
        return Build.DISPLAY + " (" + width + "x" + height + ")";
    }


    public static String getValueOfBoolean(boolean b) {
        if (b) return "true";
        return "false";
    }






}
