// Stand-in for the app's panel API (POST /app/) and the ip-api style IP-info service (GET /json),
// serving stubs/panel/panel-data.json on 127.0.0.1, plus flag images and listening v2ray ports.
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class PanelServer {
    private static final Path DATA_FILE = Paths.get("stubs", "panel", "panel-data.json");
    private static final String PANEL_PLACEHOLDER = "${panel}";
    private static PanelServer instance;

    private final HttpServer server;
    private final List<Map<String, String>> contacts = Collections.synchronizedList(new ArrayList<>());
    private volatile JSONObject data;
    private volatile boolean down;

    private PanelServer() throws IOException, JSONException {
        data = loadData();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/app/", this::handleApp);
        server.createContext("/json", this::handleIpInfo);
        server.createContext("/flags/", this::handleFlag);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "panel-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        Thread starter = new Thread(server::start, "panel-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        openPorts(loopback, data.optJSONArray("open_ports"));
    }

    public static synchronized PanelServer start() {
        if (instance == null) {
            try {
                instance = new PanelServer();
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("panel server failed to start: " + e, e);
            }
        }
        return instance;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public JSONObject data() {
        return data;
    }

    public synchronized void reset() {
        try {
            data = loadData();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("panel data could not be reloaded: " + e, e);
        }
        contacts.clear();
        down = false;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public List<Map<String, String>> contacts() {
        synchronized (contacts) {
            return new ArrayList<>(contacts);
        }
    }

    private static JSONObject loadData() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(DATA_FILE), StandardCharsets.UTF_8));
    }

    private static void openPorts(InetAddress loopback, JSONArray ports) {
        if (ports == null) {
            return;
        }
        for (int i = 0; i < ports.length(); i++) {
            int port = ports.optInt(i, -1);
            if (port <= 0) {
                continue;
            }
            ServerSocket socket;
            try {
                socket = new ServerSocket(port, 50, loopback);
            } catch (IOException taken) {
                continue;
            }
            Thread acceptor = new Thread(() -> {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        client.setSoLinger(false, 0);
                    } catch (IOException ignored) {
                    }
                }
            }, "panel-port-" + port);
            acceptor.setDaemon(true);
            acceptor.start();
        }
    }

    private void handleApp(HttpExchange exchange) throws IOException {
        try {
            if (down) {
                send(exchange, 500, "text/plain; charset=utf-8", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> fields = parseForm(exchange.getRequestURI().getRawQuery());
            fields.putAll(parseForm(readBody(exchange.getRequestBody())));
            JSONObject current = data;
            JSONObject answer = new JSONObject();
            String action = fields.getOrDefault("action", "");
            if (action.equals("app_data")) {
                if (isBlocked(current, fields.get("device_id"))) {
                    answer.put("status", "device_blocked");
                    answer.put("message", current.opt("blocked_message"));
                } else {
                    answer.put("status", "success");
                    answer.put("result", current.opt("app_data"));
                }
            } else if (action.equals("contact")) {
                contacts.add(fields);
                answer.put("status", "success");
            } else {
                answer.put("status", "error");
                answer.put("message", "unknown action");
            }
            sendJson(exchange, answer);
        } catch (JSONException e) {
            send(exchange, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Unlike the ip-api JSON endpoint, which looks up the caller's address and also returns fields
     * such as countryCode, regionName, city, lat, lon, timezone, isp and org, this handler answers
     * only status, query and country: country is read from the loaded data's ip_info, query is
     * whatever address reached this loopback socket, and status is always success, whereas ip-api
     * reports status fail with a message when a lookup fails.
     */
    private void handleIpInfo(HttpExchange exchange) throws IOException {
        try {
            JSONObject ipInfo = data.optJSONObject("ip_info");
            JSONObject answer = new JSONObject();
            answer.put("status", "success");
            answer.put("query", exchange.getRemoteAddress().getAddress().getHostAddress());
            answer.put("country", ipInfo == null ? JSONObject.NULL : ipInfo.opt("country"));
            sendJson(exchange, answer);
        } catch (JSONException e) {
            send(exchange, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleFlag(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring("/flags/".length());
        if (!name.endsWith(".png") || name.length() <= ".png".length() || name.contains("/")) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65535f, 0.6f, 0.9f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static boolean isBlocked(JSONObject current, String deviceId) {
        JSONArray blocked = current.optJSONArray("blocked_device_ids");
        if (blocked == null || deviceId == null) {
            return false;
        }
        for (int i = 0; i < blocked.length(); i++) {
            if (deviceId.equals(blocked.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private void sendJson(HttpExchange exchange, JSONObject answer) throws IOException {
        String text = answer.toString().replace(PANEL_PLACEHOLDER, url());
        send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(body);
        }
        exchange.close();
    }

    private static String readBody(InputStream inputStream) throws IOException {
        try (InputStream stream = inputStream) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int split = pair.indexOf('=');
            String key = split < 0 ? pair : pair.substring(0, split);
            String value = split < 0 ? "" : pair.substring(split + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
