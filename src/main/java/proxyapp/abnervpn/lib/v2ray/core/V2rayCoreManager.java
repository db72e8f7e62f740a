/*
 * Runs one V2Ray core session for a VPN service and reports its progress by broadcast. startCore
 * stops any earlier session, broadcasts CONNECTING, starts the core loop with the config and
 * tunnel, then broadcasts CONNECTED and begins a one-second tick on the main looper. Each tick
 * broadcasts elapsed time and traffic speeds, and ends the session through stopCore once the time
 * limit is reached. All state is static, so there is one running service at a time.
 */
package proxyapp.abnervpn.lib.v2ray.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import java.util.Locale;

import libv2ray.V2RayPoint;
import proxyapp.abnervpn.lib.v2ray.services.V2rayVpnService;
import proxyapp.abnervpn.lib.v2ray.utils.AppConfigs;

public class V2rayCoreManager {

    /**
     * Limit as HH:MM:SS, read again on every tick, so a change takes effect at the next tick; zero
     * or a value that fails to parse disables the limit.
     */
    public static String CONNECTION_LIMITATION_TIME = "00:40:00";
    private static final V2RayPoint v2RayPoint = new V2RayPoint();
    private static AppConfigs.V2RAY_STATES connectionState = AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED;
    private static V2rayVpnService runningService;
    private static Handler connectionHandler;
    /**
     * Start and last-tick times come from elapsedRealtime in milliseconds; the byte counts are the
     * totals seen at the last tick.
     */
    private static long connectionStartTime, lastTickTime, lastUplinkBytes, lastDownlinkBytes;

    public static AppConfigs.V2RAY_STATES getConnectionState() {
        return connectionState;
    }

    public static boolean startCore(V2rayVpnService service, String config, ParcelFileDescriptor tunnel) {
        // The same service starting again only restarts the core loop; a different service is
        // fully stopped first, which also stops that service's VPN.
        if (runningService == service) {
            v2RayPoint.stopLoop();
        } else if (runningService != null) {
            stopCore();
        }
        // Drops ticks from an earlier session so they cannot run against the new start time.
        if (connectionHandler != null) {
            connectionHandler.removeCallbacksAndMessages(null);
        }
        // Set before runLoop so that stopCore in the failure path has a service to notify and
        // stop.
        runningService = service;
        connectionState = AppConfigs.V2RAY_STATES.V2RAY_CONNECTING;
        sendConnectionInfo(service, "00:00:00", formatSpeed(0), formatSpeed(0));
        try {
            v2RayPoint.runLoop(config, tunnel);
        } catch (Exception e) {
            Log.e("V2rayCoreManager", "core refused the config: " + e);
            stopCore();
            return false;
        }
        // Reset only after the core accepted the config, so the first tick measures time and
        // traffic from zero.
        connectionStartTime = SystemClock.elapsedRealtime();
        lastTickTime = connectionStartTime;
        lastUplinkBytes = 0;
        lastDownlinkBytes = 0;
        connectionState = AppConfigs.V2RAY_STATES.V2RAY_CONNECTED;
        connectionHandler = new Handler(Looper.getMainLooper());
        sendTick();
        return true;
    }

    public static void stopCore() {
        if (runningService == null) {
            return;
        }
        // Cleared before stopping so that a repeated call returns at once.
        V2rayVpnService service = runningService;
        runningService = null;
        if (connectionHandler != null) {
            connectionHandler.removeCallbacksAndMessages(null);
        }
        v2RayPoint.stopLoop();
        connectionState = AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED;
        sendConnectionInfo(service, "00:00:00", formatSpeed(0), formatSpeed(0));
        service.stopVpnService();
    }

    /**
     * Ignores stop requests from a service that is no longer the running one.
     */
    public static void stopCore(V2rayVpnService service) {
        if (service == runningService) {
            stopCore();
        }
    }

    public static long getConnectedServerDelay() {
        return v2RayPoint.measureDelay();
    }

    private static void sendTick() {
        long now = SystemClock.elapsedRealtime();
        long duration = (now - connectionStartTime) / 1000;
        long limit = toSeconds(CONNECTION_LIMITATION_TIME);
        // Example: the default 00:40:00 gives 2400 seconds, so the tick at 2400 s stops the core
        // instead of broadcasting.
        if (limit > 0 && duration >= limit) {
            stopCore();
            return;
        }
        long uplinkBytes = v2RayPoint.getUplinkBytes();
        long downlinkBytes = v2RayPoint.getDownlinkBytes();
        long interval = now - lastTickTime;
        // Bytes per second from the change in running totals: 5120 new bytes over a 1000 ms
        // interval give 5120 * 1000 / 1000 = 5120, shown as 5 KB/s.
        long uploadSpeed = interval > 0 ? (uplinkBytes - lastUplinkBytes) * 1000 / interval : 0;
        long downloadSpeed = interval > 0 ? (downlinkBytes - lastDownlinkBytes) * 1000 / interval : 0;
        lastTickTime = now;
        lastUplinkBytes = uplinkBytes;
        lastDownlinkBytes = downlinkBytes;
        sendConnectionInfo(runningService, formatTime(duration), formatSpeed(uploadSpeed), formatSpeed(downloadSpeed));
        // Re-posts itself; stopCore or a new startCore ends the chain by clearing the handler's
        // queue.
        connectionHandler.postDelayed(V2rayCoreManager::sendTick, 1000);
    }

    private static void sendConnectionInfo(Context context, String duration, String uploadSpeed, String downloadSpeed) {
        Intent intent = new Intent(AppConfigs.CONNECTION_INFO_ACTION);
        // Limits delivery to this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("STATE", connectionState);
        intent.putExtra("DURATION", duration);
        intent.putExtra("UPLOAD_SPEED", uploadSpeed);
        intent.putExtra("DOWNLOAD_SPEED", downloadSpeed);
        context.sendBroadcast(intent);
    }

    /**
     * Returns -1 for anything without three numeric colon-separated parts.
     */
    private static long toSeconds(String time) {
        try {
            String[] parts = time.trim().split(":");
            return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Example: 3725 seconds gives 01:02:05; hours do not wrap at 24.
     */
    private static String formatTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Below 1024 in bytes, below 1048576 in whole kilobytes (truncated), otherwise megabytes with
     * one decimal, so 1572864 gives 1.5 MB/s.
     */
    private static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + " B/s";
        }
        if (bytesPerSecond < 1024 * 1024) {
            return bytesPerSecond / 1024 + " KB/s";
        }
        return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / 1048576f);
    }
}
