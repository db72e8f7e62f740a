/*
 * Runs the home screen of the VPN client: one button starts, tests or stops a tunnel through
 * V2rayController, and the screen shows its state. The state lives in the static fields
 * VPN_CONNECTION_STATE and LAST_VPN_CONNECTION_STATE, and setFragmentState writes them. It is
 * called from click handlers, from a broadcast receiver on "ABNER_CONNECTION_INFO", from the
 * server-change listener and from ad callbacks. A connect goes prepareConnection, then the VPN
 * permission check, then startConnection. When the service reports it is connected, testConnection
 * may measure the delay and switch servers, and loadAfterConnectAds shows ads before the screen
 * says "Connection Secure". A disconnect passes through an interstitial ad and a DisconnectDialog,
 * and onDestroy unregisters the receiver and releases the native ads.
 */
package proxyapp.abnervpn.vpn.fragments;

import calvolor.proxy.vpnmaster.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import proxyapp.abnervpn.lib.v2ray.V2rayController;
import proxyapp.abnervpn.vpn.ads.AdsServicesWrapper;
import proxyapp.abnervpn.vpn.ads.admob.AdmobInterstitialAds;
import proxyapp.abnervpn.vpn.ads.admob.AdmobNativeAds;
import proxyapp.abnervpn.vpn.ads.custom.CustomBanner;
import proxyapp.abnervpn.vpn.dialogs.ChangeServerDialog;
import proxyapp.abnervpn.vpn.dialogs.ConnectionTimeDialog;
import proxyapp.abnervpn.vpn.dialogs.DisconnectDialog;
import proxyapp.abnervpn.vpn.dialogs.GoogleReviewDialog;
import proxyapp.abnervpn.vpn.dialogs.ProcessDialog;
import proxyapp.abnervpn.vpn.dialogs.UpdateDialog;
import proxyapp.abnervpn.vpn.interfaces.ChangeFragmentListener;
import proxyapp.abnervpn.vpn.network.HttpRequestWrapper;
import proxyapp.abnervpn.vpn.network.NetworkUtils;
import proxyapp.abnervpn.vpn.utils.AppConfigs;
import proxyapp.abnervpn.vpn.utils.BlockedAppsUtils;
import proxyapp.abnervpn.vpn.utils.CryptoUtils;
import proxyapp.abnervpn.vpn.utils.ServersUtils;

/**
 * Fragment for the main connect screen; the host activity must implement ChangeFragmentListener.
 */
