/*
 * Shows an about screen whose three rows open links read from the remote app config in
 * AppConfigs.APP_DATA, and whose back arrow hands navigation to the hosting activity. Each row
 * handler looks up its key, builds an ACTION_VIEW intent from the parsed URI and starts it. Any
 * failure inside the handler is caught and turned into a short toast plus an error log, so a
 * missing key or an unhandled URI never leaves the screen. The hosting activity must implement
 * ChangeFragmentListener.
 */
package proxyapp.abnervpn.vpn.fragments;

import calvolor.proxy.vpnmaster.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import proxyapp.abnervpn.vpn.interfaces.ChangeFragmentListener;
import proxyapp.abnervpn.vpn.utils.AppConfigs;

public class AboutUsFragment extends Fragment {
    public static final String FRAGMENT_NAME="AboutUsFragment";
    private View AboutUsFragmentView;
    private ChangeFragmentListener changeFragmentListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching so the fragment manager can attach it, and it
        // must be stored before initVariables runs because every lookup there goes through it.
        AboutUsFragmentView=inflater.inflate(R.layout.fragment_about_us,container,false);
        initVariables();
        return AboutUsFragmentView;
    }

    private void initVariables() {
        // The cast throws ClassCastException unless the hosting activity implements
        // ChangeFragmentListener, so any host of this fragment must implement it.
        changeFragmentListener=(ChangeFragmentListener) requireActivity();

        AboutUsFragmentView.findViewById(R.id.arrow_back).setOnClickListener(view -> {
            changeFragmentListener.backFragment();
        });
        //fau_telegram_channel
        AboutUsFragmentView.findViewById(R.id.fau_telegram_channel).setOnClickListener(view -> {
            try {
                // The same pattern is used by all three rows: a missing key makes the lookup
                // throw, and a URI no installed app can view makes startActivity throw; both land
                // in the catch below.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfigs.APP_DATA.getString("telegram_channel")));
                startActivity(browserIntent);
            }catch (Exception e){
                Toast.makeText(requireContext(), "not ready right now!", Toast.LENGTH_SHORT).show();
                Log.e("Exception",e.toString());
            }
        });
        //fau_telegram_support
        AboutUsFragmentView.findViewById(R.id.fau_telegram_support).setOnClickListener(view -> {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfigs.APP_DATA.getString("telegram_support")));
                startActivity(browserIntent);
            }catch (Exception e){
                Toast.makeText(requireContext(), "not ready right now!", Toast.LENGTH_SHORT).show();
                Log.e("Exception",e.toString());
            }
        });
        //our website
        AboutUsFragmentView.findViewById(R.id.fau_website).setOnClickListener(view -> {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfigs.APP_DATA.getString("website_url")));
                startActivity(browserIntent);
            }catch (Exception e){
                Toast.makeText(requireContext(), "not ready right now!", Toast.LENGTH_SHORT).show();
                Log.e("Exception",e.toString());
            }
        });

    }
}
