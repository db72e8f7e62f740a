/*
 * Checks the start-up paths. A normal start shows and saves the selected server and caches the
 * panel answer with its save time. Other tests cover servers without flags, a missing network with
 * a retry, the panel being down with or without saved data, a blocked device, and a panel answer
 * whose default protocol is not v2ray, which is rejected and never cached.
 */
package proxyapp.abnervpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import calvolor.proxy.vpnmaster.R;
import proxyapp.abnervpn.vpn.utils.PreferencesUtils;
import proxyapp.abnervpn.vpn.utils.ServersUtils;

public class StartUpTest extends AppTestBase {

    @Test
    public void startUpShowsTheSelectedServerAndCachesTheAnswer() throws Exception {
        launchHome();
        String title = ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title");
        assertEquals(title, text(R.id.fh_tv_server_name));
        assertEquals(title, PreferencesUtils.getSavedServer().getString("vpn_server_en_title"));
        // The cached panel answer is the raw JSON with status "success".
        JSONObject cached = new JSONObject(PreferencesUtils.getStringSinglePrefs("app_data", "{}"));
        assertEquals("success", cached.getString("status"));
        // The save time is stored in seconds, so it is compared with currentTimeMillis divided by
        // 1000 and must be less than a minute old.
        long savedAt = Long.parseLong(PreferencesUtils.getStringSinglePrefs("app_data_save_time", "0"));
        assertTrue(System.currentTimeMillis() / 1000 - savedAt < 60);
    }

    @Test
    public void serverWithoutAFlagStillShowsItsTitle() throws Exception {
        JSONArray servers = panel.data().getJSONObject("app_data").getJSONArray("free_servers");
        // Removing the flag from every server must not stop the title from being shown.
        for (int i = 0; i < servers.length(); i++) servers.getJSONObject(i).remove("vpn_server_flag");
        launchHome();
        assertEquals(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"), text(R.id.fh_tv_server_name));
    }

    @Test
    public void noNetworkShowsRetryDialogThatReachesHomeOnceBack() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored; a null active network makes
        // the app see itself offline.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(Intent.ACTION_MAIN);
        waitFor(() -> dialogShows(R.id.dc_title, "Network Error"));
        // The network is restored before "retry" is pressed, so the retry must carry start-up on
        // to HomeFragment.
        shadowOf(cm).setActiveNetworkInfo(connected);
        dialog().findViewById(R.id.dc_btn_click).performClick();
        waitFor(() -> fragment("HomeFragment") != null);
    }

    @Test
    public void panelDownUsesFreshSavedDataElseShowsServerError() {
        // With the panel down and nothing saved yet, start-up must stop at "Server Error".
        panel.setDown(true);
        launch(Intent.ACTION_MAIN);
        waitFor(() -> dialogShows(R.id.dc_title, "Server Error"));
        controller.destroy();

        // A successful start saves the panel answer, so the next start, made with the panel down
        // again, must still reach home using that just-saved data.
        panel.setDown(false);
        launchHome();
        controller.destroy();

        panel.setDown(true);
        launchHome();
    }

    @Test
    public void blockedDeviceStopsAtTheBlockedDialog() throws Exception {
        // The UUID preference is set before launch so that the app identifies itself with an id
        // that is on the panel's blocked list.
        panel.data().getJSONArray("blocked_device_ids").put("BLOCKED-DEVICE-1");
        PreferencesUtils.setStringSinglePref("UUID", "BLOCKED-DEVICE-1");
        launch(Intent.ACTION_MAIN);
        waitFor(() -> dialogShows(R.id.dc_title, "your device is blocked"));
        // Even after 3000 ms of idle time, start-up must not move past the blocked dialog.
        idle(3000);
        assertNull(fragment("HomeFragment"));
    }

    @Test
    public void panelWithoutV2rayProtocolIsAnInvalidAnswer() throws Exception {
        // A default_protocol other than v2ray makes the whole answer invalid. The app shows an
        // error, never opens home, and does not cache the answer under app_data.
        panel.data().getJSONObject("app_data").getJSONObject("server_setting_details").put("default_protocol", "openvpn");
        launch(Intent.ACTION_MAIN);
        waitFor(() -> dialogShows(R.id.dc_title, "Invalid Server Response"));
        assertNull(fragment("HomeFragment"));
        assertFalse(PreferencesUtils.isExistPref("app_data"));
    }
}
