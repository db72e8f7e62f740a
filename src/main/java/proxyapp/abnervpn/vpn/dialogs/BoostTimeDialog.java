/*
 * Shows a bottom sheet with a spinning progress image, the selected server's IP and a title and
 * description picked by the user's country. The constructor builds all views and the animation but
 * does not display anything. Callers must call show() to display the sheet and start the spin, and
 * dismiss() to stop the spin and close it. Building the sheet reads the selected server's JSON, so
 * a missing IP key makes the constructor throw.
 */
package proxyapp.abnervpn.vpn.dialogs;

import calvolor.proxy.vpnmaster.R;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONException;

import proxyapp.abnervpn.vpn.utils.AppConfigs;
import proxyapp.abnervpn.vpn.utils.ServersUtils;

public class BoostTimeDialog {

    private BottomSheetDialog bottomSheetDialog;
    private ImageView rotate_view;
    private TextView title , description , ip;
    private RotateAnimation rotateAnimation;

    public BoostTimeDialog(Activity activity) throws JSONException {
        initBoostTimeDialog(activity);
    }

    private void initBoostTimeDialog(Activity activity) throws JSONException {
        bottomSheetDialog = new BottomSheetDialog(activity,R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.dialog_boost_time);
        ip = bottomSheetDialog.findViewById(R.id.dbt_ip);
        title = bottomSheetDialog.findViewById(R.id.dbt_title);
        description = bottomSheetDialog.findViewById(R.id.dbt_description);
        rotate_view = bottomSheetDialog.findViewById(R.id.dbt_iv_process);

        // Spins the image about its own centre (0.5 of its width and height) from 0 to 359
        // degrees, one turn every 1300 ms, repeating without end. The linear interpolator keeps
        // the speed even, so there is no pause or easing at each loop.
        rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,  0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1300);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // findViewById on the sheet returns null when the layout lacks the id, so each view is
        // checked before use. getString throws JSONException if SELECTED_SERVER has no
        // "vpn_server_ip", and that exception leaves the constructor.
        if (ip != null) {
            ip.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_ip"));
        }

        //Check User country and set Text
        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")){
            if (title != null) {
                title.setText(ServersUtils.Boost_TITLE_FA);
            }
            if (description != null) {
                description.setText(ServersUtils.Boost_DESC_FA);
            }
        }else{
            if (title != null) {
                title.setText(ServersUtils.Boost_TITLE_EN);
            }
            if (description != null){
                description.setText(ServersUtils.Boost_DESC_EN);
            }
        }
    }
    /**
     * The animation is attached before the sheet is shown, so the image is already spinning when
     * it first appears.
     */
    public void show() {
        rotate_view.setAnimation(rotateAnimation);
        bottomSheetDialog.show();
    }
    /**
     * Clearing the animation stops the endless repeat before the sheet closes.
     */
    public void dismiss() {
        if (rotateAnimation!=null){
            rotate_view.clearAnimation();
        }
        bottomSheetDialog.dismiss();
    }
}
