/*
 * Tests for the screens reached from the side drawer: settings with the kill switch and custom
 * DNS, the contact form posted to the panel, and the about, share, rate and privacy links. They
 * also cover the connection-info screen when disconnected and connected, logs, and back
 * navigation. Results are checked through saved preferences, requests recorded by the panel and
 * intents the activity started.
 */
package proxyapp.abnervpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import calvolor.proxy.vpnmaster.R;
import proxyapp.abnervpn.vpn.fragments.HomeFragment;
import proxyapp.abnervpn.vpn.utils.AppConfigs;
import proxyapp.abnervpn.vpn.utils.PreferencesUtils;
import proxyapp.abnervpn.vpn.utils.ServersUtils;

public class DrawerTest extends AppTestBase {

    /**
     * Launches home, clicks a drawer entry and waits until the fragment with the given tag exists
     * and has a view, which it returns.
     */
    private View open(int entry, String tag) {
        launchHome();
        click(entry);
        waitFor(() -> fragment(tag) != null && fragment(tag).getView() != null);
        return fragment(tag).getView();
    }

    @Test
    public void settingsSaveKillSwitchAndOnlyValidDns() throws Exception {
        View settings = open(R.id.cnl_ll_setting, "SettingsFragment");
        JSONObject defaults = AppConfigs.APP_DATA.getJSONObject("server_setting_details");
        SwitchCompat killSwitch = settings.findViewById(R.id.fs_kill_switch);
        // One click on the switch must save KillSwitch as the string true.
        killSwitch.performClick();
        assertEquals("true", PreferencesUtils.getStringSinglePrefs("KillSwitch", "false"));

        EditText first = settings.findViewById(R.id.fs_et_fist_custom_dns);
        EditText second = settings.findViewById(R.id.fs_et_seconds_custom_dns);
        assertEquals(defaults.getString("default_first_dns"), first.getText().toString());
        // The DNS fields start at the panel's default and reject text that is not an address: 300
        // and dns both leave the field empty.
        first.setText("300");
        assertEquals("", first.getText().toString());
        first.setText("dns");
        assertEquals("", first.getText().toString());
        first.setText("9.9.9.9");
        // With a valid first server and an incomplete second one, saving stores only the first and
        // leaves SecondCustomDNS unset.
        second.setText("1.2");
        settings.findViewById(R.id.fs_save_dns_btn).performClick();
        assertEquals("9.9.9.9", PreferencesUtils.getStringSinglePrefs("FirstCustomDNS", ""));
        assertFalse(PreferencesUtils.isExistPref("SecondCustomDNS"));

        // Reset puts both panel defaults back in the fields and removes the saved first server.
        settings.findViewById(R.id.reset_dns).performClick();
        assertEquals(defaults.getString("default_first_dns"), first.getText().toString());
        assertEquals(defaults.getString("default_second_dns"), second.getText().toString());
        assertFalse(PreferencesUtils.isExistPref("FirstCustomDNS"));
    }

    @Test
    public void contactUsPostsTheFormAndGoesBack() {
        View contact = open(R.id.cnl_ll_contact_us, "ContactUsFragment");
        ((CheckBox) contact.findViewById(R.id.fcu_ch_speed)).setChecked(true);
        ((CheckBox) contact.findViewById(R.id.fcu_ch_servers)).setChecked(true);
        ((EditText) contact.findViewById(R.id.fcu_et_suggestion)).setText("More servers please");
        ((EditText) contact.findViewById(R.id.fcu_et_email)).setText("user@example.com");
        // Sending must pop the form and post one contact request whose issue fields are true for
        // the checked boxes and false for the rest.
        contact.findViewById(R.id.fcu_btn_send).performClick();
        waitFor(() -> fragment("ContactUsFragment") == null);
        assertEquals(1, panel.contacts().size());
        Map<String, String> sent = panel.contacts().get(0);
        assertEquals("contact", sent.get("action"));
        assertEquals("true", sent.get("speed_issue"));
        assertEquals("true", sent.get("servers_issue"));
        assertEquals("false", sent.get("application_issue"));
        assertEquals("false", sent.get("ads_issue"));
        assertEquals("More servers please", sent.get("description"));
        assertEquals("user@example.com", sent.get("email"));
    }

