/*
 * Callback for replacing the shown fragment with a named one, marked home or not, and for going
 * back.
 */
package proxyapp.abnervpn.vpn.interfaces;

import androidx.fragment.app.Fragment;

public interface ChangeFragmentListener {
    void changeFragment(Fragment currentFragment, Fragment newFragment, String fragName, boolean isHome);

    void backFragment();
}
