package proxyapp.abnervpn.vpn.fragments;

import calvolor.proxy.vpnmaster.R;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import proxyapp.abnervpn.vpn.interfaces.ChangeFragmentListener;
import proxyapp.abnervpn.vpn.utils.AppConfigs;
import proxyapp.abnervpn.vpn.utils.DeviceUtils;
import proxyapp.abnervpn.vpn.utils.PreferencesUtils;

public class SettingsFragment extends Fragment {
    public static final String FRAGMENT_NAME="SettingsFragment";
    private View SettingsFragmentView;
    private ChangeFragmentListener changeFragmentListener;
    private SwitchCompat killSwitch;
    private EditText firstCustomDns,secondCustomDns;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SettingsFragmentView=inflater.inflate(R.layout.fragment_settings,container,false);
        initVariables();
        return SettingsFragmentView;
    }
    private void initVariables() {
        changeFragmentListener=(ChangeFragmentListener) requireActivity();
        killSwitch=SettingsFragmentView.findViewById(R.id.fs_kill_switch);
        firstCustomDns=SettingsFragmentView.findViewById(R.id.fs_et_fist_custom_dns);
        secondCustomDns=SettingsFragmentView.findViewById(R.id.fs_et_seconds_custom_dns);
        InputFilter[] filters = new InputFilter[1];
        // The filter rebuilds the text the edit would produce and rejects the edit by returning an
        // empty string, while null keeps it; deletions, where end equals start, always pass, so
        // removing characters is never blocked.
        filters[0] = (source, start, end, dest, dstart, dend) -> {
            if (end > start) {
                String destTxt = dest.toString();
                String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                // Accepts one to four groups of one to three digits separated by dots, with an
                // empty group allowed after a trailing dot: "192.168." passes, while "192..1" and
                // "1234" do not.
                if (!resultingTxt.matches ("^\\d{1,3}(\\." +
                        "(\\d{1,3}(\\." +
                        "(\\d{1,3}(\\." +
                        "(\\d{1,3})?)?)?)?)?)?")) {
                    return "";
                } else {
                    // split drops trailing empty strings, so "10." yields only "10" and parseInt
                    // never sees an empty group; any group above 255, e.g. "10.300", rejects the
                    // edit.
                    String[] splits = resultingTxt.split("\\.");
                    for (String split : splits) {
                        if (Integer.parseInt(split) > 255) {
                            return "";
                        }
                    }
                }
            }
            return null;
        };
        firstCustomDns.setFilters(filters);
        secondCustomDns.setFilters(filters);
        try {
            // A stored value wins and the remote default is used only when none is stored; if
            // either default lookup throws, both fields go through the catch with fixed fallbacks.
            // setText also passes through the filter, so a value that is not a dotted IPv4 prefix
            // shows as empty.
            firstCustomDns.setText(PreferencesUtils.getStringSinglePrefs("FirstCustomDNS",AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("default_first_dns")));
            secondCustomDns.setText(PreferencesUtils.getStringSinglePrefs("SecondCustomDNS",AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("default_second_dns")));
        }catch (Exception e){
            firstCustomDns.setText(PreferencesUtils.getStringSinglePrefs("FirstCustomDNS","8.8.8.8"));
            secondCustomDns.setText(PreferencesUtils.getStringSinglePrefs("SecondCustomDNS","1.1.1.1"));
        }

        //killSwitch get value
        killSwitch.setChecked(PreferencesUtils.getStringSinglePrefs("KillSwitch","false").equals("true"));
        // The flag is stored as the string "true" or "false"; any other stored string reads as
        // off.
        killSwitch.setOnClickListener(view -> {
            if(killSwitch.isChecked()){
                PreferencesUtils.setStringSinglePref("KillSwitch","true");
            }else{
                PreferencesUtils.setStringSinglePref("KillSwitch","false");
            }
        });
        //reset DNS to defaults
        SettingsFragmentView.findViewById(R.id.reset_dns).setOnClickListener(view -> {
            try {
                firstCustomDns.setText(AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("default_first_dns"));
                secondCustomDns.setText(AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("default_second_dns"));
                // The keys are removed rather than overwritten, so the next load follows whatever
                // the remote default is then.
                PreferencesUtils.removeSinglePref("FirstCustomDNS");
                PreferencesUtils.removeSinglePref("SecondCustomDNS");
            }catch (Exception e){
                firstCustomDns.setText("8.8.8.8");
                secondCustomDns.setText("1.1.1.1");
                PreferencesUtils.removeSinglePref("FirstCustomDNS");
                PreferencesUtils.removeSinglePref("SecondCustomDNS");
            }
        });

        SettingsFragmentView.findViewById(R.id.fs_save_dns_btn).setOnClickListener(view -> {

            // Each field is saved on its own: a valid first address is stored even when the second
            // is invalid, and an invalid field leaves its previously stored value unchanged.
            if(DeviceUtils.isValidIP(firstCustomDns.getText().toString())) {
                PreferencesUtils.setStringSinglePref("FirstCustomDNS", firstCustomDns.getText().toString());
            }
            if(DeviceUtils.isValidIP(secondCustomDns.getText().toString())) {
                PreferencesUtils.setStringSinglePref("SecondCustomDNS", secondCustomDns.getText().toString());
            }
            // Validation is repeated only to pick which toast to show; the stores above have
            // already happened.
            if(DeviceUtils.isValidIP(firstCustomDns.getText().toString()) && DeviceUtils.isValidIP(secondCustomDns.getText().toString())) {
                Toast.makeText(requireContext(), "New DNS settings have been saved.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), "Invalid DNS address, only valid addresses have been saved.", Toast.LENGTH_SHORT).show();
            }

        });
        SettingsFragmentView.findViewById(R.id.arrow_back).setOnClickListener(view -> {changeFragmentListener.backFragment();});

    }
}
