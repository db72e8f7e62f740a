/*
 * Lists the free servers from AppConfigs.FREE_SERVERS_LIST in a RecyclerView, filters them by
 * English title from a search box, and records the tapped server as the selection. On a tap, a
 * server other than ServersUtils.SELECTED_SERVER is persisted, made current and reported to the
 * static ChangeServerListener; in every case the host then navigates back. The adapter pings
 * servers, and pinging is stopped both by the back arrow and in onDetach.
 */
package proxyapp.abnervpn.vpn.fragments;

import calvolor.proxy.vpnmaster.R;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.json.JSONArray;

import proxyapp.abnervpn.vpn.adapters.ServersRvAdapter;
import proxyapp.abnervpn.vpn.interfaces.ChangeFragmentListener;
import proxyapp.abnervpn.vpn.interfaces.ChangeServerListener;
import proxyapp.abnervpn.vpn.utils.AppConfigs;
import proxyapp.abnervpn.vpn.utils.PreferencesUtils;
import proxyapp.abnervpn.vpn.utils.ServersUtils;

public class ServersFragment extends Fragment {
    public static final String FRAGMENT_NAME="ServersFragment";
    private View ServersFragmentView;
    private ChangeFragmentListener changeFragmentListener;
    private EditText EtSearch;
    private ServersRvAdapter serversRvAdapter;
    /**
     * Static so another screen can register it before this fragment exists; it outlives individual
     * instances, and while null no one is told about a change.
     */
    private static ChangeServerListener changeServerListener;

    public static void setChangeServerListener(ChangeServerListener listener){
        changeServerListener=listener;
    }

    @Override
    public void onDetach() {
        // Relies on onCreateView having run, since the adapter is only created there.
        serversRvAdapter.stopPinging();

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ServersFragmentView=inflater.inflate(R.layout.fragment_servers,container,false);
        initVariables();
        return ServersFragmentView;
    }

    private void initVariables() {
        changeFragmentListener=(ChangeFragmentListener) requireActivity();
        ServersFragmentView.findViewById(R.id.servers_iv_back).setOnClickListener(backView-> {
            serversRvAdapter.stopPinging();
            changeFragmentListener.backFragment();
        });
        EtSearch=ServersFragmentView.findViewById(R.id.servers_et_search);
        RecyclerView serverRecyclerView=ServersFragmentView.findViewById(R.id.server_recycler_view);
        // Declares that the list's own size does not depend on adapter content, so data changes
        // from searching skip a full relayout.
        serverRecyclerView.setHasFixedSize(true);
        serverRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        serversRvAdapter=new ServersRvAdapter(requireContext(), requireActivity(), AppConfigs.FREE_SERVERS_LIST, (position, server) -> {
            // A reference comparison: an object with the same contents but a different instance
            // still counts as a new selection and is saved.
            if(server!=ServersUtils.SELECTED_SERVER) {
                PreferencesUtils.saveServer(server);
                ServersUtils.SELECTED_SERVER=server;
                //in home fragment server will change here...
                if(changeServerListener!=null){
                    changeServerListener.onChangedServer();
                }
            }
            // Navigates back whether or not the selection changed.
            changeFragmentListener.backFragment();
        });
        serverRecyclerView.setAdapter(serversRvAdapter);
    initSearchEngine();
    }

    private void initSearchEngine() {
        EtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Queries under two characters restore the full list, e.g. "u" shows every server
                // while "un" filters.
                if(charSequence.length()<2)
                    serversRvAdapter.changeDataSet(AppConfigs.FREE_SERVERS_LIST);
                else
                    searchFor(charSequence.toString().toLowerCase(Locale.ROOT));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Builds a fresh array of matching entries in original order, using a case-insensitive
     * substring test on vpn_server_en_title; e.g. "st" keeps a server titled "United States".
     * Entries whose title cannot be read are skipped silently.
     */
    private void searchFor(String query) {
        JSONArray searchedArrayJson=new JSONArray();
        for(int i=0;i<AppConfigs.FREE_SERVERS_LIST.length();i++){
            try {
                if (AppConfigs.FREE_SERVERS_LIST.getJSONObject(i).getString("vpn_server_en_title").toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                    searchedArrayJson.put(AppConfigs.FREE_SERVERS_LIST.getJSONObject(i));
                }
            }catch (Exception ignored){}
        }
        // Only the adapter's data is replaced; FREE_SERVERS_LIST itself is never modified, which
        // is what lets short queries restore it.
        serversRvAdapter.changeDataSet(searchedArrayJson);
    }
}
