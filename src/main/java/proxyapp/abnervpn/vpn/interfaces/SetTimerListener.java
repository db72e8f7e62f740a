/*
 * Single no-argument callback named setTimer; each implementer decides what it does.
 */
package proxyapp.abnervpn.vpn.interfaces;

public interface SetTimerListener {
    void setTimer();
}
