/*
 * Tells the user that their connection time is limited and offers to extend it through a rewarded
 * interstitial ad. Pressing the button closes this dialog, shows a BoostTimeDialog spinner while
 * the ad loads, and closes the spinner when loading finishes. Only when the user earns the reward
 * does the code start the caller's timer, raise V2rayCoreManager.CONNECTION_LIMITATION_TIME to the
 * super limit and set ServersUtils.IS_ADS_LOADED. Both of these are static values shared with
 * other classes. A failed load shows an error toast and clears that flag instead.
 */
package proxyapp.abnervpn.vpn.dialogs;

import calvolor.proxy.vpnmaster.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import org.json.JSONException;

import proxyapp.abnervpn.lib.v2ray.core.V2rayCoreManager;
import proxyapp.abnervpn.vpn.ads.admob.AdmobRewardedInterstitialAds;
import proxyapp.abnervpn.vpn.interfaces.SetTimerListener;
import proxyapp.abnervpn.vpn.utils.AppConfigs;
import proxyapp.abnervpn.vpn.utils.ServersUtils;

public class ConnectionTimeDialog {

    private AlertDialog alertDialog;

    /**
     * The dialog is created and shown inside the constructor, so creating an instance is enough to
     * display it.
     */
    public ConnectionTimeDialog(Activity activity ,SetTimerListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_connection_time,null);
        TextView description = view.findViewById(R.id.dct_description);
        Button btnClick = view.findViewById(R.id.dct_btn_click);
        TextView cancel = view.findViewById(R.id.dct_tv_cancel);
        TextView title = view.findViewById(R.id.dct_title);

        //Check User country and set Text
        if(AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")){
            // When USER_COUNTRY equals "iran" (ignoring case), the title, button and cancel label
            // get the escaped strings. Otherwise only the description changes, and those three
            // views keep the text from the layout.
            title.setText("\u0632\u0645\u0627\u0646 \u0627\u062a\u0635\u0627\u0644 \u0634\u0645\u0627 \u0645\u062d\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a");
            btnClick.setText("\u0627\u0641\u0632\u0627\u06cc\u0634 \u0628\u062f\u0647");
            cancel.setText("\u0644\u063a\u0648");
            description.setText(ServersUtils.NORMAL_CONNECTION_TIME_FA_DIALOG);
        }else{
            description.setText(ServersUtils.NORMAL_CONNECTION_TIME_EN_DIALOG);
        }

        builder.setView(view);

        btnClick.setOnClickListener(view1 -> {
            BoostTimeDialog boostTimeDialog;
            try {
                // BoostTimeDialog declares JSONException because it reads the selected server's
                // IP. Here that exception is rethrown unchecked, so a missing key fails the click
                // instead of being handled.
                boostTimeDialog = new BoostTimeDialog(activity);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // Starts loading the ad for the "boost_speed_ads" key. The listener below runs when
            // loading ends, whether it succeeded or not.
            new AdmobRewardedInterstitialAds(activity, "boost_speed_ads", false,
                    new AdmobRewardedInterstitialAds.RewardedInterstitialAdListener() {
                        @Override
                        public void onRewardedInterstitialAdLoaded(boolean isLoaded, RewardedInterstitialAd rewardedInterstitialAd) {
                            // The spinner is closed in both outcomes, so it only stays up for the
                            // duration of the load.
                            boostTimeDialog.dismiss();
                            if (isLoaded){
                                // The code in this lambda runs only when the ad reports an earned
                                // reward. Closing the ad early leaves the timer and the limit
                                // unchanged.
                                rewardedInterstitialAd.show(activity,rewardItem -> {
                                    if(AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")){
                                        Toast.makeText(activity, "\u062a\u0628\u0631\u06cc\u06a9 \u0632\u0645\u0627\u0646 \u0627\u062a\u0635\u0627\u0644 \u0634\u0645\u0627 \u0628\u0647 \u0633\u0647 \u0633\u0627\u0639\u062a \u0627\u0641\u0632\u0627\u06cc\u0634 \u06cc\u0627\u0641\u062a", Toast.LENGTH_LONG).show();
                                    }else{
                                        Toast.makeText(activity, "Connection time increased to three hours.", Toast.LENGTH_LONG).show();
                                    }
                                    callback.setTimer();
                                    // Raises the shared limit that V2rayCoreManager reads, after
                                    // setTimer has already been called on the caller.
                                    V2rayCoreManager.CONNECTION_LIMITATION_TIME = ServersUtils.SUPER_CONNECTION_TIME_LIMIT;
                                    ServersUtils.IS_ADS_LOADED = true;
                                });
                            }else{
                                if(AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")){
                                    Toast.makeText(activity, "\u0645\u062a\u0627\u0633\u0641\u0627\u0646\u0647 \u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0627\u06cc\u0646 \u0627\u0645\u06a9\u0627\u0646 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.", Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                                }
                                // Records that no ad was available, for any code that checks this
                                // shared flag.
                                ServersUtils.IS_ADS_LOADED = false;
                            }
                        }

                        @Override
                        public void onRewardedInterstitialAdShowDone(boolean showDone) {

                        }
                    });
            // This dialog closes before the spinner appears, so the two are never on screen
            // together.
            alertDialog.dismiss();
            boostTimeDialog.show();
        });

        // The click listener is on dct_cancel, while the localized label is set on dct_tv_cancel,
        // so the clickable area is a different view from the text.
        view.findViewById(R.id.dct_cancel).setOnClickListener(view1 -> {
            alertDialog.dismiss();
        });

        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();

    }
}
