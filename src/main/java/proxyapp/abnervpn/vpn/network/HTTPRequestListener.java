/*
 * Callback that HttpRequestWrapper runs on the UI thread for each finished request.
 */
package proxyapp.abnervpn.vpn.network;

public interface HTTPRequestListener {
    void OnRequestDone(HttpResponseWrapper httpResponseWrapper);
}
