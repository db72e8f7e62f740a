/*
 * Sets up process-wide state at startup by giving PreferencesUtils the application context and
 * initializing V2rayController with the launcher icon and app name.
 */
package proxyapp.abnervpn.vpn;

import calvolor.proxy.vpnmaster.R;

import android.app.Application;

import proxyapp.abnervpn.lib.v2ray.V2rayController;
import proxyapp.abnervpn.vpn.utils.PreferencesUtils;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize Preferences
        PreferencesUtils.setPreferenceContext(this);

        // Initialize V2ray
        V2rayController.init(this, R.drawable.ic_launcher, "Abner VPN");
    }
}
