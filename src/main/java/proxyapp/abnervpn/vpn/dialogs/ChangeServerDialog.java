/*
 * Asks whether to connect to a newly selected server, using the shared yes/no layout with its ad
 * holder hidden. The dialog is built and shown as soon as it is constructed. Only the Yes button
 * runs the caller's Runnable; No, back or an outside tap just close it.
 */
package proxyapp.abnervpn.vpn.dialogs;

import calvolor.proxy.vpnmaster.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ChangeServerDialog {

    private AlertDialog alertDialog;

    public ChangeServerDialog(Activity activity, Runnable yes_btn) {
        initChangeServerDialog(activity,yes_btn);
    }

    private void initChangeServerDialog(Activity activity, Runnable yes_btn){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no,null);
        TextView textView = view.findViewById(R.id.dyn_tv_description);
        Button yes = view.findViewById(R.id.dyn_btn_yes);
        Button no = view.findViewById(R.id.dyn_btn_no);
        //Native Ads
        FrameLayout nativeAdView = view.findViewById(R.id.dyn_native_ads_holder);
        // The yes/no layout has a native ad slot, but this dialog never fills it, so the slot is
        // removed from the layout flow.
        nativeAdView.setVisibility(View.GONE);

        textView.setText("Select Server Has been Changed, Do you want to connect to new server?");
        no.setText("No");
        yes.setText("Yes, Connect");

        no.setOnClickListener(view1 -> {
            alertDialog.dismiss();
        });

        // The callback runs before the dialog closes, so the connect work starts while the dialog
        // is still attached.
        yes.setOnClickListener(view1 -> {
            yes_btn.run();
            alertDialog.dismiss();
        });

        builder.setView(view);
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.show();

    }

}
