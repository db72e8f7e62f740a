/*
 * Completion callback that ApiJobHandler hands to AdmobWrapper once app data loading succeeds.
 */
package proxyapp.abnervpn.vpn.api;

public interface APIJobListener {
    void OnJobDone();
}
