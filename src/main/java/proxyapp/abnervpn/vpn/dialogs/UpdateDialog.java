/*
 * Reads "version_details" from the server's JSON and, when the config allows it and the installed
 * version is older, shows a dialog that cannot be cancelled. The update button logs an event and
 * opens the update URL. The static UPDATE_LINK and APPLICATION_HAVE_UPDATE fields carry the result
 * to other classes. Any JSON or parsing error is caught in the constructor, and no dialog is
 * shown.
 */
package proxyapp.abnervpn.vpn.dialogs;

import calvolor.proxy.vpnmaster.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import org.json.JSONObject;

import proxyapp.abnervpn.vpn.api.ApiJobHandler;
import proxyapp.abnervpn.vpn.utils.DeviceUtils;

public class UpdateDialog {

    /**
     * Set from "update_button_event_url" on every construction, even when no dialog is shown.
     */
    public static String UPDATE_LINK;
    private final Activity activity;
    private JSONObject  update_details;
    private AlertDialog alertDialog;
    /**
     * Becomes true only after the dialog has been built and shown. It is never reset to false in
     * this class.
     */
    public static boolean APPLICATION_HAVE_UPDATE = false;

    public UpdateDialog(Activity activity,JSONObject update_details) {
        this.activity = activity;
        try {
            this.update_details = update_details.getJSONObject("version_details");
            UPDATE_LINK = this.update_details.getString("update_button_event_url");
            if (should_show_update()){
                initUpdateDialog();
                APPLICATION_HAVE_UPDATE = true;
            }
        }catch (Exception ignored){

        }

    }

    private void initUpdateDialog() throws Exception {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_update,null);
        builder.setView(view);

        //bind layout items
        TextView update_title = view.findViewById(R.id.du_update_title);
        TextView update_description = view.findViewById(R.id.du_update_description);
        TextView update_version = view.findViewById(R.id.du_update_version);
        TextView update_size = view.findViewById(R.id.du_update_size);

        //setText
        update_title.setText(update_details.getString("update_title"));
        update_description.setText(update_details.getString("update_details"));
        update_version.setText("New version : " + update_details.getString("latest_version"));
        update_size.setText("Update Size : " + update_details.getString("update_size") + " MB");

        // When force_update_enabled is "true", the Later button is hidden. Since the dialog also
        // cannot be cancelled, the user can only press update.
        if (update_details.getString("force_update_enabled").equals("true")){
            view.findViewById(R.id.du_update_later).setVisibility(View.GONE);
        }

        //set click on later button to dismiss
        view.findViewById(R.id.du_update_later).setOnClickListener(view1 -> {
            alertDialog.dismiss();
        });
        //set click on now button to redirect UserToUpdate
        view.findViewById(R.id.du_update_now).setOnClickListener(view1 -> {
            //open link in browser
            try {
                // The event name includes the version, for example "UPDATE_BUTTON_CLICK_2.5". If
                // the event call or starting the activity throws, for example when no app can open
                // the URL, the user sees a short toast instead.
                ApiJobHandler.setEvent(activity,"UPDATE_BUTTON_CLICK_" + update_details.getString("latest_version") , "user clicked on update button");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UPDATE_LINK));
                activity.startActivity(intent);
            }catch (Exception e){
                Toast.makeText(activity,"Can`t Load!",Toast.LENGTH_SHORT).show();
            }
        });
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * "enable" always runs the version check, "random" runs it about half the time (even results
     * of nextInt(10)), and any other status or a missing key returns false.
     */
    private boolean should_show_update(){
        try{
            if (update_details.getString("update_show_status").equals("enable")){
                return isOldVersion(update_details.getString("latest_version"),getCleanVersionName());
            }

            if (update_details.getString("update_show_status").equals("random")){
                if (new Random().nextInt(10) % 2 == 0){
                    return isOldVersion(update_details.getString("latest_version"),getCleanVersionName());
                }
            }

            return false;

        }catch (Exception e){
            return false;
        }
    }

    /**
     * Keeps the part before the first "-" and then before the first "@". For example, "3.2-beta@x"
     * becomes "3.2" and "4.0@abc" becomes "4.0".
     */
    private String getCleanVersionName() {
        String versionName = DeviceUtils.AppVersionName ;
        if (DeviceUtils.AppVersionName.contains("-")){
            versionName = DeviceUtils.AppVersionName.split("-")[0];
        }
        if (versionName.contains("@")){
            versionName = versionName.split("@")[0];
        }
        return versionName;
    }

    /**
     * Numeric versions are compared as floats: app "1.5" and web "1.6" gives true. If either
     * string is not a valid float, such as "2.1.3", any difference counts as older: app "2.1.3"
     * and web "2.1.4" gives true.
     */
    private boolean isOldVersion(String webVersion,String appVersion) {
        try {
            if (Float.parseFloat(appVersion) < Float.parseFloat(webVersion)) {
                return true;
            }
        } catch (Exception e) {
            if (!webVersion.equals(appVersion)) {
                return true;
            }
        }
        return false;
    }


}
