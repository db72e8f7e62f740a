/*
 * HttpURLConnection helpers that run each request on a new thread and hand the outcome back on the
 * activity's UI thread. POST bodies are form-encoded from a map, and GET sends none. Both go
 * through sendRequest, which wraps the status code, the body text and the status message in an
 * HttpResponseWrapper; when an exception is thrown, it wraps -1 and the exception text instead.
 * Images are decoded and set on the view only on HTTP 200, and any failure there leaves the view
 * unchanged.
 */
package proxyapp.abnervpn.vpn.network;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HttpRequestWrapper {
    /**
     * Timeouts in milliseconds: 15 s to connect and 20 s for each read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    public static void POSTRequest(Activity activity, String url, Map<String, String> params, HTTPRequestListener mListener) {
        String body;
        try {
            body = encodeParams(params);
        } catch (Exception e) {
            // Encoding fails before any thread starts, yet the listener still gets a -1 result on
            // the UI thread, so callers handle one callback path.
            HttpResponseWrapper failed = new HttpResponseWrapper(-1, null, e.toString());
            activity.runOnUiThread(() -> mListener.OnRequestDone(failed));
            return;
        }
        sendRequest(activity, "POST", url, body, mListener);
    }

    static void GETRequest(Activity activity, String url, HTTPRequestListener mListener) {
        sendRequest(activity, "GET", url, null, mListener);
    }

    public static void LoadImageFromURL(Activity activity, String url, ImageView imageView) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = openConnection(url);
                // Any status but 200 leaves the view as it is; the finally block still
                // disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                Bitmap bitmap;
                try (InputStream inputStream = connection.getInputStream()) {
                    // decodeStream returns null when the bytes are not an image, and the null
                    // check then keeps the old image.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
                if (bitmap != null) {
                    // Views may be changed only on the UI thread.
                    activity.runOnUiThread(() -> imageView.setImageBitmap(bitmap));
                }
            } catch (Exception ignored) {
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    private static void sendRequest(Activity activity, String method, String url, String body, HTTPRequestListener mListener) {
        new Thread(() -> {
            HttpResponseWrapper response;
            HttpURLConnection connection = null;
            try {
                connection = openConnection(url);
                connection.setRequestMethod(method);
                if (body != null) {
                    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                    // setDoOutput is needed to send a body, and fixed-length mode sends the UTF-8
                    // byte count as the Content-Length instead of buffering the body.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    connection.setFixedLengthStreamingMode(bytes.length);
                    try (OutputStream outputStream = connection.getOutputStream()) {
                        outputStream.write(bytes);
                    }
                }
                int code = connection.getResponseCode();
                // From 400 up, getInputStream throws, so the error stream is read instead; it can
                // be null, which readStream turns into an empty body.
                InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                response = new HttpResponseWrapper(code, readStream(stream), connection.getResponseMessage());
            } catch (Exception e) {
                // -1 marks a failure with no HTTP status, such as a timeout or an unknown host.
                response = new HttpResponseWrapper(-1, null, e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Copied to an effectively final local so that the lambda can capture it.
            HttpResponseWrapper result = response;
            activity.runOnUiThread(() -> mListener.OnRequestDone(result));
        }).start();
    }

    private static HttpURLConnection openConnection(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * Joins key=value pairs with '&', URL-encoding both sides in UTF-8 with spaces as '+'. A null
     * value becomes empty: {q: "a b", x: null} gives "q=a+b&x=". Pairs follow the map's iteration
     * order, an empty map gives an empty body, and a null map throws, which POSTRequest reports as
     * -1.
     */
    private static String encodeParams(Map<String, String> params) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            builder.append('=');
            builder.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * Reads the whole stream into memory, decodes it as UTF-8 and closes it; a null stream gives
     * "".
     */
    private static String readStream(InputStream stream) throws Exception {
        if (stream == null) {
            return "";
        }
        try (InputStream inputStream = stream) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream, and each chunk holds up to 4096 bytes.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return outputStream.toString("UTF-8");
        }
    }
}
