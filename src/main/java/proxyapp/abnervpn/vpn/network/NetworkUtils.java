/*
 * Network helpers for activities: a connectivity check, error reporting to the in-app log with a
 * custom dialog or a toast, and a lookup of the user's IP and country. setUserCountry sends a GET
 * to AppConfigs.IP_INFO_API_URL. When the JSON answer has status "success", it stores the IP and
 * the country in AppConfigs and the country in preferences. The listener gets exactly one boolean
 * per call, on the UI thread.
 */
package proxyapp.abnervpn.vpn.network;

import calvolor.proxy.vpnmaster.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import proxyapp.abnervpn.vpn.fragments.LogFragment;
import proxyapp.abnervpn.vpn.utils.AppConfigs;
import proxyapp.abnervpn.vpn.utils.PreferencesUtils;

public final class NetworkUtils {

    public interface UserCountryListener {
        void OnUserCountryResult(boolean result);
    }

    public static boolean isNetworkConnected(Context context) {
        // With no connectivity service, the device counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // getActiveNetworkInfo gives null when there is no default network, which also counts as
        // offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showNetworkError(Activity activity, String title, String message, String detail, boolean cancelable, Runnable retry) {
        // The detail goes only to the log; the dialog shows just the title and the message.
        LogFragment.setLog(title, detail);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_custom, null);
        builder.setView(dialogView);

        TextView dc_title = dialogView.findViewById(R.id.dc_title);
        TextView dc_description = dialogView.findViewById(R.id.dc_description);
        Button dc_btn_click = dialogView.findViewById(R.id.dc_btn_click);
        LinearLayout dc_cancel = dialogView.findViewById(R.id.dc_cancel);

        // The layout's cancel row is always hidden, so at most the single button shows.
        dc_cancel.setVisibility(View.GONE);
        dc_title.setText(title);
        dc_description.setText(message);

        builder.setCancelable(cancelable);
        // Created before the click listener is set, so that the handler can dismiss it.
        AlertDialog alertDialog = builder.create();

        // With no retry action the button is hidden, so when cancelable is false as well, the user
        // has no way to close the dialog.
        if (retry == null) {
            dc_btn_click.setVisibility(View.GONE);
        } else {
            dc_btn_click.setText("Retry");
            dc_btn_click.setOnClickListener(view -> {
                // Dismissed before the retry runs, so a retry that fails again can open a fresh
                // dialog.
                alertDialog.dismiss();
                retry.run();
            });
        }

        alertDialog.show();
    }

    public static void showToastError(Activity activity, String message, String error) {
        LogFragment.setLog(message, error);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void setUserCountry(Activity activity, UserCountryListener listener) {
        HttpRequestWrapper.GETRequest(activity, AppConfigs.IP_INFO_API_URL, httpResponseWrapper -> {
            boolean result = false;
            if (httpResponseWrapper.isAPIResponseSuccess()) {
                try {
                    JSONObject response = httpResponseWrapper.getJSONResponse();
                    // getString throws a JSONException for a missing key; the catch logs it and
                    // result stays false.
                    if (response.getString("status").equals("success")) {
                        String country = response.getString("country");
                        AppConfigs.USER_IP = response.getString("query");
                        AppConfigs.USER_COUNTRY = country;
                        PreferencesUtils.setStringSinglePref("user_country", country);
                        result = true;
                    }
                } catch (Exception e) {
                    LogFragment.setLog("GET_COUNTRY", e.toString());
                }
            } else {
                LogFragment.setLog("GET_COUNTRY", httpResponseWrapper.getHTTPResponse());
            }
            // Reached on every path, so the caller always learns the outcome.
            listener.OnUserCountryResult(result);
        });
    }
}
