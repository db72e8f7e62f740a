/*
 * Asks the user to confirm a disconnect, showing a preloaded native ad in the shared yes/no layout
 * when one is available. The ad lives in a static field, so it is loaded elsewhere and handed over
 * to whichever dialog is built next. Confirming destroys and clears that ad before running the
 * caller's Runnable. Cancelling leaves it in place for the next dialog.
 */
package proxyapp.abnervpn.vpn.dialogs;

import calvolor.proxy.vpnmaster.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

import proxyapp.abnervpn.vpn.ads.admob.AdmobNativeAds;

public class DisconnectDialog {

    /**
     * Shared across instances and set from outside. When it is null, the dialog hides the ad slot.
     */
    public static NativeAd disconnectNativeAds = null;


    private AlertDialog alertDialog;
    private FrameLayout nativeAdView = null;


    public DisconnectDialog(Activity activity , Runnable yes_btn) {
        initDisconnectDialog(activity,yes_btn);
    }

    private void initDisconnectDialog(Activity activity , Runnable yes_btn){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no,null);
        TextView textView = view.findViewById(R.id.dyn_tv_description);
        Button yes = view.findViewById(R.id.dyn_btn_yes);
        Button no = view.findViewById(R.id.dyn_btn_no);
        //Native Ads
        nativeAdView = view.findViewById(R.id.dyn_native_ads_holder);
        // Without a preloaded ad, the slot is emptied and hidden so the dialog shows no blank
        // space.
        if (disconnectNativeAds != null) {
            AdmobNativeAds.populateUnifiedNativeAdView(activity,disconnectNativeAds,nativeAdView);
        } else {
            nativeAdView.removeAllViews();
            nativeAdView.setVisibility(View.GONE);
        }

        textView.setText("Are you sure to disconnect?");
        no.setText("No, Cancel");
        yes.setText("Yes, disconnect");

        no.setOnClickListener(view1 -> {
            alertDialog.dismiss();
        });

        // The ad is destroyed only on confirm, and the static field is set back to null. The next
        // DisconnectDialog then hides the slot unless a new ad is assigned first.
        yes.setOnClickListener(view1 -> {
            if (disconnectNativeAds!=null){
                if (nativeAdView!=null){
                    nativeAdView.removeAllViews();
                }
                disconnectNativeAds.destroy();
                disconnectNativeAds = null;
            }
            yes_btn.run();
            alertDialog.dismiss();
        });

        builder.setView(view);
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();

    }
}
