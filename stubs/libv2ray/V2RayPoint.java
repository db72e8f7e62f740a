// Stands in for libv2ray's V2RayPoint, the native v2ray core the real app links (not served by any registry).
// It takes a config JSON and the tunnel descriptor, runs one loop at a time, knows its first outbound's server,
// counts the bytes its own connections move and measures the TCP connect delay to that server.
package libv2ray;

import android.os.ParcelFileDescriptor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class V2RayPoint {

    private static final int CONNECT_TIMEOUT = 3000;
    private static final int PROBE_TIMEOUT = 1000;
    private boolean isRunning = false;
    private String serverAddress;
    private int serverPort;
    private long uplinkBytes = 0;
    private long downlinkBytes = 0;

    /**
     * The tunnel descriptor is never read here, so no traffic is carried, unlike the v2ray core.
     * The byte counters only grow through the probe that measureDelay sends.
     */
    public synchronized void runLoop(String config, ParcelFileDescriptor tunnel) throws Exception {
        if (isRunning) {
            throw new IllegalStateException("the core is already running");
        }
        JSONObject settings = new JSONObject(config).getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings");
        JSONArray servers = settings.has("vnext") ? settings.getJSONArray("vnext") : settings.getJSONArray("servers");
        JSONObject server = servers.getJSONObject(0);
        String address = server.getString("address");
        int port = server.getInt("port");
        serverAddress = address;
        serverPort = port;
        uplinkBytes = 0;
        downlinkBytes = 0;
        isRunning = true;
    }

    public synchronized void stopLoop() {
        isRunning = false;
    }

    public synchronized long getUplinkBytes() {
        return uplinkBytes;
    }

    public synchronized long getDownlinkBytes() {
        return downlinkBytes;
    }

    private synchronized void addTraffic(long uplink, long downlink) {
        uplinkBytes += uplink;
        downlinkBytes += downlink;
    }

    public long measureDelay() {
        String address;
        int port;
        synchronized (this) {
            if (!isRunning) {
                return -1;
            }
            address = serverAddress;
            port = serverPort;
        }
        try (Socket socket = new Socket()) {
            long start = System.nanoTime();
            socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
            long delay = (System.nanoTime() - start) / 1000000;
            exchangeProbe(socket, address);
            return delay;
        } catch (IOException e) {
            return -1;
        }
    }

    private void exchangeProbe(Socket socket, String address) {
        try {
            byte[] request = ("HEAD / HTTP/1.1\r\nHost: " + address + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
            socket.setSoTimeout(PROBE_TIMEOUT);
            socket.getOutputStream().write(request);
            addTraffic(request.length, 0);
            int read = socket.getInputStream().read(new byte[4096]);
            if (read > 0) {
                addTraffic(0, read);
            }
        } catch (IOException ignored) {
        }
    }
}
