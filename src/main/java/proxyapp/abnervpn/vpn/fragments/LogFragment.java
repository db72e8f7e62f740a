/*
 * Keeps a plain-text log in a single preference under "LOGS" and shows it in a text field with
 * copy and clear buttons. setLog and getLogs are static, so other code can append and read the log
 * without this screen existing. The field is filled once when the view is created, so entries
 * appended while it is open only appear after reopening.
 */
package proxyapp.abnervpn.vpn.fragments;

import calvolor.proxy.vpnmaster.R;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import proxyapp.abnervpn.vpn.utils.PreferencesUtils;

public class LogFragment extends Fragment {
    public static final String FRAGMENT_NAME="LogFragment";
    private View LogFragmentView;
    private EditText logEditText;
    private Button btnCopyLogs,btnClearLogs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogFragmentView=inflater.inflate(R.layout.fragment_log,container,false);
        initVariables();
        return LogFragmentView;
    }

    private void initVariables() {
        logEditText=LogFragmentView.findViewById(R.id.et_logs_data);
        btnCopyLogs=LogFragmentView.findViewById(R.id.btn_copy);
        btnClearLogs=LogFragmentView.findViewById(R.id.btn_clear);
        // Edits typed into the field are never stored; the copy button copies the stored log, not
        // the field's text.
        logEditText.setText(getLogs());
        btnClearLogs.setOnClickListener(view -> {
            // The stored key is removed first and then the field emptied, so both stay in
            // agreement.
            PreferencesUtils.removeSinglePref("LOGS");
            logEditText.setText("");
        });
        btnCopyLogs.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager)requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", getLogs());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(requireContext(), "Copied to clipboard!", Toast.LENGTH_SHORT).show();
        });
    }

    public static void setLog(String tag, String log){
       // Each call reads the whole log and writes it back with "tag => log" and a newline
       // appended, e.g. setLog("VPN", "start") on an empty log stores "VPN => start\n"; nothing
       // here trims the stored string.
       PreferencesUtils.setStringSinglePref("LOGS",PreferencesUtils.getStringSinglePrefs("LOGS","")+tag+" => "+log+"\n");
    }
    public static String getLogs(){
      // Returns an empty string when nothing has been logged or after clearing.
      return PreferencesUtils.getStringSinglePrefs("LOGS","");
    }
}
