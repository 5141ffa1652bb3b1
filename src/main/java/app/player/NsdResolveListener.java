/*
 * Reports each resolved service to the page as a castFound call with a JSON object holding its
 * name, host address and port; failed resolves are ignored.
 */
package app.player;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.bookoo.flix.MainActivity;

import org.json.JSONObject;

public final class NsdResolveListener implements NsdManager.ResolveListener {
    @Override
    public final void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
        try {
            // Any exception while building or sending the call is swallowed.
            MainActivity.runJs("window.castFound&&castFound(" + new JSONObject().put("name", nsdServiceInfo.getServiceName()).put("host", nsdServiceInfo.getHost().getHostAddress()).put("port", nsdServiceInfo.getPort()) + ")");
        } catch (Throwable th) {
        }
    }

    @Override
    public final void onResolveFailed(NsdServiceInfo nsdServiceInfo, int i) {
    }
}
