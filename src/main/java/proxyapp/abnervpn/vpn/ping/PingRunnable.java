/*
 * Times one reachability check of a host and writes the result to a TextView: the elapsed
 * milliseconds, "Timeout" after 3 s, or "Failed" when the name does not resolve or the check
 * throws. The check runs on whichever thread calls run, and the text is set on the UI thread. A
 * cancel before the check skips all of it, and a cancel after it skips the text update.
 */
package proxyapp.abnervpn.vpn.ping;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import java.net.InetAddress;

public class PingRunnable implements Runnable {
    private static final int PING_TIMEOUT = 3000;
    private final String ip;
    private final TextView pingTextView;
    private final Class<InetAddress> addressType;
    private final Activity activity;
    /**
     * volatile, so a cancel from the UI thread is seen by the thread running the check.
     */
    private volatile boolean isCancelled = false;

    public PingRunnable(String ip, TextView pingTextView, Class<InetAddress> addressType, Activity activity, Context context) {
        this.ip = ip;
        this.pingTextView = pingTextView;
        this.addressType = addressType;
        this.activity = activity;
    }

    public void cancel() {
        isCancelled = true;
    }

    @Override
    public void run() {
        if (isCancelled) return;
        String result;
        try {
            // getByName may do a DNS lookup; an unknown host throws and is reported as "Failed".
            InetAddress address = addressType.cast(InetAddress.getByName(ip));
            long start = System.nanoTime();
            // isReachable tries an ICMP echo or a TCP connection to port 7; a delta of 42,500,000
            // ns divided by 1,000,000 truncates to "42 ms".
            if (address.isReachable(PING_TIMEOUT)) {
                result = (System.nanoTime() - start) / 1000000 + " ms";
            } else {
                result = "Timeout";
            }
        } catch (Exception e) {
            result = "Failed";
        }
        final String pingResult = result;
        activity.runOnUiThread(() -> {
            if (!isCancelled) {
                pingTextView.setText(pingResult);
            }
        });
    }
}
