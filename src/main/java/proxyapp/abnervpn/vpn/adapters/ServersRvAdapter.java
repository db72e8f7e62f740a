/*
 * Binds a JSONArray of server entries to list rows. Each row marks the entry whose vpn_server_id
 * matches ServersUtils.SELECTED_SERVER, maps the signal code to an icon, loads the flag image and,
 * while V2ray is not connected, pings the server IP. Clicks go to ServerAdapterCallbacks with the
 * position and entry. Pings run as PingRunnables on AsyncTask.SERIAL_EXECUTOR, one after another,
 * and each is kept so stopPinging can cancel them. changeDataSet swaps the array and rebinds every
 * row.
 */
package proxyapp.abnervpn.vpn.adapters;

import calvolor.proxy.vpnmaster.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.net.InetAddress;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import proxyapp.abnervpn.lib.v2ray.V2rayController;
import proxyapp.abnervpn.lib.v2ray.utils.AppConfigs;
import proxyapp.abnervpn.vpn.network.HttpRequestWrapper;
import proxyapp.abnervpn.vpn.ping.PingRunnable;
import proxyapp.abnervpn.vpn.utils.ServersUtils;

public class ServersRvAdapter extends RecyclerView.Adapter<ServersRvAdapter.ServersViewHolder>{

    public interface ServerAdapterCallbacks {
        void onServerClicked(int position, JSONObject itemData);
    }

    /**
     * Every PingRunnable created in onBindViewHolder, kept so stopPinging can cancel them; entries
     * are never removed.
     */
    private final ArrayList<PingRunnable> mPingRunnables = new ArrayList<>();
    private final Context context;
    private final Activity activity;
    /**
     * Server entries shown. Each needs vpn_server_id, the two English title keys,
     * vpn_server_signal, vpn_server_flag and vpn_server_ip for its row to bind fully.
     */
    private JSONArray ServerList;
    private final ServerAdapterCallbacks callbacks;

    public ServersRvAdapter(Context context, Activity activity, JSONArray serversList, ServerAdapterCallbacks callbacks) {
        this.context = context;
        this.activity = activity;
        this.ServerList = serversList;
        this.callbacks = callbacks;
    }

    @NonNull
    @Override
    public ServersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_server, parent, false);
        return new ServersViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ServersViewHolder holder, int position) {
        // A missing key or JSON error at any step stops binding for this row without notice,
        // leaving the views set so far.
        try {
            // Selection is matched by vpn_server_id string, so the same server still shows as
            // selected after the array is replaced.
            if (ServerList.getJSONObject(position).getString("vpn_server_id").equals(ServersUtils.SELECTED_SERVER.getString("vpn_server_id"))) {
                holder.serverItemLayout.setBackground(context.getDrawable(R.drawable.bg_item_server_selected));
                holder.serverSelectedIcon.setImageResource(R.drawable.ic_selected);
            } else {
                holder.serverItemLayout.setBackground(context.getDrawable(R.drawable.bg_item_server));
                holder.serverSelectedIcon.setImageResource(R.drawable.ic_not_selected);
            }
            holder.serverTitle.setText(ServerList.getJSONObject(position).getString("vpn_server_en_title"));
            holder.serverDesc.setText(ServerList.getJSONObject(position).getString("vpn_server_en_sub_title"));

            // Signal code "a" gives ic_signal4 and "b" gives ic_signal3; any other value falls
            // back to ic_signal2.
            switch (ServerList.getJSONObject(position).getString("vpn_server_signal")) {
                case "a":
                    holder.signalIcon.setImageResource(R.drawable.ic_signal4);
                    break;
                case "b":
                    holder.signalIcon.setImageResource(R.drawable.ic_signal3);
                    break;
                default:
                    holder.signalIcon.setImageResource(R.drawable.ic_signal2);
                    break;
            }

            // The listener is set again on each bind and captures this bind's position; exceptions
            // from the lookup or the callback are swallowed.
            holder.serverItemLayout.setOnClickListener(v -> {
                try {
                    callbacks.onServerClicked(position, ServerList.getJSONObject(position));
                } catch (Exception ignored) {
                }
            });

            HttpRequestWrapper.LoadImageFromURL(activity ,ServerList.getJSONObject(position).getString("vpn_server_flag"), holder.serverIcon);

            if (V2rayController.getConnectionState() != AppConfigs.V2RAY_STATES.V2RAY_CONNECTED) {
                // A recycled holder may still own the ping for the row it showed before; that ping
                // is cancelled because the new one writes to the same serverPing view.
                if (holder.pingRunnable != null) {
                    holder.pingRunnable.cancel();
                }
                holder.pingRunnable = new PingRunnable(ServerList.getJSONObject(position).getString("vpn_server_ip"), holder.serverPing,
                        InetAddress.class, activity, context);
                mPingRunnables.add(holder.pingRunnable);
                // The serial executor runs one task at a time in submission order, so a long list
                // pings its servers in turn rather than at once.
                AsyncTask.SERIAL_EXECUTOR.execute(holder.pingRunnable);
            } else {
                // While connected, no ping is started and the row shows "N/A".
                holder.serverPing.setText("N/A");
            }

        } catch (Exception ignored){
        }
    }

    public void stopPinging() {
        // Cancels every runnable created so far, including ones already finished; the list is not
        // cleared.
        for (PingRunnable pingRunnable : mPingRunnables) {
            pingRunnable.cancel();
        }
    }

    @Override
    public int getItemCount() {
        return ServerList.length();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void changeDataSet(JSONArray serversList) {
        this.ServerList = serversList;
        // Rebinding every row starts a new ping for each visible row when not connected.
        notifyDataSetChanged();
    }

    public static class ServersViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout serverItemLayout;
        final ImageView serverIcon;
        final ImageView signalIcon;
        final TextView serverTitle;
        final TextView serverDesc;
        final TextView serverPing;
        final ImageView serverSelectedIcon;
        PingRunnable pingRunnable;

        public ServersViewHolder(@NonNull View itemView) {
            super(itemView);
            serverItemLayout = itemView.findViewById(R.id.is_server_holder);
            serverIcon = itemView.findViewById(R.id.is_server_image);
            signalIcon = itemView.findViewById(R.id.is_server_signal);
            serverTitle = itemView.findViewById(R.id.is_server_name);
            serverDesc = itemView.findViewById(R.id.is_server_desc);
            serverPing = itemView.findViewById(R.id.is_server_ping);
            serverSelectedIcon = itemView.findViewById(R.id.is_server_selected);
        }
    }
}
