/*
 * Hosts the app's screens as fragments in one container and runs the startup sequence. onCreate
 * calls initVariables, which loads app data through ApiJobHandler, either from the saved copy or
 * freshly, depending on how the activity was opened and whether V2ray is connected. Once the data
 * is loaded, onApiJobFinished tries to show an interstitial ad, and each outcome ends in
 * loadHomeFragment adding HomeFragment as the home entry. For back presses, an open HomeFragment
 * drawer is closed first; otherwise backFragment either pops the back stack or shows ExitDialog
 * when the home entry is on top or the stack is empty.
 */
package proxyapp.abnervpn.vpn;

import calvolor.proxy.vpnmaster.R;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Objects;

import proxyapp.abnervpn.lib.v2ray.V2rayController;
import proxyapp.abnervpn.lib.v2ray.utils.AppConfigs;
import proxyapp.abnervpn.vpn.ads.admob.AdmobInterstitialAds;
import proxyapp.abnervpn.vpn.api.ApiJobHandler;
import proxyapp.abnervpn.vpn.dialogs.ExitDialog;
import proxyapp.abnervpn.vpn.fragments.HomeFragment;
import proxyapp.abnervpn.vpn.fragments.LogFragment;
import proxyapp.abnervpn.vpn.interfaces.ChangeFragmentListener;

public class MainActivity extends AppCompatActivity implements ChangeFragmentListener {

    private FragmentManager fragmentManager;
    /**
     * Back-stack name of the fragment last added with isHome true; it stays empty until the home
     * fragment is added, and backFragment compares the top entry against it.
     */
    private String MainFragmentName = "";

    @Override
    public void changeFragment(Fragment currentFragment, Fragment newFragment, String fragName, boolean isHome) {
        if (fragmentManager != null) {
            if (isHome) {
                MainFragmentName = fragName;
            }
            if (currentFragment != null) {
                fragmentManager.beginTransaction().add(R.id.am_fragment_container, newFragment, fragName).addToBackStack(fragName).hide(currentFragment).commit();
            } else {
                fragmentManager.beginTransaction().add(R.id.am_fragment_container, newFragment, fragName).addToBackStack(fragName).commit();
            }
        }
    }

    @Override
    public void backFragment() {
        if (this.fragmentManager != null) {
            if (this.fragmentManager.getBackStackEntryCount() > 0) {
                // Popping the home entry would remove the home fragment from the container, so the
                // exit dialog is shown instead.
                if (Objects.equals(this.fragmentManager.getBackStackEntryAt(this.fragmentManager.getBackStackEntryCount() - 1).getName(), this.MainFragmentName)) {
                    new ExitDialog(MainActivity.this);
                } else {
                    this.fragmentManager.popBackStackImmediate();
                }
            } else {
                new ExitDialog(MainActivity.this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only when HomeFragment is on top and its shared static drawer is open does back close
        // the drawer; every other case goes through backFragment.
        if (fragmentManager.getBackStackEntryCount() > 0 && Objects.equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName(), "HomeFragment") && HomeFragment.drawer != null && HomeFragment.drawer.isDrawerOpen(Gravity.LEFT)) {
            HomeFragment.drawer.closeDrawer(Gravity.LEFT);
        } else {
            backFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        initVariables();
    }

    private void initVariables() {
        this.fragmentManager = getSupportFragmentManager();
        ApiJobHandler.setConstructors(this);
        LogFragment.setLog("APP_OPEN", "---------");

        if (this.getIntent().getAction().equals("FROM_DISCONNECT_BTN")) {  // Opened via the disconnect button.
            // Sets the home screen's state to connected before HomeFragment is created for this
            // launch.
            HomeFragment.VPN_CONNECTION_STATE = HomeFragment.VPN_CONNECTED;
            ApiJobHandler.getAppDataFromSave(this, this, this::onApiJobFinished);
        } else if (V2rayController.getConnectionState() == AppConfigs.V2RAY_STATES.V2RAY_CONNECTED) { // VPN is connected
            ApiJobHandler.getAppDataFromSave(this, this, this::onApiJobFinished);
        } else {
            // Neither connected case applies, so app data is fetched anew instead of read from the
            // saved copy.
            ApiJobHandler.getAppData(MainActivity.this, this, this::onApiJobFinished);
        }
    }

    /**
     * Every outcome reaches loadHomeFragment: at once if the ad failed to load, or after a shown
     * ad is done.
     */
    private void onApiJobFinished() {
        new AdmobInterstitialAds(this, this, "after_splash_ads", true, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {
                if (isLoaded) {
                    interstitialAd.show(MainActivity.this);
                } else {
                    loadHomeFragment();
                }
            }

            @Override
            public void onInterstitialAdShowDone() {
                loadHomeFragment();
            }
        });
    }

    private void loadHomeFragment() {
        // Waits APPLICATION_LOAD_TIME before adding the fragment; if the transaction throws,
        // another attempt is scheduled with the same delay. The name "HomeFragment" with isHome
        // true is the name both onBackPressed and backFragment check.
        new Handler().postDelayed(() -> {
            try {
                changeFragment(null, new HomeFragment(), "HomeFragment", true);
            } catch (Exception e) {
                loadHomeFragment();
            }
        }, proxyapp.abnervpn.vpn.utils.AppConfigs.APPLICATION_LOAD_TIME);
    }
}
