package tasks;

import app.player.CastUtil;
import app.player.NativePlayerController;

import android.net.nsd.NsdManager;

import com.bookoo.flix.MainActivity;

import org.json.JSONObject;

/**
 * kind 3 ends NSD discovery, 4 probes one host for a cast receiver, 5 moves the preview player on to
 * its next source.
 */
public final class DiscoveryTask implements Runnable {
    public final int kind;
    public final Object target;
    // the discovery a kind 3 ends: the one that was current when it was made
    private final NsdManager.DiscoveryListener listener = CastUtil.discoveryListener;

    public DiscoveryTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                if (listener != CastUtil.discoveryListener) return;
                try { ((NsdManager) target).stopServiceDiscovery(CastUtil.discoveryListener); } catch (Throwable ignored) {}
                CastUtil.discoveryListener = null;
                try { CastUtil.multicastLock.release(); } catch (Throwable ignored) {}
                return;
            case 4:
                // A receiver answers the probe with its name; anything else is no receiver.
                try {
                    String name = new JSONObject(CastUtil.request((String) target, CastUtil.PROBE, null, 1000)).getString("name");
                    MainActivity.runJs("window.castFound&&castFound(" + new JSONObject().put("name", name).put("host", target).put("port", CastUtil.PORT) + ")");
                } catch (Throwable ignored) {}
                return;
            default:
                ((NativePlayerController) target).preparePlayer();
        }
    }
}
