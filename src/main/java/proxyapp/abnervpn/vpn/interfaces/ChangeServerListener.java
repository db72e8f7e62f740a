/*
 * Callback with no arguments, run after the server has changed.
 */
package proxyapp.abnervpn.vpn.interfaces;

public interface ChangeServerListener {
    void onChangedServer();
}
