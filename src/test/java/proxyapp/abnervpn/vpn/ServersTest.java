/*
 * Checks the servers screen: one row per v2ray entry of the panel's free_servers, each with its
 * title, subtitle, signal icon, selected mark and a ping; search filtering by title; and picking a
 * server both while idle and while connected. Rows are read by child index after a forced layout,
 * so a row index matches its adapter position only while every row fits on the 1080x1920 area used
 * by layout. otherThanSelected picks a row that differs from the current selection, so the picking
 * tests always change the server.
 */
package proxyapp.abnervpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import calvolor.proxy.vpnmaster.R;
import proxyapp.abnervpn.lib.v2ray.V2rayController;
import proxyapp.abnervpn.lib.v2ray.utils.AppConfigs;
import proxyapp.abnervpn.vpn.fragments.HomeFragment;
import proxyapp.abnervpn.vpn.utils.PreferencesUtils;
import proxyapp.abnervpn.vpn.utils.ServersUtils;

public class ServersTest extends AppTestBase {

    /**
     * Opens the list from home and waits until ServersFragment exists and has a view before laying
     * out its RecyclerView.
     */
    private RecyclerView openServers() {
        click(R.id.fh_ll_servers_list);
        waitFor(() -> fragment("ServersFragment") != null && fragment("ServersFragment").getView() != null);
        return layout(fragment("ServersFragment").getView().findViewById(R.id.server_recycler_view));
    }

    /**
     * Measures and lays out the list at an exact 1080x1920 so that adapter rows become child
     * views. Without this, getChildAt would find no rows.
     */
    private RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private String title(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.is_server_name)).getText().toString();
    }

    /**
     * Counts only the free_servers entries whose protocol is "v2ray", since those are the only
     * ones the list shows.
     */
    private int v2rayServers() throws Exception {
        JSONArray servers = panel.data().getJSONObject("app_data").getJSONArray("free_servers");
        int count = 0;
        for (int i = 0; i < servers.length(); i++) {
            if (servers.getJSONObject(i).getString("vpn_server_protocol").equals("v2ray")) count++;
        }
        return count;
    }

    @Test
    public void listShowsEveryV2rayServerWithItsDetailsAndPing() throws Exception {
        launchHome();
        RecyclerView list = openServers();
        assertEquals(v2rayServers(), list.getAdapter().getItemCount());
        // Equal child and item counts mean every server fits on screen, which the child-index
        // lookups below depend on.
        assertEquals(v2rayServers(), list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            // This is the app's utils AppConfigs, written out in full because the v2ray library's
            // AppConfigs is imported. Its order must match the row order.
            JSONObject server = proxyapp.abnervpn.vpn.utils.AppConfigs.FREE_SERVERS_LIST.getJSONObject(i);
            View item = list.getChildAt(i);
            assertEquals(server.getString("vpn_server_en_title"), title(list, i));
            assertEquals(server.getString("vpn_server_en_sub_title"), ((TextView) item.findViewById(R.id.is_server_desc)).getText().toString());
            // Signal "a" maps to ic_signal4, "b" to ic_signal3, and any other value to ic_signal2.
            int signal = server.getString("vpn_server_signal").equals("a") ? R.drawable.ic_signal4 : server.getString("vpn_server_signal").equals("b") ? R.drawable.ic_signal3 : R.drawable.ic_signal2;
            assertEquals(signal, shadowOf(((ImageView) item.findViewById(R.id.is_server_signal)).getDrawable()).getCreatedFromResId());
            // The selected mark is decided by vpn_server_id, not by title.
            boolean selected = server.getString("vpn_server_id").equals(ServersUtils.SELECTED_SERVER.getString("vpn_server_id"));
            assertEquals(selected ? R.drawable.ic_selected : R.drawable.ic_not_selected, shadowOf(((ImageView) item.findViewById(R.id.is_server_selected)).getDrawable()).getCreatedFromResId());
        }
        TextView ping = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.is_server_ping);
        // Ping results arrive later; the last row must end up with text like "42 ms".
        waitFor(() -> ping.getText().toString().matches("\\d+ ms"));
    }

    @Test
    public void searchFiltersByTitleFromTwoCharacters() throws Exception {
        launchHome();
        RecyclerView list = openServers();
        EditText search = fragment("ServersFragment").getView().findViewById(R.id.servers_et_search);
        String title = title(list, 1);
        // A single character must leave every server listed, because filtering only starts from
        // two characters.
        search.setText(title.substring(0, 1));
        assertEquals(v2rayServers(), list.getAdapter().getItemCount());
        // Three characters taken from inside the title and upper-cased still match, so the search
        // ignores case and is not limited to the start of the title. The title must have at least
        // 4 characters.
        search.setText(title.substring(1, 4).toUpperCase());
        assertTrue(list.getAdapter().getItemCount() < v2rayServers());
        // The list is laid out again after filtering so that row 0 shows the first match, which
        // must be the title the search text came from.
        assertEquals(title, title(layout(list), 0));
    }

    /**
     * Returns 1 when row 0 is already the selected server, otherwise 0.
     */
    private int otherThanSelected() throws Exception {
        return ServersUtils.SELECTED_SERVER.getString("vpn_server_id").equals(proxyapp.abnervpn.vpn.utils.AppConfigs.FREE_SERVERS_LIST.getJSONObject(0).getString("vpn_server_id")) ? 1 : 0;
    }

    @Test
    public void pickingAServerSavesItAndShowsItAtHome() throws Exception {
        launchHome();
        RecyclerView list = openServers();
        int other = otherThanSelected();
        String title = title(list, other);
        list.getChildAt(other).findViewById(R.id.is_server_holder).performClick();
        // idle(300) lets the click's work finish before the saved server, the closed
        // ServersFragment and the home title are checked.
        idle(300);
        assertEquals(title, PreferencesUtils.getSavedServer().getString("vpn_server_en_title"));
        assertEquals(null, fragment("ServersFragment"));
        assertEquals(title, text(R.id.fh_tv_server_name));
    }

    @Test
    public void pickingWhileConnectedStopsAndOffersToConnectToTheNewServer() throws Exception {
        launchHome();
        connect();
        RecyclerView list = openServers();
        int other = otherThanSelected();
        String title = title(list, other);
        list.getChildAt(other).findViewById(R.id.is_server_holder).performClick();
        idle(300);
        // Picking while connected first disconnects, then asks through a yes/no dialog with
        // exactly this text.
        assertEquals(AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED, V2rayController.getConnectionState());
        assertTrue(dialogShows(R.id.dyn_tv_description, "Select Server Has been Changed, Do you want to connect to new server?"));
        dialog().findViewById(R.id.dyn_btn_yes).performClick();
        // After "yes", playServiceStart lets the VPN service start, and the new connection must
        // reach VPN_CONNECTED using the picked server.
        playServiceStart();
        waitFor(() -> HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED);
        assertEquals(title, ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
    }
}
