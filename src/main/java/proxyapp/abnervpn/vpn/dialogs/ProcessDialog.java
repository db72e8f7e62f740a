/*
 * Builds a modal spinner dialog that the caller shows and hides around long-running work. The
 * constructor creates the dialog and the animation but does not display them. show() starts the
 * spin and displays the dialog, and dismiss() stops the spin and closes it.
 */
package proxyapp.abnervpn.vpn.dialogs;

import calvolor.proxy.vpnmaster.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ProcessDialog {

    private AlertDialog alertDialog;
    private ImageView rotate_view;
    private RotateAnimation rotateAnimation;

    public ProcessDialog(Activity activity) {
        initProcessDialog(activity);
    }

    private void initProcessDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.Theme_dvpn_ProcessDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_process,null);
        rotate_view = view.findViewById(R.id.dp_iv_process);
        // Turns counter-clockwise from 0 to -358 degrees about the image centre, one pass every
        // 1300 ms, repeating forever at a constant speed.
        rotateAnimation = new RotateAnimation(0, -358, Animation.RELATIVE_TO_SELF,  0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1300);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        builder.setView(view);
        // The dialog cannot be closed with back or an outside tap, so only dismiss() removes it.
        builder.setCancelable(false);
        alertDialog = builder.create();

    }
    /**
     * The animation is attached before showing, so the image spins from the first frame.
     */
    public void show() {
        rotate_view.setAnimation(rotateAnimation);
        alertDialog.show();
    }
    /**
     * Clearing the animation stops the endless rotation before the dialog closes.
     */
    public void dismiss() {
        if (rotateAnimation!=null){
            rotate_view.clearAnimation();
        }
        alertDialog.dismiss();
    }


}
