/*
 * Points the API and IP lookup URLs at a local PanelServer, builds the launcher activity under
 * Robolectric, and waits up to 30 s for the home fragment's view. Background threads post their
 * results to the main looper, so the loop advances it in 50 ms steps with short sleeps between
 * them. It then prints the selected server and the connection state, and fails if the home screen
 * never appears.
 */
package proxyapp.abnervpn.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calvolor.proxy.vpnmaster.R;
import panel.PanelServer;
import proxyapp.abnervpn.vpn.fragments.HomeFragment;
import proxyapp.abnervpn.vpn.utils.AppConfigs;

/** Starts the app as Android's launcher would, with Robolectric as the host, against the stand-in panel. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PanelServer panel = PanelServer.start();
        // Set before the activity is built, so the start-up requests go to the panel.
        AppConfigs.API_URL = panel.url() + "app/";
        AppConfigs.IP_INFO_API_URL = panel.url() + "json";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        long end = System.currentTimeMillis() + 30000;
        Fragment home = null;
        while ((home == null || home.getView() == null) && System.currentTimeMillis() < end) {
            // Robolectric's paused looper runs nothing on its own; idleFor advances its clock and
            // runs the posted tasks, and the sleep gives worker threads time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            home = activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.FRAGMENT_NAME);
        }
        if (home == null || home.getView() == null) {
            throw new IllegalStateException("the home screen did not come up");
        }
        TextView server = home.getView().findViewById(R.id.fh_tv_server_name);
        System.out.println("Home screen: selected server \"" + server.getText() + "\"");
        // Maps HomeFragment's static state to text; any value other than connected or connecting
        // is shown as not connected.
        System.out.println("Connect button: " + (HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED ? "connected"
                : HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTING ? "connecting" : "not connected, tap to connect"));
    }
}