    @Test
    public void linksOpenThePanelsAddresses() throws Exception {
        View about = open(R.id.cnl_ll_about_us, "AboutUsFragment");
        JSONObject data = AppConfigs.APP_DATA;
        // Parallel arrays: each view must open ACTION_VIEW on the panel value under the key at the
        // same index. getNextStartedActivity consumes each intent, so they are read in click
        // order.
        int[] views = {R.id.fau_telegram_channel, R.id.fau_telegram_support, R.id.fau_website};
        String[] keys = {"telegram_channel", "telegram_support", "website_url"};
        for (int i = 0; i < views.length; i++) {
            about.findViewById(views[i]).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(data.getString(keys[i]), opened.getDataString());
        }
        // Back returns from the about screen before the remaining drawer entries are clicked.
        activity.onBackPressed();
        idle(100);

        click(R.id.cnl_ll_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must end with the panel's update link; rate us opens the store page of
        // the app's own package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(data.getJSONObject("version_details").getString("update_button_event_url")));
        click(R.id.cnl_ll_rate_us);
        assertEquals("market://details?id=calvolor.proxy.vpnmaster", shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.cnl_ll_privacy_policies);
        assertEquals(data.getString("privacy_policies_url"), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void connectionInfoShowsTheUsersAddressWhenNotConnected() throws Exception {
        // Turns on Robolectric's check of receiver export flags for this test only; the finally
        // block clears it so other tests run without it.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            View info = open(R.id.cnl_ll_connection, "ConnectionFragment");
            assertEquals("CONNECTION NOT SECURE.", ((TextView) info.findViewById(R.id.fc_tv_connection_status)).getText().toString());
            String country = panel.data().getJSONObject("ip_info").getString("country");
            // The location fills in once the IP lookup against the panel returns; the address
            // shown is 127.0.0.1.
            waitFor(() -> ((TextView) info.findViewById(R.id.fc_tv_location)).getText().toString().equals(country));
            assertEquals("127.0.0.1", ((TextView) info.findViewById(R.id.fc_tv_ip)).getText().toString());
            int receivers = shadowOf(app).getRegisteredReceivers().size();
            activity.onBackPressed();
            idle(100);
            // Leaving the screen must unregister exactly one receiver.
            assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    @Test
    public void connectionInfoShowsTheServerAndSpeedsWhenConnected() throws Exception {
        launchHome();
        connect();
        click(R.id.cnl_ll_connection);
        waitFor(() -> fragment("ConnectionFragment") != null && fragment("ConnectionFragment").getView() != null);
        View info = fragment("ConnectionFragment").getView();
        // When connected, the screen shows the selected server's address and title instead of the
        // user's.
        assertEquals("YOU ARE CONNECTED!", ((TextView) info.findViewById(R.id.fc_tv_connection_status)).getText().toString());
        assertEquals(ServersUtils.SELECTED_SERVER.getString("vpn_server_ip"), ((TextView) info.findViewById(R.id.fc_tv_ip)).getText().toString());
        assertEquals(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"), ((TextView) info.findViewById(R.id.fc_tv_location)).getText().toString());
        // 1.1 s of looper time lets a tick broadcast speeds, and every formatted speed ends in /s.
        idle(1100);
        assertTrue(((TextView) info.findViewById(R.id.fc_tv_download)).getText().toString().endsWith("/s"));
    }

    @Test
    public void logsShowCopyAndClear() {
        View logs = open(R.id.cnl_ll_logs, "LogFragment");
        EditText log = logs.findViewById(R.id.et_logs_data);
        // The launch logs an APP_OPEN entry, which copying puts on the clipboard; clearing empties
        // the field and removes the LOGS preference.
        assertTrue(log.getText().toString().contains("APP_OPEN"));
        logs.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("APP_OPEN"));
        logs.findViewById(R.id.btn_clear).performClick();
        assertEquals("", log.getText().toString());
        assertFalse(PreferencesUtils.isExistPref("LOGS"));
    }

    /**
     * Robolectric draws no frames, so the drawer's settle animation is stepped by hand. It takes
     * up to 100 steps of 16 ms (about 1.6 s), each followed by computeScroll, and stops once the
     * drawer reaches the wanted state. Returns whether the drawer ends open.
     */
    private boolean settleDrawer(boolean open) {
        for (int frame = 0; frame < 100 && HomeFragment.drawer.isDrawerOpen(Gravity.LEFT) != open; frame++) {
            idle(16);
            HomeFragment.drawer.computeScroll();
        }
        return HomeFragment.drawer.isDrawerOpen(Gravity.LEFT);
    }

    @Test
    public void backClosesDrawerPopsScreenAndAsksToExit() {
        launchHome();
        click(R.id.fh_ib_drawer);
        assertTrue(settleDrawer(true));
        // Back first closes the open drawer.
        activity.onBackPressed();
        assertFalse(settleDrawer(false));

        // Next, back pops a screen opened from the drawer.
        click(R.id.cnl_ll_setting);
        waitFor(() -> fragment("SettingsFragment") != null);
        activity.onBackPressed();
        idle(100);
        assertTrue(fragment("SettingsFragment") == null);

        // On home, back asks to exit, and confirming finishes the activity.
        activity.onBackPressed();
        idle(100);
        assertTrue(dialogShows(R.id.dyn_tv_description, "Are you want exit application?"));
        dialog().findViewById(R.id.dyn_btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
