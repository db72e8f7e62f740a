/*
 * Shows a promotional dialog described by "custom_dialog_details" in AppConfigs.APP_DATA. The
 * constructor decides whether to show it. With custom_dialog_time "always", only the show status
 * is consulted. For any other value, the dialog is eligible only while the value stored under
 * last_custom_dialog_time differs from the configured one. initCustomDialog builds the view from
 * the JSON fields, stores the current time value in preferences, wires the two buttons and shows a
 * non-cancelable dialog. Any missing JSON key aborts silently through the constructor's catch.
 */
package proxyapp.abnervpn.vpn.ads.custom;

import calvolor.proxy.vpnmaster.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import org.json.JSONObject;

import proxyapp.abnervpn.vpn.api.ApiJobHandler;
import proxyapp.abnervpn.vpn.utils.AppConfigs;
import proxyapp.abnervpn.vpn.utils.PreferencesUtils;

public class CustomDialog {
    /**
     * Assigned in initCustomDialog just before show, so it is already set when the cancel listener
     * can first run.
     */
    private AlertDialog customDialog;

    public CustomDialog(Activity activity) {
        try {
            if (AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_time").equals("always")) {
                if (shouldShowCustomDialog()) {
                    initCustomDialog(activity, AppConfigs.APP_DATA.getJSONObject("custom_dialog_details"));
                }
            } else {
                // With nothing stored the default "0" is compared. For example, a configured value
                // "v2" differs from it, so the dialog may show. Once shown, "v2" is stored, and it
                // won't show again until the server sends a different string. If the random check
                // declines, nothing is stored and the dialog is tried again on the next
                // construction.
                if (!PreferencesUtils.getStringSinglePrefs("last_custom_dialog_time" , "0").equals(AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_time"))) {
                    if (shouldShowCustomDialog()) {
                        initCustomDialog(activity, AppConfigs.APP_DATA.getJSONObject("custom_dialog_details"));
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }


    private boolean shouldShowCustomDialog() {
        try {
            if (AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_show_status").equals("enable")) {
                return true;
            } else return AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_show_status").equals("random") && new Random().nextInt(10) % 2 == 0;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Throws on any missing JSON key, and the constructor's catch then drops the dialog without
     * showing anything.
     */
    private void initCustomDialog(Activity activity, JSONObject dialog_data) throws Exception {
        ApiJobHandler.setEvent(activity, "CUSTOM_DIALOG_SHOW_" + dialog_data.getString("custom_dialog_time"), "user sow custom dialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);

        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_custom, null);
        builder.setView(convertView);

        TextView dc_title = convertView.findViewById(R.id.dc_title);
        TextView dc_description = convertView.findViewById(R.id.dc_description);
        Button dc_btn_click = convertView.findViewById(R.id.dc_btn_click);
        LinearLayout dc_cancel = convertView.findViewById(R.id.dc_cancel);


        dc_title.setText(dialog_data.getString("custom_dialog_title"));
        dc_description.setText(dialog_data.getString("custom_dialog_details"));
        dc_btn_click.setText(dialog_data.getString("custom_dialog_button_title"));
        // Stored before the dialog is shown and regardless of any user action, so merely
        // displaying it counts as seen. In "always" mode the stored value is written but never
        // read.
        PreferencesUtils.setStringSinglePref("last_custom_dialog_time" , dialog_data.getString("custom_dialog_time"));

        dc_btn_click.setOnClickListener(view -> {

            try {
                ApiJobHandler.setEvent(activity, "CUSTOM_DIALOG_BUTTON_CLICK_" + dialog_data.getString("custom_dialog_time"), "user clicked os custom dialog button");

                Intent i = new Intent(Intent.ACTION_VIEW);
                // If no app can handle the URL, startActivity throws, a toast is shown and the
                // dialog stays open.
                i.setData(Uri.parse(dialog_data.getString("custom_dialog_button_event_url")));
                activity.startActivity(i);
            } catch (Exception e) {
                Toast.makeText(activity, "Can`t Load!", Toast.LENGTH_SHORT).show();
            }
        });

        dc_cancel.setOnClickListener(view -> customDialog.dismiss());

        // Back presses and outside taps do not close the dialog, so dc_cancel is the only way to
        // dismiss it.
        builder.setCancelable(false);
        customDialog = builder.create();
        customDialog.show();
    }
}
