/*
 * A VpnService that builds the tun interface and runs the core on it. onStartCommand closes any
 * earlier tunnel, then builds a new one from the intent's remark and excluded apps. It hands that
 * descriptor, with the config, to V2rayCoreManager.startCore, and goes to the foreground only when
 * that call returns true. The tunnel field is the one piece of shared state, released through
 * closeTunnel; a failed setup, a revoke and onDestroy also stop the core.
 */
package proxyapp.abnervpn.lib.v2ray.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

import proxyapp.abnervpn.lib.v2ray.core.V2rayCoreManager;
import proxyapp.abnervpn.lib.v2ray.utils.AppConfigs;

public class V2rayVpnService extends VpnService {

    /**
     * Open tun descriptor, or null when none is open; the core receives it in onStartCommand.
     */
    private ParcelFileDescriptor tunnel;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is no config or remark to use, so the service stops instead of
        // building a tunnel.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String remark = intent.getStringExtra(AppConfigs.EXTRA_REMARK);
        // Closed first, so a repeated start replaces the old descriptor rather than leaving it
        // open.
        closeTunnel();
        try {
            tunnel = establishTunnel(remark, intent.getStringArrayListExtra(AppConfigs.EXTRA_BLOCKED_APPS));
        } catch (Exception e) {
            Log.e("V2rayVpnService", "tunnel setup failed: " + e);
            // After a failed setup, the core is stopped and the service torn down, so no
            // half-started connection remains.
            V2rayCoreManager.stopCore(this);
            stopVpnService();
            return START_NOT_STICKY;
        }
        // The result of startCore decides whether the service is promoted to the foreground with
        // the connection notification.
        if (V2rayCoreManager.startCore(this, intent.getStringExtra(AppConfigs.EXTRA_CONFIG), tunnel)) {
            startForeground(AppConfigs.NOTIFICATION_ID, createNotification(remark));
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service on
        // its own.
        return START_NOT_STICKY;
    }

    private ParcelFileDescriptor establishTunnel(String remark, ArrayList<String> blockedApps) throws IOException {
        Builder builder = new Builder();
        builder.setSession(remark);
        builder.setMtu(1500);
        builder.addAddress(InetAddress.getByAddress(new byte[]{10, 1, 10, 1}), 30);
        builder.addRoute(InetAddress.getByAddress(new byte[]{0, 0, 0, 0}), 0);
        if (blockedApps != null) {
            for (String packageName : blockedApps) {
                try {
                    // The listed packages bypass the VPN; a package that is not installed throws
                    // PackageManager.NameNotFoundException, which is only logged so the remaining
                    // names still apply.
                    builder.addDisallowedApplication(packageName);
                } catch (Exception e) {
                    Log.w("V2rayVpnService", "can not leave out " + packageName + ": " + e);
                }
            }
        }
        // The caller owns the returned descriptor and closes it through closeTunnel.
        return builder.establish();
    }

    private Notification createNotification(String remark) {
        // Notification channels exist only from Android 8.0 (API 26); creating one with an
        // existing id only updates it, so this can run on each start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(AppConfigs.NOTIFICATION_CHANNEL_ID, AppConfigs.APPLICATION_NAME, NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, AppConfigs.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(AppConfigs.APPLICATION_ICON)
                .setContentTitle(AppConfigs.APPLICATION_NAME)
                .setContentText("Connected to " + remark)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true);
        // Tapping the notification opens the app's launcher activity in a fresh task, with
        // NOTIFICATION_OPEN_ACTION as its action; with no launcher intent, the notification has no
        // tap target.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            launchIntent.setAction(AppConfigs.NOTIFICATION_OPEN_ACTION);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on; request code 0
            // with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }

    /**
     * Removes the notification, closes the tunnel and stops the service; the core is stopped by
     * onDestroy once the service is destroyed.
     */
    public void stopVpnService() {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        closeTunnel();
        stopSelf();
    }

    private void closeTunnel() {
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException ignored) {
            }
            // Set to null so later calls skip the close; close errors are ignored because the
            // descriptor is discarded anyway.
            tunnel = null;
        }
    }

    @Override
    public void onRevoke() {
        // Runs when the system takes the VPN away; the base implementation then stops the service.
        V2rayCoreManager.stopCore(this);
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        // The core is stopped before its tunnel descriptor is closed.
        V2rayCoreManager.stopCore(this);
        closeTunnel();
        super.onDestroy();
    }
}
