/*
 * Counts app opens in preferences and, once the count and the remote config allow it, launches the
 * Play in-app review flow. All three conditions must hold: the user has not been marked as
 * reviewed, the open count has reached "google_review_show_steps", and "google_review_show_status"
 * allows showing. The result of each review request is reported through ApiJobHandler events. Any
 * exception, such as a non-numeric count or missing config keys, is caught and ignored, so
 * construction never fails.
 */
package proxyapp.abnervpn.vpn.dialogs;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Random;

import proxyapp.abnervpn.vpn.api.ApiJobHandler;
import proxyapp.abnervpn.vpn.utils.AppConfigs;
import proxyapp.abnervpn.vpn.utils.PreferencesUtils;

public class GoogleReviewDialog {
    public GoogleReviewDialog(Context context , Activity activity) {
        try {
            // The count is stored as a string. Each construction adds one, for example "4" becomes
            // "5", before the threshold check below reads it again.
            PreferencesUtils.setStringSinglePref("user_app_open_steps",String.valueOf(Integer.parseInt(PreferencesUtils.getStringSinglePrefs("user_app_open_steps","0")) + 1));

            if (PreferencesUtils.getStringSinglePrefs("user_saw_in_app_review","false").equals("false") &&
                    (Integer.parseInt(PreferencesUtils.getStringSinglePrefs("user_app_open_steps","0")) >= Integer.parseInt(AppConfigs.APP_DATA.getString("google_review_show_steps"))) &&
                    shouldShowGoogleDialog(AppConfigs.APP_DATA.getString("google_review_show_status"))
            ) {
                ReviewManager reviewManager = ReviewManagerFactory.create(context);
                reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                    if (task.isSuccessful()){
                        ReviewInfo reviewInfo = task.getResult();
                        reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(task1 -> {
                            // The user is marked as reviewed once the launch flow completes,
                            // whatever they did in it, so the review is never requested again.
                            PreferencesUtils.setStringSinglePref("user_saw_in_app_review","true");
                            ApiJobHandler.setEvent(activity,"GOOGLE_REVIEW_SUCCESSFUL" , "user rate to application");
                        });
                    }else {
                        ApiJobHandler.setEvent(activity,"GOOGLE_REVIEW_NOT_SUCCESSFUL" , "error in google review loader");
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * "enable" always allows the review, "random" allows it by chance, and any other value blocks
     * it.
     */
    private boolean shouldShowGoogleDialog(String google_review_show_status){
        if (google_review_show_status.equals("enable")) {
            return true;
        }
        if (google_review_show_status.equals("random")){
            // nextInt(10) returns 0 to 9, and five of those values (0, 2, 4, 6, 8) are even, so
            // the chance is 50% on each call.
            return new Random().nextInt(10) % 2 == 0 ;
        }
        return false;
    }

}
