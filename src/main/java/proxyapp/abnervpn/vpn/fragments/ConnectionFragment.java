/*
 * Shows connection details: live upload and download speeds pushed by broadcasts with action
 * "ABNER_CONNECTION_INFO", and an IP and location pair whose source depends on
 * HomeFragment.VPN_CONNECTION_STATE. When connected it reads the selected server's fields, unless
 * SpeedUpFragment.IS_SPEED_UP is set, and loads a native ad. Otherwise it shows the user's own IP
 * and country from AppConfigs, running a NetworkUtils lookup first when no country is cached. The
 * receiver registered while building the view is unregistered in onDestroyView, so the two steps
 * must stay paired.
 */
package proxyapp.abnervpn.vpn.fragments;

import calvolor.proxy.vpnmaster.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import proxyapp.abnervpn.vpn.ads.admob.AdmobNativeAds;
import proxyapp.abnervpn.vpn.interfaces.ChangeFragmentListener;
import proxyapp.abnervpn.vpn.network.NetworkUtils;
import proxyapp.abnervpn.vpn.utils.AppConfigs;
import proxyapp.abnervpn.vpn.utils.ServersUtils;

public class ConnectionFragment extends Fragment {
    public static final String FRAGMENT_NAME="ConnectionFragment";
    private View ConnectionFragmentView;
    private ChangeFragmentListener changeFragmentListener;
    private TextView tvDownload,tvUpload,tvIP,tvLocation,tvConnectionState;
    private AdmobNativeAds connectionNativeAds;
    /**
     * Kept as a field so onDestroyView can unregister the exact instance registered in
     * initVariables.
     */
    private BroadcastReceiver connectionInfoReceiver;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConnectionFragmentView=inflater.inflate(R.layout.fragment_connection,container,false);
        initVariables();
        return ConnectionFragmentView;
    }

    private void initVariables() {
        changeFragmentListener=(ChangeFragmentListener) requireActivity();
        ConnectionFragmentView.findViewById(R.id.arrow_back).setOnClickListener(view -> {changeFragmentListener.backFragment();});
        tvDownload=ConnectionFragmentView.findViewById(R.id.fc_tv_download);
        tvUpload=ConnectionFragmentView.findViewById(R.id.fc_tv_upload);
        tvIP=ConnectionFragmentView.findViewById(R.id.fc_tv_ip);
        tvLocation=ConnectionFragmentView.findViewById(R.id.fc_tv_location);
        tvConnectionState=ConnectionFragmentView.findViewById(R.id.fc_tv_connection_status);
        //admob native ads, only while connected
        if(HomeFragment.VPN_CONNECTION_STATE==HomeFragment.VPN_CONNECTED) {
            connectionNativeAds = new AdmobNativeAds(requireActivity(), requireContext(), "connection_native_ads", false, (isLoaded, nativeAd) -> {
                // A failed load leaves the ad holder as laid out.
                if (isLoaded)
                    connectionNativeAds.populateUnifiedNativeAdView(nativeAd, ConnectionFragmentView.findViewById(R.id.fc_native_ads_holder));
            });
        }
        //read network speed from broadcast
        connectionInfoReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A broadcast without extras makes getExtras return null and the resulting
                    // exception is swallowed; the speed strings are shown exactly as the sender
                    // formatted them.
                    tvUpload.setText(intent.getExtras().getString("UPLOAD_SPEED"));
                    tvDownload.setText(intent.getExtras().getString("DOWNLOAD_SPEED"));
                }catch (Exception ignored){}
            }
        };
        // Registered on the activity rather than the fragment, which is why the unregister call
        // must also go through requireActivity.
        requireActivity().registerReceiver(connectionInfoReceiver,new IntentFilter("ABNER_CONNECTION_INFO"));
        if(HomeFragment.VPN_CONNECTION_STATE==HomeFragment.VPN_CONNECTED) {
            // With speed-up active the IP and location views keep their layout text.
            if(!SpeedUpFragment.IS_SPEED_UP) {
                try {
                    tvIP.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_ip"));
                    tvLocation.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
                }catch (Exception e){
                    // Only the IP view is replaced; the location view keeps whatever it showed.
                    tvIP.setText("CAN`T DETECT YOUR IP");
                }
            }
            tvConnectionState.setText("YOU ARE CONNECTED!");

        }
        else{
            tvConnectionState.setText("CONNECTION NOT SECURE.");
            //we should show user IP
            if(AppConfigs.USER_COUNTRY.length()<2) {
                // On success the callback shows AppConfigs.USER_IP and USER_COUNTRY as they stand
                // when it runs; on failure it shows fixed placeholder text.
                NetworkUtils.setUserCountry(requireActivity(), success -> {
                    try {
                        if (success) {
                            tvIP.setText(AppConfigs.USER_IP);
                            tvLocation.setText(AppConfigs.USER_COUNTRY);
                        } else {
                            tvIP.setText("CAN`T DETECT YOUR IP");
                            tvLocation.setText("UNKNOWN");
                        }
                    } catch (Exception e) {
                        tvIP.setText("CAN`T DETECT YOUR IP");
                    }
                });
            }else{
                tvIP.setText(AppConfigs.USER_IP);
                tvLocation.setText(AppConfigs.USER_COUNTRY);
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Must run for every view created, otherwise the activity keeps a receiver pointing at
        // this fragment's old text views.
        requireActivity().unregisterReceiver(connectionInfoReceiver);
        super.onDestroyView();
    }
}
