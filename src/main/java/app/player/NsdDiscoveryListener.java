/*
 * Discovery listener that passes every found service to NsdManager for resolving, with a new
 * NsdResolveListener each time; the other callbacks ignore their events.
 */
package app.player;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    public final NsdManager nsdManager;

    public NsdDiscoveryListener(NsdManager nsdManager) {
        this.nsdManager = nsdManager;
    }

    @Override
    public final void onServiceFound(NsdServiceInfo nsdServiceInfo) {
        try {
            // A fresh listener is needed for each call because NsdManager refuses a listener
            // already in use; any exception from resolveService is swallowed so that discovery
            // goes on.
            this.nsdManager.resolveService(nsdServiceInfo, new NsdResolveListener());
        } catch (Throwable th) {
        }
    }

    @Override
    public final void onStartDiscoveryFailed(String str, int i) {
    }

    @Override
    public final void onStopDiscoveryFailed(String str, int i) {
    }

    @Override
    public final void onDiscoveryStarted(String str) {
    }

    @Override
    public final void onDiscoveryStopped(String str) {
    }

    @Override
    public final void onServiceLost(NsdServiceInfo nsdServiceInfo) {
    }
}
