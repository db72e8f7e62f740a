/*
 * Static entry points for the VPN library. init stores the notification icon and title in
 * AppConfigs. StartV2ray passes the remark, the config and the apps to leave out to
 * V2rayVpnService as intent extras. The state, stop and delay calls go straight to
 * V2rayCoreManager, and the delay is measured on a new thread and handed back on the main looper.
 */
package proxyapp.abnervpn.lib.v2ray;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;

import proxyapp.abnervpn.lib.v2ray.core.V2rayCoreManager;
import proxyapp.abnervpn.lib.v2ray.services.V2rayVpnService;
import proxyapp.abnervpn.lib.v2ray.utils.AppConfigs;

public class V2rayController {

    public interface DelayListener {
        void onDelayResult(String delay);
    }

    /**
     * Should run before StartV2ray, because the service's notification reads APPLICATION_ICON and
     * APPLICATION_NAME; the context argument is not used.
     */
    public static void init(Context context, int iconRes, String appName) {
        AppConfigs.APPLICATION_ICON = iconRes;
        AppConfigs.APPLICATION_NAME = appName;
    }

    public static AppConfigs.V2RAY_STATES getConnectionState() {
        return V2rayCoreManager.getConnectionState();
    }

    public static void StartV2ray(Context context, String remark, String config, ArrayList<String> blockedApps) {
        Intent intent = new Intent(context, V2rayVpnService.class);
        intent.putExtra(AppConfigs.EXTRA_REMARK, remark);
        intent.putExtra(AppConfigs.EXTRA_CONFIG, config);
        intent.putStringArrayListExtra(AppConfigs.EXTRA_BLOCKED_APPS, blockedApps);
        context.startService(intent);
    }

    /**
     * Stops only the core, through V2rayCoreManager; the context is not used.
     */
    public static void StopV2ray(Context context) {
        V2rayCoreManager.stopCore();
    }

    public static void getConnectedV2rayServerDelay(Context context, DelayListener listener) {
        Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(() -> {
            // The core call blocks, so it runs off the main thread, and String.valueOf gives the
            // listener text whatever number comes back.
            String delay = String.valueOf(V2rayCoreManager.getConnectedServerDelay());
            mainHandler.post(() -> listener.onDelayResult(delay));
        }).start();
    }
}
