/*
 * Registration listener whose four callbacks are all empty, so the success or failure of
 * registering or unregistering a service, and any error code, is ignored.
 */
package app.player;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class NsdRegistrationListener implements NsdManager.RegistrationListener {
    @Override
    public final void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
    }

    @Override
    public final void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {
    }

    @Override
    public final void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
    }

    @Override
    public final void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
    }
}
