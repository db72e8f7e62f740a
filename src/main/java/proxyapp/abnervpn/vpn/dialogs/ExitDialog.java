/*
 * Asks whether to leave the app, using the shared yes/no layout with its ad slot hidden. The
 * dialog is built and shown in the constructor. Confirming finishes the calling Activity, and
 * declining or cancelling only closes the dialog.
 */
package proxyapp.abnervpn.vpn.dialogs;

import calvolor.proxy.vpnmaster.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ExitDialog {

    private AlertDialog alertDialog;

    public ExitDialog(Activity activity) {
        initExitDialog(activity);
    }

    private void initExitDialog(Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no,null);
        TextView textView = view.findViewById(R.id.dyn_tv_description);
        Button yes = view.findViewById(R.id.dyn_btn_yes);
        Button no = view.findViewById(R.id.dyn_btn_no);
        //Native Ads
        FrameLayout nativeAdView = view.findViewById(R.id.dyn_native_ads_holder);
        // This dialog never fills the ad slot, so the slot is removed from the layout flow.
        nativeAdView.setVisibility(View.GONE);

        textView.setText("Are you want exit application?");
        no.setText("No, Cancel");
        yes.setText("Yes, Exit");

        no.setOnClickListener(view1 -> {
            alertDialog.dismiss();
        });

        // The dialog is dismissed before the Activity finishes, so it is not left attached to a
        // closing window.
        yes.setOnClickListener(view1 -> {
            alertDialog.dismiss();
            activity.finish();
        });

        builder.setView(view);
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();
    }

}
