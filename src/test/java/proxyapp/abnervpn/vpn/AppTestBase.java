/*
 * Shared Robolectric setup for app tests. Each test starts a local panel server, points the app's
 * API addresses at it and resets the static state that would otherwise carry over from an earlier
 * test. Helpers launch MainActivity, advance the paused main looper, poll for conditions, read
 * views and dialogs, and play the VPN service start that the app requests, since Robolectric only
 * records a started service and does not run it.
 */
package proxyapp.abnervpn.vpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

import com.google.android.gms.ads.MobileAds;

import calvolor.proxy.vpnmaster.R;
import panel.PanelServer;
import proxyapp.abnervpn.lib.v2ray.V2rayController;
import proxyapp.abnervpn.lib.v2ray.core.V2rayCoreManager;
import proxyapp.abnervpn.lib.v2ray.services.V2rayVpnService;
import proxyapp.abnervpn.vpn.ads.AdsServicesWrapper;
import proxyapp.abnervpn.vpn.ads.admob.AdmobWrapper;
import proxyapp.abnervpn.vpn.dialogs.DisconnectDialog;
import proxyapp.abnervpn.vpn.fragments.HomeFragment;
import proxyapp.abnervpn.vpn.utils.AppConfigs;
import proxyapp.abnervpn.vpn.utils.BlockedAppsUtils;
import proxyapp.abnervpn.vpn.utils.ServersUtils;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PanelServer panel;
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUpPanel() throws Exception {
        app = RuntimeEnvironment.getApplication();
        panel = PanelServer.start();
        panel.reset();
        AppConfigs.API_URL = panel.url() + "app/";
        AppConfigs.IP_INFO_API_URL = panel.url() + "json";
        AppConfigs.USER_COUNTRY = "U";
        AppConfigs.USER_IP = "";
        AppConfigs.APP_DATA = null;
        // Private static field, so it is cleared through reflection.
        Field services = AdsServicesWrapper.class.getDeclaredField("ADS_SERVICES");
        services.setAccessible(true);
        services.set(null, null);
        AdmobWrapper.IS_ADMOB_ENABLED = false;
        MobileAds.setNoFill(false);
        BlockedAppsUtils.REMOTE_BLOCKED_APPS = new ArrayList<>();
        ServersUtils.SELECTED_SERVER = null;
        HomeFragment.VPN_CONNECTION_STATE = HomeFragment.VPN_DISCONNECTED;
        HomeFragment.LAST_VPN_CONNECTION_STATE = HomeFragment.VPN_DISCONNECTED;
        DisconnectDialog.disconnectNativeAds = null;
        // A null prepare result makes VpnService.prepare report the permission as already granted,
        // so no consent screen is started.
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void stopConnection() {
        // Stops any session left running and restores the default limit, which some tests shorten.
        V2rayController.StopV2ray(app);
        V2rayCoreManager.CONNECTION_LIMITATION_TIME = "00:40:00";
    }

    protected MainActivity launch(String action) {
        Intent intent = new Intent(app, MainActivity.class).setAction(action);
        // setup() drives the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    protected HomeFragment launchHome() {
        launch(Intent.ACTION_MAIN);
        waitFor(() -> fragment("HomeFragment") != null && fragment("HomeFragment").getView() != null);
        return (HomeFragment) fragment("HomeFragment");
    }

    protected Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected void idle(long millis) {
        // Advances the main looper's clock by the given time and runs the tasks that fall due;
        // this also moves SystemClock and so drives the core's tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void waitFor(BooleanSupplier condition) {
        // Polls for up to 15 seconds of real time. Each round runs 20 ms of looper time and sleeps
        // 5 ms so background work such as panel requests can progress, and it fails with an
        // assertion once the deadline passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached", System.currentTimeMillis() < end);
            idle(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    protected AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected boolean dialogShows(int textId, String text) {
        AlertDialog dialog = dialog();
        // False when no dialog has been shown yet or the latest one is dismissed.
        if (dialog == null || !dialog.isShowing()) return false;
        TextView view = dialog.findViewById(textId);
        return view != null && text.equals(view.getText().toString());
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Runs work that the click posted to the main looper.
        idle(10);
    }

    protected void connect() {
        click(R.id.fh_iv_connection);
        // The click only requests the service; it is started here by hand before waiting for the
        // connected state.
        playServiceStart();
        waitFor(() -> HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED);
    }

    protected V2rayVpnService playServiceStart() {
        // Takes the next recorded start request, so each request is played once; startCommand uses
        // flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(started != null);
        return Robolectric.buildService(V2rayVpnService.class, started).create().startCommand(0, 1).get();
    }
}
