/*
 * Shared settings for the VPN service: intent extra keys, the notification channel and id, and two
 * mutable fields that init fills with the notification's icon and title.
 */
package proxyapp.abnervpn.lib.v2ray.utils;

public class AppConfigs {
    public static final String CONNECTION_INFO_ACTION = "ABNER_CONNECTION_INFO";
    public static final String NOTIFICATION_OPEN_ACTION = "FROM_DISCONNECT_BTN";
    public static final String NOTIFICATION_CHANNEL_ID = "ABNER_V2RAY_CONNECTION";
    public static final int NOTIFICATION_ID = 1;
    public static final String EXTRA_REMARK = "V2RAY_REMARK";
    public static final String EXTRA_CONFIG = "V2RAY_CONFIG";
    public static final String EXTRA_BLOCKED_APPS = "V2RAY_BLOCKED_APPS";
    /**
     * Stays 0 until V2rayController.init sets it.
     */
    public static int APPLICATION_ICON;
    public static String APPLICATION_NAME;

    public enum V2RAY_STATES {
        V2RAY_CONNECTED,
        V2RAY_CONNECTING,
        V2RAY_DISCONNECTED
    }
}
