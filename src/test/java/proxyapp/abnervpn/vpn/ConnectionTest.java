/*
 * Connection tests against the local panel. They cover starting with the selected server and
 * showing the timer, and moving off a server whose delay test fails. They also cover disconnecting
 * from the connected and connecting states, ending a session at its time limit after a boost, and
 * reopening the app from the service notification. Each test plays the requested service start
 * itself and waits on HomeFragment's static state and the core's state.
 */
package proxyapp.abnervpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import calvolor.proxy.vpnmaster.R;
import proxyapp.abnervpn.lib.v2ray.V2rayController;
import proxyapp.abnervpn.lib.v2ray.core.V2rayCoreManager;
import proxyapp.abnervpn.lib.v2ray.services.V2rayVpnService;
import proxyapp.abnervpn.lib.v2ray.utils.AppConfigs;
import proxyapp.abnervpn.vpn.fragments.HomeFragment;
import proxyapp.abnervpn.vpn.utils.CryptoUtils;
import proxyapp.abnervpn.vpn.utils.PreferencesUtils;
import proxyapp.abnervpn.vpn.utils.ServersUtils;

public class ConnectionTest extends AppTestBase {

    /**
     * Records the STATE of each connection broadcast only when it differs from the previous one,
     * since ticks repeat CONNECTED every second: CONNECTING, CONNECTED, CONNECTED is stored as
     * [V2RAY_CONNECTING, V2RAY_CONNECTED].
     */
    private List<String> recordStates() {
        List<String> states = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getSerializableExtra("STATE").toString();
                if (states.isEmpty() || !states.get(states.size() - 1).equals(state)) states.add(state);
            }
        }, new IntentFilter("ABNER_CONNECTION_INFO"));
        return states;
    }

    /**
     * Finds a v2ray server whose decoded config contains none of the panel's open port numbers as
     * text, so its delay test is expected to fail; throws if every v2ray server mentions an open
     * port.
     */
    private JSONObject deadServer() throws Exception {
        JSONArray servers = panel.data().getJSONObject("app_data").getJSONArray("free_servers");
        JSONArray open = panel.data().getJSONArray("open_ports");
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            String config = CryptoUtils.Base64Decode(server.getString("vpn_server_config"));
            boolean live = false;
            for (int p = 0; p < open.length(); p++) live |= config.contains(String.valueOf(open.getInt(p)));
            if (server.getString("vpn_server_protocol").equals("v2ray") && !live) return server;
        }
        throw new AssertionError("no dead server in the panel data");
    }

    @Test
    public void connectStartsTheCoreWithTheSelectedServerAndShowsTheTimer() throws Exception {
        // One blocked app saved under key 0 must reach the blocked-apps extra of the start
        // request.
        app.getSharedPreferences("blockedAppList", Context.MODE_PRIVATE).edit().putString("0", "com.example.local").commit();
        List<String> states = recordStates();
        launchHome();
        click(R.id.fh_iv_connection);
        // Peeking leaves the request queued, so playServiceStart below still consumes it.
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(CryptoUtils.Base64Decode(ServersUtils.SELECTED_SERVER.getString("vpn_server_config")), started.getStringExtra(AppConfigs.EXTRA_CONFIG));
        assertTrue(started.getStringArrayListExtra(AppConfigs.EXTRA_BLOCKED_APPS).contains("com.example.local"));
        // Clock readings taken before and after the start bound the timer: the shown seconds must
        // lie between the time elapsed since after the start and since before it.
        long startedBefore = SystemClock.elapsedRealtime();
        V2rayVpnService service = playServiceStart();
        long startedAfter = SystemClock.elapsedRealtime();
        waitFor(() -> HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED);
        assertEquals(List.of("V2RAY_CONNECTING", "V2RAY_CONNECTED"), states);
        assertEquals(AppConfigs.V2RAY_STATES.V2RAY_CONNECTED, V2rayController.getConnectionState());
        // 2.1 s of looper time lets at least two ticks update the timer.
        idle(2100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fh_ll_timing).getVisibility());
        long now = SystemClock.elapsedRealtime();
        String shown = text(R.id.fh_tv_timer_normal);
        assertTrue(shown, shown.matches("00:\\d\\d:\\d\\d"));
        // Minutes and seconds are read after the 00: prefix; for example, 00:00:02 gives 2.
        long seconds = Long.parseLong(shown.substring(3, 5)) * 60 + Long.parseLong(shown.substring(6));
        assertTrue(shown, seconds >= (now - startedAfter) / 1000 && seconds <= (now - startedBefore) / 1000);
        assertEquals(ServersUtils.NORMAL_CONNECTION_TIME_LIMIT, text(R.id.fh_tv_timer_end));

        // A second start command with the same intent and start id 2 must leave the session
        // connected and the service running.
        service.onStartCommand(started, 0, 2);
        assertEquals(AppConfigs.V2RAY_STATES.V2RAY_CONNECTED, V2rayController.getConnectionState());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failedDelayTestChangesServerAndReconnects() throws Exception {
        // Makes home select the saved server, which is the dead one saved next.
        panel.data().getJSONObject("app_data").getJSONObject("server_setting_details").put("default_server_selection", "saved");
        JSONObject dead = deadServer();
        PreferencesUtils.saveServer(dead);
        launchHome();
        assertEquals(dead.getString("vpn_server_id"), ServersUtils.SELECTED_SERVER.getString("vpn_server_id"));
        click(R.id.fh_iv_connection);
        playServiceStart();
        // After the failed delay test the app requests a new start with a different server, whose
        // name must also be shown.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertNotEquals(dead.getString("vpn_server_id"), ServersUtils.SELECTED_SERVER.getString("vpn_server_id"));
        assertEquals(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"), text(R.id.fh_tv_server_name));
        playServiceStart();
        waitFor(() -> HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED);
    }

    @Test
    public void disconnectFromConnectedAndFromConnecting() {
        launchHome();
        connect();
        click(R.id.fh_iv_connection);
        waitFor(() -> dialogShows(R.id.dyn_tv_description, "Are you sure to disconnect?"));
        dialog().findViewById(R.id.dyn_btn_yes).performClick();
        waitFor(() -> HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_DISCONNECTED);
        assertEquals(AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED, V2rayController.getConnectionState());

        // The first click begins connecting and the second asks to disconnect. The start request
        // is played only after confirming, and both the screen and the core must end disconnected.
        click(R.id.fh_iv_connection);
        assertEquals(HomeFragment.VPN_CONNECTING, HomeFragment.VPN_CONNECTION_STATE);
        click(R.id.fh_iv_connection);
        assertTrue(dialogShows(R.id.dyn_tv_description, "Are you sure to disconnect?"));
        dialog().findViewById(R.id.dyn_btn_yes).performClick();
        playServiceStart();
        waitFor(() -> HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_DISCONNECTED
                && V2rayController.getConnectionState() == AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED);
    }

    @Test
    public void limitEndsTheConnectionAndBoostRaisesIt() {
        launchHome();
        connect();
        // Connecting shows the normal-limit dialog; its button raises the limit to the super one
        // on both the screen and the core.
        assertTrue(dialogShows(R.id.dct_description, ServersUtils.NORMAL_CONNECTION_TIME_EN_DIALOG));
        dialog().findViewById(R.id.dct_btn_click).performClick();
        waitFor(() -> ServersUtils.SUPER_CONNECTION_TIME_LIMIT.equals(text(R.id.fh_tv_timer_end)));
        assertEquals(ServersUtils.SUPER_CONNECTION_TIME_LIMIT, V2rayCoreManager.CONNECTION_LIMITATION_TIME);

        // The limit is read on each tick, so 5 s ends the session at the first tick at or past 5
        // s, which broadcasts DISCONNECTED.
        V2rayCoreManager.CONNECTION_LIMITATION_TIME = "00:00:05";
        waitFor(() -> V2rayController.getConnectionState() == AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED);
        waitFor(() -> HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_DISCONNECTED);
    }

    @Test
    public void notificationOpensTheAppFromSavedData() throws Exception {
        launchHome();
        click(R.id.fh_iv_connection);
        V2rayVpnService service = playServiceStart();
        // The content intent of the foreground notification must reopen MainActivity with the
        // FROM_DISCONNECT_BTN action.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Abner VPN", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("FROM_DISCONNECT_BTN", open.getAction());
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        waitFor(() -> HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED);

        controller.destroy();
        // Before relaunching, the saved-data time is overwritten and the panel is taken down, so
        // the reopened activity must restore the connected state without reaching the panel.
        PreferencesUtils.setStringSinglePref("app_data_save_time", "100000");
        panel.setDown(true);
        activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        waitFor(() -> fragment("HomeFragment") != null);
        assertEquals(HomeFragment.VPN_CONNECTED, HomeFragment.VPN_CONNECTION_STATE);
    }
}
