package proxyapp.abnervpn.vpn.interfaces;

import androidx.fragment.app.Fragment;

public interface ChangeFragmentListener {
    void changeFragment(Fragment hide, Fragment show, String name, boolean isHome);

    void backFragment();
}
