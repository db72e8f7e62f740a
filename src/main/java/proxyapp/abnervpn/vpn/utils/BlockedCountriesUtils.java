/*
 * Decides whether the user's country is on a remote block list and reports the answer through
 * BlockedCountryQueryListener. The constructor checks the enable flag and fetches the country
 * through NetworkUtils when AppConfigs.USER_COUNTRY is not yet a code. checkUserCountry then
 * compares that country with each list entry. On a match, a non-cancelable dialog is shown before
 * the listener gets true. A disabled check, a failed lookup or a JSON error reports false.
 */
package proxyapp.abnervpn.vpn.utils;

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

import org.json.JSONObject;

import proxyapp.abnervpn.vpn.api.ApiJobHandler;
import proxyapp.abnervpn.vpn.fragments.LogFragment;
import proxyapp.abnervpn.vpn.network.NetworkUtils;

public class BlockedCountriesUtils {


    /**
     * Receives true only when the country matched an entry and the dialog was built without error.
     */
    public interface BlockedCountryQueryListener{
        void OnBlockedCountryQueryResult(boolean result);
    }
    public BlockedCountriesUtils(Activity activity,JSONObject remoteData,BlockedCountryQueryListener listener){
        try {
            if (remoteData.getString("blocked_countries_enabled").equals("true")) {

                // USER_COUNTRY starts one character long, so a value of two or more characters
                // counts as already known and the lookup is skipped.
                if(AppConfigs.USER_COUNTRY.length() < 2){

                    LogFragment.setLog("GET_COUNTRY","BL");

                    // The answer arrives in a callback, so the listener may fire after the
                    // constructor has returned.
                    NetworkUtils.setUserCountry(activity, result -> {
                         if(result){
                             checkUserCountry(activity,remoteData,listener);
                         }else{
                              listener.OnBlockedCountryQueryResult(false);
                         }
                    });

                }else {
                    checkUserCountry(activity,remoteData,listener);
                }


            }else {
                listener.OnBlockedCountryQueryResult(false);
            }

        }catch (Exception e){
            listener.OnBlockedCountryQueryResult(false);
        }
    }

    private void checkUserCountry(Activity activity, JSONObject remoteData , BlockedCountryQueryListener listener){
        try {
            boolean bResult = false;
            // The array is read from remoteData again on each pass; the comparison is exact and
            // case-sensitive, so "us" does not match "US".
            for(int i =0;i<remoteData.getJSONArray("blocked_countries_list").length();i++){
                if(remoteData.getJSONArray("blocked_countries_list").getString(i).equals(AppConfigs.USER_COUNTRY)){
                     bResult = true;
                     break;
                }
            }

            // The dialog is shown before the listener hears the result; if building the dialog
            // throws, the catch reports false instead.
            if(bResult) showBlockedCountryDialog(activity,remoteData);
            listener.OnBlockedCountryQueryResult(bResult);

        }catch (Exception e){
            listener.OnBlockedCountryQueryResult(false);
        }
    }

    private void showBlockedCountryDialog(Activity activity, JSONObject remoteData) throws Exception {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.AlertDialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_custom, null);
        dialog.setView(dialogView);

        TextView title = dialogView.findViewById(R.id.dc_title);
        TextView description = dialogView.findViewById(R.id.dc_description);
        Button button = dialogView.findViewById(R.id.dc_btn_click);
        LinearLayout cancelBtnView = dialogView.findViewById(R.id.dc_cancel);

        // Hiding the cancel view and calling setCancelable(false) leaves the remotely titled
        // button as the only control.
        cancelBtnView.setVisibility(View.GONE);

        title.setText(remoteData.getString("blocked_countries_title"));
        description.setText(remoteData.getString("blocked_countries_details"));
        button.setText(remoteData.getString("blocked_countries_button_title"));

        // Logs an event, then opens the remote URL in whatever app handles ACTION_VIEW; a missing
        // key or no matching activity ends in the toast.
        button.setOnClickListener(view -> {
            try {
                ApiJobHandler.setEvent(activity,"BLOCKED_COUNTRY_DIALOG_CLICK","user clicked os country Blocked dialog button");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(remoteData.getString("blocked_countries_button_event_url")));
                activity.startActivity(i);
            }catch (Exception e){
                Toast.makeText(activity, "Can`t Load!", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.setCancelable(false);

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();


    }



}
