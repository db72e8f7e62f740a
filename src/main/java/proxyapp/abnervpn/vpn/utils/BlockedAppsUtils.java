/*
 * Builds REMOTE_BLOCKED_APPS by matching installed package names against a JSON array of rules.
 * Each rule gives a package string and says whether it matches by substring or exactly. Any
 * exception during the build sets the list to null.
 */
package proxyapp.abnervpn.vpn.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockedAppsUtils {

    /**
     * Static and shared, so each construction appends its matches to whatever the list already
     * holds.
     */
    public static List<String> REMOTE_BLOCKED_APPS = new ArrayList<>();

    public BlockedAppsUtils(Activity activity, JSONArray jArray){
        try{
            makeRemoteBlockedAppsList(activity,jArray);
        }catch (Exception e){
            REMOTE_BLOCKED_APPS = null;
        }
    }




    private void makeRemoteBlockedAppsList(Activity activity, JSONArray jArray) throws Exception {

        for (int i = 0; i < jArray.length(); i++) {

            JSONObject remoteBlockedApp = jArray.getJSONObject(i);

            // The installed-package list is fetched again for every rule, inside the outer loop.
            List<PackageInfo> installedPackages = activity.getPackageManager().getInstalledPackages(0);

            for (int f = 0; f < installedPackages.size(); f++) {

                PackageInfo item = installedPackages.get(f);

                // Skips the hard-coded package that has the same namespace as the imported R
                // class.
                if(!"calvolor.proxy.vpnmaster".equals(item.applicationInfo.packageName)){
                    // The flag counts only when it is the string "true"; any other value, such as
                    // "1", selects exact matching. Example: rule "vpn" with flag "true" matches
                    // "com.x.vpnapp".
                    if(remoteBlockedApp.getString("blocked_app_all_contain_with").equals("true")){
                        if(item.applicationInfo.packageName.contains(remoteBlockedApp.getString("blocked_app_package"))){
                            REMOTE_BLOCKED_APPS.add(item.applicationInfo.packageName);
                        }
                    }else {
                        if(item.applicationInfo.packageName.equals(remoteBlockedApp.getString("blocked_app_package"))){
                            REMOTE_BLOCKED_APPS.add(item.applicationInfo.packageName);
                        }
                    }

                }


            }

        }



    }







}
