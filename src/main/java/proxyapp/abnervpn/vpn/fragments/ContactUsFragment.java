/*
 * Collects a feedback form of five problem-category checkboxes, a free-text suggestion and an
 * email, and sends them with ApiMethods.setUserContact when the send button is tapped. A
 * non-cancelable progress dialog covers the request and is dismissed in the request listener,
 * which then shows a thank-you toast and navigates back through the host's ChangeFragmentListener.
 * The listener does not inspect the response, so the same confirmation follows whatever the
 * request returned.
 */
package proxyapp.abnervpn.vpn.fragments;

import calvolor.proxy.vpnmaster.R;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import proxyapp.abnervpn.vpn.api.ApiMethods;
import proxyapp.abnervpn.vpn.interfaces.ChangeFragmentListener;
import proxyapp.abnervpn.vpn.network.HTTPRequestListener;
import proxyapp.abnervpn.vpn.network.HttpResponseWrapper;

public class ContactUsFragment extends Fragment {
    public static final String FRAGMENT_NAME="ContactUsFragment";
    private View ContactUsFragmentView;
    private ChangeFragmentListener changeFragmentListener;
    /**
     * Built once per view; because it is not cancelable the user cannot close it with back, only
     * the request callback dismisses it.
     */
    private ProgressDialog progressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContactUsFragmentView=inflater.inflate(R.layout.fragment_contact_us,container,false);
        initVariables();
        return ContactUsFragmentView;
    }

    private void initVariables() {
        changeFragmentListener=(ChangeFragmentListener) requireActivity();
        progressDialog=new ProgressDialog(requireContext());
        progressDialog.setMessage("Sending Information...");
        progressDialog.setCancelable(false);


        ContactUsFragmentView.findViewById(R.id.arrow_back).setOnClickListener(view -> {
            changeFragmentListener.backFragment();
        });
        // Local variables captured by the send lambda, so their values are read at tap time rather
        // than at setup.
        CheckBox chAds,chSpeed,chConnection,chCrash,chServers;
        chAds=ContactUsFragmentView.findViewById(R.id.fcu_ch_ads);
        chSpeed=ContactUsFragmentView.findViewById(R.id.fcu_ch_speed);
        chConnection=ContactUsFragmentView.findViewById(R.id.fcu_ch_connection);
        chCrash=ContactUsFragmentView.findViewById(R.id.fcu_ch_crash);
        chServers=ContactUsFragmentView.findViewById(R.id.fcu_ch_servers);
        EditText etSuggestion,etEmail;
        etSuggestion=ContactUsFragmentView.findViewById(R.id.fcu_et_suggestion);
        etEmail=ContactUsFragmentView.findViewById(R.id.fcu_et_email);
        //send information button
        ContactUsFragmentView.findViewById(R.id.fcu_btn_send).setOnClickListener(view -> {
            progressDialog.show();
            // The flags are passed as speed, connection, ads, servers, crash, which differs from
            // the order the boxes are declared above; keep this order in step with
            // setUserContact's parameters when editing.
            ApiMethods.setUserContact(requireActivity(), chSpeed.isChecked(), chConnection.isChecked(), chAds.isChecked(), chServers.isChecked(), chCrash.isChecked(), etSuggestion.getText().toString(), etEmail.getText().toString(), new HTTPRequestListener() {
                @Override
                public void OnRequestDone(HttpResponseWrapper httpResponseWrapper) {
                    progressDialog.dismiss();
                    Toast.makeText(requireContext(), "Information has been sent. Your submitted content will be used to improve the performance of the application. Thankful", Toast.LENGTH_LONG).show();
                    changeFragmentListener.backFragment();
                }
            });
        });


    }
}