public class HomeFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; every view lookup in this class goes through it, so
     * nothing here may run before onCreateView.
     */
    private View HomeFragmentView;
    public static final String FRAGMENT_NAME = "HomeFragment";
    private ChangeFragmentListener changeFragmentListener;
    /**
     * Static, so it holds the drawer of the most recently created home view.
     */
    public static DrawerLayout drawer;
    private ImageView ivConnection, ivConnectingRing, ivServerFlag;
    private TextView tvServerName, tvTimerNormal, tvTimerLimit;
    /**
     * Set when the user cancels while connecting; the receiver and the delay callback check it so
     * a late connected event stops the tunnel instead of testing it.
     */
    private boolean isStopConnectionRequested = false;
    private ProcessDialog processDialog;
    private BroadcastReceiver mainBroadcastReceiver;
    private RotateAnimation rotateAnimation;
    /**
     * When non-null, the first switch into the connected state also opens ConnectionTimeDialog.
     */
    private JSONObject rewardedInterstitialAdsToken;
    private AdmobNativeAds homeNativeAd, disconnectNativeAd;
    public static final int VPN_DISCONNECTED = 100, VPN_CONNECTED = 101, VPN_CONNECTING = 102;
    /**
     * Static, so it outlives the fragment; setFragmentState writes it at once on the caller's
     * thread, before the UI work is posted.
     */
    public static int VPN_CONNECTION_STATE = VPN_DISCONNECTED;
    /**
     * Written inside setFragmentState's UI block and compared there to run one-off work on a
     * change: the timer limit and dialog when entering connected, and a reset of the test and ad
     * flags when entering disconnected.
     */
    public static int LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        HomeFragmentView = inflater.inflate(R.layout.fragment_home, container, false);

        // Every view lookup needs HomeFragmentView, so this must follow the inflate.
        initVariables();

        return HomeFragmentView;
    }


    private void initVariables() {

        // The cast throws ClassCastException if the host activity does not implement
        // ChangeFragmentListener.
        changeFragmentListener = (ChangeFragmentListener) requireActivity();

        drawer = HomeFragmentView.findViewById(R.id.drawer_layout);
        // The toggle gets no toolbar; it is only registered as a drawer listener.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(requireActivity(), drawer, null, R.string.left_navigation_drawer_open, R.string.left_navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        initLeftNavigationMenuViews();

        rewardedInterstitialAdsToken = AdsServicesWrapper.getToken("boost_speed_ads", false);

        ivConnectingRing = HomeFragmentView.findViewById(R.id.fh_iv_ring);
        ivConnection = HomeFragmentView.findViewById(R.id.fh_iv_connection);
        tvServerName = HomeFragmentView.findViewById(R.id.fh_tv_server_name);
        tvTimerNormal = HomeFragmentView.findViewById(R.id.fh_tv_timer_normal);
        tvTimerLimit = HomeFragmentView.findViewById(R.id.fh_tv_timer_end);
        ivServerFlag = HomeFragmentView.findViewById(R.id.fh_iv_server_flag);

        // Spins the ring about its own centre (pivot 0.5 of its width and height) from 0 to 359
        // degrees, with 2000 ms per turn, endless repeats and a linear interpolator for constant
        // speed; it runs only while connecting.
        rotateAnimation = new RotateAnimation(
                0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // Matches the UI to the service state at creation. When already connected, the flags and
        // LAST_VPN_CONNECTION_STATE are set first, so setFragmentState skips the timer and dialog
        // and later connected broadcasts do not test again or reload ads. Any other state string
        // matches no case and leaves the inflated layout as is.
        switch (V2rayController.getConnectionState().toString()) {
            case "V2RAY_CONNECTED":
                isAfterConnectAdsLoaded = true;
                isConnectionTestFinished = true;
                LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                setFragmentState(VPN_CONNECTED, "Connection Secure");
                break;
            case "V2RAY_CONNECTING":
                setFragmentState(VPN_CONNECTING, "Connecting...");
                break;
            case "V2RAY_DISCONNECTED":
                setFragmentState(VPN_DISCONNECTED, "Not Connected");
                break;
        }

        ivConnection.setOnClickListener(view -> {

            // The button's action depends on the current state: connected asks to disconnect,
            // connecting asks to cancel, anything else starts a connect.
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {

                loadBeforeDisconnectAds();

            } else if (VPN_CONNECTION_STATE == VPN_CONNECTING) {

                new DisconnectDialog(requireActivity(), () -> {

                    // The flag is raised before stopping so that broadcasts already on their way
                    // are ignored or turned into a stop.
                    isStopConnectionRequested = true;
                    stopConnection();

                });

            } else {

                // Cleared so that a cancel from an earlier attempt does not abort this one.
                isStopConnectionRequested = false;
                prepareConnection();

            }

        });


        HomeFragmentView.findViewById(R.id.fh_ll_servers_list).setOnClickListener(view -> {

            // While connected, an interstitial is tried first. The server list opens if no ad
            // loads or after the shown ad is closed, and processDialog covers the wait.
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {

                processDialog.show();
                new AdmobInterstitialAds(requireContext(), requireActivity(), "main_open_servers_list", false, new AdmobInterstitialAds.InterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {

                        processDialog.dismiss();


                        if (isLoaded) {

                            interstitialAd.show(requireActivity());

                        } else {

                            changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);

                        }

                    }

                    @Override
                    public void onInterstitialAdShowDone() {

                        processDialog.dismiss();
                        changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);

                    }
                });


            } else {

                changeFragmentListener.changeFragment(this, new ServersFragment(), "ServersFragment", false);

            }

        });

        updateServerInfo();
        // On a server change the label refreshes. If a tunnel is active or pending, it is stopped
        // and ChangeServerDialog offers to reconnect through prepareConnection.
        ServersFragment.setChangeServerListener(() -> {
            updateServerInfo();
            if (VPN_CONNECTION_STATE != VPN_DISCONNECTED) {
                stopConnection();
                new ChangeServerDialog(requireActivity(), this::prepareConnection);
                try {
                    // After 200 ms the UI is forced to disconnected, whatever the receiver
                    // reported in between. The no-argument Handler needs a Looper on the current
                    // thread, and a failure there is swallowed.
                    new Handler().postDelayed(() -> {
                        setFragmentState(VPN_DISCONNECTED, "Not Connected");
                    }, 200);
                } catch (Exception ignored) {
                }
            }
        });

        // Created after the click listeners are set, but they only use it when clicked, which is
        // after this method returns.
        processDialog = new ProcessDialog(requireActivity());

        // A loaded native ad is drawn into the home ad holder.
        homeNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "home_native_ads", true, (isLoaded, nativeAd) -> {

            if (isLoaded) {
                homeNativeAd.populateUnifiedNativeAdView(nativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
            }

        });


        new CustomBanner(requireActivity(), HomeFragmentView.findViewById(R.id.fh_custom_banner_ads));


        new GoogleReviewDialog(requireContext(), requireActivity());

        mainBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {

                    // Each broadcast carries a serializable STATE extra. Missing extras or a
                    // missing STATE throw, and the catch drops that broadcast silently.
                    switch (Objects.requireNonNull(intent.getExtras()).getSerializable("STATE").toString()) {

                        case "V2RAY_CONNECTED":

                            // Every connected broadcast starts a new thread, because
                            // testConnection is synchronized and waits on a delay measurement. The
                            // flags inside testConnection keep repeated events from testing again.
                            if (isStopConnectionRequested) {
                                stopConnection();
                            } else {
                                new Thread(() -> testConnection()).start();
                            }

                            // The DURATION extra is shown as received, even on the stop branch.
                            tvTimerNormal.setText(Objects.requireNonNull(intent.getExtras().getSerializable("DURATION")).toString());
                            break;

                        case "V2RAY_CONNECTING":

                            if (isStopConnectionRequested) {
                                // Returning here keeps a cancelled attempt from switching the
                                // button back to connecting.
                                return;
                            }

                            setFragmentState(VPN_CONNECTING, "Connecting...");
                            break;

                        case "V2RAY_DISCONNECTED":

                            setFragmentState(VPN_DISCONNECTED, "Not Connected");
                            break;

                    }

                } catch (Exception ignored) {
                }

            }
        };

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The receiver is tied
        // to the activity and removed in onDestroy.
        ContextCompat.registerReceiver(requireActivity(), mainBroadcastReceiver, new IntentFilter("ABNER_CONNECTION_INFO"), ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    private void initLeftNavigationMenuViews() {

        // The drawer sits on the left edge; this button opens it or closes it.
        HomeFragmentView.findViewById(R.id.fh_ib_drawer).setOnClickListener(view -> {

            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawer(Gravity.LEFT);
            } else {
                drawer.openDrawer(Gravity.LEFT);
            }

        });

        HomeFragmentView.findViewById(R.id.cnl_iv_close).setOnClickListener(view -> {

            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawer(Gravity.LEFT);
            }

        });

        HomeFragmentView.findViewById(R.id.cnl_ll_share).setOnClickListener(view -> {

            drawer.closeDrawer(Gravity.LEFT);
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text joins the app name with UpdateDialog.UPDATE_LINK; if no activity
                // can take the intent, a toast is shown instead.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Download " +
                        getResources().getString(R.string.app_name) +
                        " : " + UpdateDialog.UPDATE_LINK);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }

        });

        HomeFragmentView.findViewById(R.id.cnl_ll_rate_us).setOnClickListener(view -> {

            try {
                // If no store app can handle the link, the ActivityNotFoundException is caught and
                // a toast is shown.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=calvolor.proxy.vpnmaster")));
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }

        });

        HomeFragmentView.findViewById(R.id.cnl_ll_privacy_policies).setOnClickListener(view -> {

            try {
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                // The URL comes from AppConfigs.APP_DATA; a null value fails requireNonNull and
                // ends in the same toast.
                privacyIntent.setData(Uri.parse(Objects.requireNonNull(AppConfigs.APP_DATA.getString("privacy_policies_url"))));
                startActivity(privacyIntent);
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }

        });

        // These menu entries replace this fragment through the host's listener, passing false for
        // the last flag.
        HomeFragmentView.findViewById(R.id.cnl_ll_about_us).setOnClickListener(view -> changeFragmentListener.changeFragment(this, new AboutUsFragment(), "AboutUsFragment", false));

        HomeFragmentView.findViewById(R.id.cnl_ll_setting).setOnClickListener(view -> changeFragmentListener.changeFragment(this, new SettingsFragment(), "SettingsFragment", false));

        HomeFragmentView.findViewById(R.id.cnl_ll_contact_us).setOnClickListener(view -> changeFragmentListener.changeFragment(this, new ContactUsFragment(), "ContactUsFragment", false));

        HomeFragmentView.findViewById(R.id.cnl_ll_connection).setOnClickListener(view -> changeFragmentListener.changeFragment(this, new ConnectionFragment(), "ConnectionFragment", false));

        HomeFragmentView.findViewById(R.id.cnl_ll_logs).setOnClickListener(view -> changeFragmentListener.changeFragment(this, new LogFragment(), "LogFragment", false));

    }


    private void prepareConnection() {

        // The button shows connecting while the network and permission checks run.
        setFragmentState(VPN_CONNECTING, "Checking Network...");

        // Any earlier tunnel and its native ads are torn down first, so each attempt starts clean.
        stopConnection();

        if (NetworkUtils.isNetworkConnected(requireContext())) {

            // VpnService.prepare returns null once the user has agreed. Otherwise the consent
            // screen is launched and the connect is left to another tap, since the result handler
            // does not call startConnection.
            Intent permissionIntent = VpnService.prepare(requireContext());
            if (permissionIntent != null) {

                activityResultLauncher.launch(permissionIntent);

            } else {

                startConnection();

            }

        } else {

            Toast.makeText(requireContext(), "no internet access", Toast.LENGTH_SHORT).show();
            setFragmentState(VPN_DISCONNECTED, "No Internet");

        }

    }

    /**
     * start init and start connection
     */
    private void startConnection() {

        try {

            // Builds the list of apps handed to StartV2ray alongside the server config.
            SharedPreferences preferences = requireContext().getSharedPreferences("blockedAppList", Context.MODE_PRIVATE);
            Map<String, ?> allEntries;
            ArrayList<String> list = new ArrayList<>();
            try {
                allEntries = preferences.getAll();
                // Entries are read by the keys "0" up to size-1, so the list depends on the
                // preferences being stored under consecutive numeric keys; for example, three
                // entries under "0", "1" and "2" yield three names.
                for (int i = 0; i < allEntries.size(); i++) {
                    list.add(String.valueOf(allEntries.get(String.valueOf(i))));
                }
                // The remote list is appended; any failure is logged and the connect goes on with
                // what was gathered.
                list.addAll(BlockedAppsUtils.REMOTE_BLOCKED_APPS);
            } catch (Exception e) {
                Log.e("Blocked_Apps_Exception", e.toString());
            }

            // The server JSON holds its config as Base64 and it is decoded here; a missing field
            // throws and lands in the outer catch, which resets to disconnected.
            final String CONF = CryptoUtils.Base64Decode(Objects.requireNonNull(ServersUtils.SELECTED_SERVER.getString("vpn_server_config")));

            // The application context lets the service outlive this fragment; the server's English
            // title is passed as the connection name.
            V2rayController.StartV2ray(requireContext().getApplicationContext(), Objects.requireNonNull(ServersUtils.SELECTED_SERVER
                    .getString("vpn_server_en_title")), CONF, list);

        } catch (Exception e) {
            Toast.makeText(requireContext(), "Can`t start connection!", Toast.LENGTH_SHORT).show();
            setFragmentState(VPN_DISCONNECTED, "Not Connected");
        }

    }

    /**
     * stop connection and release loaded native ads
     */
    private void stopConnection() {

        // Besides stopping the tunnel, this releases both native ads, so loadAfterConnectAds
        // requests fresh ones on the next connect.
        V2rayController.StopV2ray(requireContext().getApplicationContext());

        if (homeNativeAd != null) {
            homeNativeAd.destroy(HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        }

        if (disconnectNativeAd != null) {
            disconnectNativeAd.destroy();

            // The disconnect ad kept statically in DisconnectDialog is released as well.
            if (DisconnectDialog.disconnectNativeAds != null) {
                DisconnectDialog.disconnectNativeAds.destroy();
            }

        }

    }

    @Override
    public void onResume() {
        // Refreshes the label when returning from ServersFragment, where the selected server may
        // have changed.
        updateServerInfo();
        super.onResume();
    }


    /**
     * VPN permission result launcher
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

                // Permission granted does not start the tunnel; the button resets and asks the
                // user to tap again.
                if (result.getResultCode() == Activity.RESULT_OK) {

                    Toast.makeText(requireContext(), "Permission granted please click again on connection button", Toast.LENGTH_SHORT).show();
                    setFragmentState(VPN_DISCONNECTED, "Tap To Connect");

                } else {

                    Toast.makeText(requireContext(), "Permission not granted.", Toast.LENGTH_LONG).show();
                    setFragmentState(VPN_DISCONNECTED, "Permission Error");

                }

            });

    /**
     * isConnectionUnderTest is true while a delay request is in flight; isConnectionTestFinished
     * is true once this connection has been checked. Entering disconnected resets the second.
     */
    private boolean isConnectionUnderTest = false;
    private boolean isConnectionTestFinished = false;

    /**
     * Runs on the receiver's worker thread, and synchronized keeps two checks from overlapping.
     * With auto-select off, it goes straight to the after-connect ads on the UI thread.
     */
    private synchronized void testConnection() {

        try {

            if (ServersUtils.AUTO_SELECT_SERVER_ON_TIMEOUT) {


                // A request already in flight means this connected event adds nothing.
                if (isConnectionUnderTest) {
                    return;
                }


                if (!isConnectionTestFinished) {


                    isConnectionUnderTest = true;

                    setFragmentState(VPN_CONNECTING, "Testing Connection...");

                    // A reply containing "-1" counts as a failed server: the tunnel is stopped and
                    // another server is tried. Any other reply, including null, goes on to the
                    // ads.
                    V2rayController.getConnectedV2rayServerDelay(requireContext(), serverPing -> {

                        if (isStopConnectionRequested) {

                            isConnectionUnderTest = false;
                            isConnectionTestFinished = true;
                            return;

                        }

                        if (serverPing != null && serverPing.contains("-1")) {

                            stopConnection();
                            changeServerAndReconnect();

                        } else {

                            loadAfterConnectAds();


                        }

                        isConnectionUnderTest = false;
                        isConnectionTestFinished = true;

                    });


                } else {

                    // Already checked for this connection, so repeated connected broadcasts go
                    // directly to the ads step.
                    loadAfterConnectAds();

                }


            } else {

                requireActivity().runOnUiThread(this::loadAfterConnectAds);

            }


        } catch (Exception ignored) {

            // Any failure in the check is reported and the tunnel is stopped on the UI thread.
            requireActivity().runOnUiThread(() -> {
                Toast.makeText(requireContext(), "Could`nt check connection!", Toast.LENGTH_SHORT).show();
                stopConnection();
            });

        }

    }

    private void changeServerAndReconnect() {

        try {

            Toast.makeText(requireContext(), "Finding Another Server...", Toast.LENGTH_LONG).show();
            setFragmentState(VPN_CONNECTING, "Changing Server..");

            // ServersUtils picks the next server; the label refreshes at once and again after 200
            // ms.
            ServersUtils.ChangeSelectedServer();

            updateServerInfo();
            new Handler().postDelayed(this::updateServerInfo, 200);

            // The reconnect runs 1200 ms later through the normal prepareConnection path;
            // prepareConnection stops the old tunnel again, which is harmless.
            new Handler().postDelayed(this::prepareConnection, 1200);

        } catch (Exception e) {

            stopConnection();
            Toast.makeText(requireContext(), "Internet or server error.", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * update selected server info like name and flag
     */
    private void updateServerInfo() {

        try {

            // Missing fields or a failed image call are swallowed, so the label can keep showing
            // the previous server.
            tvServerName.setText(Objects.requireNonNull(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title")));

            // The logo is set first so the old flag does not stay visible while the new one loads.
            ivServerFlag.setImageResource(R.drawable.ic_logo_effected);
            HttpRequestWrapper.LoadImageFromURL(requireActivity(), Objects.requireNonNull(ServersUtils.SELECTED_SERVER.getString("vpn_server_flag")), ivServerFlag);

        } catch (Exception ignored) {
        }

    }

    private void setFragmentState(int STATE, String message) {
        // Set before the UI work, so callers see the new state at once even if the fragment is
        // detached and the UI update is skipped.
        VPN_CONNECTION_STATE = STATE;
        try {
            requireActivity().runOnUiThread(() -> {
                switch (STATE) {
                    case VPN_CONNECTED:

                        // Leaving the connecting state stops the spin and clears the ring.
                        if (rotateAnimation != null) {
                            rotateAnimation.cancel();
                            ivConnectingRing.clearAnimation();
                        }
                        ivConnection.setImageResource(R.drawable.btn_connected);
                        ivConnectingRing.setVisibility(View.VISIBLE);
                        ivConnectingRing.setImageResource(R.drawable.bg_lamp_connected);
                        HomeFragmentView.findViewById(R.id.fh_ll_timing).setVisibility(View.VISIBLE);


                        // Runs only on a change into connected. The limit label starts at
                        // NORMAL_CONNECTION_TIME_LIMIT, and if the dialog's callback fires it
                        // becomes SUPER_CONNECTION_TIME_LIMIT.
                        if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTED) {
                            LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                            tvTimerLimit.setText(ServersUtils.NORMAL_CONNECTION_TIME_LIMIT);


                            try {
                                if (rewardedInterstitialAdsToken != null) {

                                    new ConnectionTimeDialog(requireActivity(), () -> {
                                        requireActivity().runOnUiThread(() -> {
                                            tvTimerLimit.setText(ServersUtils.SUPER_CONNECTION_TIME_LIMIT);
                                        });
                                    });

                                }
                            } catch (Exception e) {
                                Log.e("ConnectionTimeDialog", e.toString());
                            }
                        }

                        break;

                    case VPN_CONNECTING:

                        if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTING) {
                            LAST_VPN_CONNECTION_STATE = VPN_CONNECTING;
                        }

                        ivConnection.setImageResource(R.drawable.btn_connecting);
                        ivConnectingRing.setVisibility(View.VISIBLE);
                        ivConnectingRing.setImageResource(R.drawable.bg_lamp_connecting);
                        // The same rotateAnimation object is reused and restarted on each
                        // connecting update.
                        ivConnectingRing.startAnimation(rotateAnimation);
                        HomeFragmentView.findViewById(R.id.fh_ll_timing).setVisibility(View.GONE);
                        break;

                    case VPN_DISCONNECTED:

                        // Entering disconnected clears the test and ad flags, so the next connect
                        // is checked again and shows its ads again.
                        if (LAST_VPN_CONNECTION_STATE != VPN_DISCONNECTED) {
                            LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;
                            isAfterConnectAdsLoaded = false;
                            isConnectionTestFinished = false;
                        }

                        if (rotateAnimation != null) {
                            rotateAnimation.cancel();
                            ivConnectingRing.clearAnimation();
                        }
                        ivConnection.setImageResource(R.drawable.btn_disconnected);
                        ivConnectingRing.setImageResource(R.drawable.bg_lamp_disconnected);
                        HomeFragmentView.findViewById(R.id.fh_ll_timing).setVisibility(View.GONE);
                        break;
                }
            });
        } catch (Exception ignored) {
        }
    }


    /**
     * The disconnect waits for a confirmation: with no ad the DisconnectDialog opens at once,
     * otherwise it opens after the interstitial closes, and only its confirm calls stopConnection.
     */
    private void loadBeforeDisconnectAds() {

        processDialog.show();

        // The home native ad is requested again alongside the interstitial.
        homeNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "home_native_ads", true, (isLoaded, nativeAd) -> {

            if (isLoaded) {
                homeNativeAd.populateUnifiedNativeAdView(nativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
            }

        });


        new AdmobInterstitialAds(requireContext(), requireActivity(), "main_before_disconnect", false, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {
                processDialog.dismiss();
                if (isLoaded) {
                    interstitialAd.show(requireActivity());

                } else {

                    new DisconnectDialog(requireActivity(), () -> stopConnection());

                }
            }

            @Override
            public void onInterstitialAdShowDone() {
                processDialog.dismiss();
                new DisconnectDialog(requireActivity(), () -> stopConnection());
            }
        });

    }


    /**
     * OnRun blocks overlapping loads; Loaded marks that this connection's ads were handled, so
     * later calls go straight to connected.
     */
    private boolean isAfterConnectAdsOnRun = false, isAfterConnectAdsLoaded = false;

    private void loadAfterConnectAds() {

        // Ads already handled, so the screen shows connected at once.
        if (isAfterConnectAdsLoaded) {

            setFragmentState(VPN_CONNECTED, "Connection Secure");
            return;

        }

        // A load in progress makes further calls do nothing, so the screen stays on its connecting
        // message until the interstitial callback sets connected.
        if (!isAfterConnectAdsOnRun) {

            Log.e("loadAfterConnectAds", "step 1");

            isAfterConnectAdsOnRun = true;

            homeNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "home_native_ads", true, (isLoaded, nativeAd) -> {

                if (isLoaded) {
                    homeNativeAd.populateUnifiedNativeAdView(nativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
                }

            });


            // A loaded ad is stored statically on DisconnectDialog for when the disconnect dialog
            // opens later.
            disconnectNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "disconnect_dialog_native_ads", false, (isLoaded, nativeAd) -> {

                if (isLoaded) {
                    DisconnectDialog.disconnectNativeAds = nativeAd;
                }

            });


            new AdmobInterstitialAds(requireContext(), requireActivity(), "main_after_connect", false, new AdmobInterstitialAds.InterstitialAdListener() {
                @Override
                public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {


                    // Connected is shown only after the interstitial fails to load or has been
                    // closed.
                    if (isLoaded) {

                        interstitialAd.show(requireActivity());

                    } else {


                        isAfterConnectAdsOnRun = false;
                        isAfterConnectAdsLoaded = true;

                        setFragmentState(VPN_CONNECTED, "Connection Secure");

                    }
                }

                @Override
                public void onInterstitialAdShowDone() {
                    isAfterConnectAdsOnRun = false;
                    isAfterConnectAdsLoaded = true;
                    setFragmentState(VPN_CONNECTED, "Connection Secure");
                }
            });


        }

    }


    /**
     * The extra 1000 ms makes the first tick show about the full value. For example, seconds=3661
     * and millisUntilFinished=3661500 give 3661 seconds: hours=1, tempMint=61, minutes=1 and
     * seconds=1, so the view shows "01:01:01". When it finishes, the view is hidden.
     */
    public void reverseTimer(int seconds, final TextView tv) {

        new CountDownTimer(seconds * 1000L + 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                int hours = seconds / (60 * 60);
                int tempMint = (seconds - (hours * 60 * 60));
                int minutes = tempMint / 60;
                seconds = tempMint - (minutes * 60);

                tv.setText(String.format("%02d", hours) + ":"
                        + String.format("%02d", minutes) + ":"
                        + String.format("%02d", seconds));
            }

            public void onFinish() {
                tv.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Parses an ISO local time and returns its seconds of the day, so "01:30:00" gives 5400. Below
     * API 26 it returns the 3600 default; a badly formed string throws DateTimeParseException.
     */
    public int convertTimer(String timer) {

        LocalTime time = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            time = LocalTime.parse(timer);
        }

        int seconds = 60 * 60;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seconds = time.toSecondOfDay();
        }

        return seconds;
    }

    @Override
    public void onDestroy() {

        // Only the receiver and the ads are released here; the tunnel is not stopped, so a running
        // VPN keeps running after the fragment is destroyed.
        requireActivity().unregisterReceiver(mainBroadcastReceiver);

        if (homeNativeAd != null) {
            homeNativeAd.destroy(HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        }

        if (disconnectNativeAd != null) {
            disconnectNativeAd.destroy();

            if (DisconnectDialog.disconnectNativeAds != null) {
                DisconnectDialog.disconnectNativeAds.destroy();
            }

        }

        super.onDestroy();
    }
}
