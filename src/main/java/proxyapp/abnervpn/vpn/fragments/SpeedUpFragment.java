/*
 * A fragment carrying only a static, app-wide speed-up flag.
 */
package proxyapp.abnervpn.vpn.fragments;

import androidx.fragment.app.Fragment;

public class SpeedUpFragment extends Fragment {
    public static boolean IS_SPEED_UP = false;
}
