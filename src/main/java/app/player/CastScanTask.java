/*
 * Runnable with two jobs, chosen by mode. Mode 0 scans the local subnets: it reports the device's
 * addresses to the page through castScan, probes every other host in each address's last-octet
 * range with DiscoveryTask on a 48-thread pool, waits at most 20 seconds, and then calls castScan
 * with an empty string. Any other mode clears PlayerActivity's pending exit and finishes the
 * current PlayerActivity if it has no player.
 */
package app.player;

import tasks.DiscoveryTask;

import android.text.TextUtils;

import com.bookoo.flix.MainActivity;
import com.bookoo.flix.PlayerActivity;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class CastScanTask implements Runnable {
    public final int mode;

    public CastScanTask(int i) {
        this.mode = i;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ArrayList addresses = CastUtil.getLocalAddresses();
                // The addresses are joined with commas and JSON-quoted so that the page receives
                // one string literal.
                MainActivity.runJs("window.castScan&&castScan(" + JSONObject.quote(TextUtils.join(", ", addresses)) + ")");
                ExecutorService executor = Executors.newFixedThreadPool(48);
                Iterator it = addresses.iterator();
                while (it.hasNext()) {
                    String address = (String) it.next();
                    // Probe every other host in the address's last octet range.
                    String prefix = address.substring(0, address.lastIndexOf('.') + 1);
                    for (int i = 1; i < 255; i++) {
                        String hostIp = prefix + i;
                        if (!hostIp.equals(address)) {
                            executor.execute(new DiscoveryTask(4, hostIp));
                        }
                    }
                }
                // shutdown lets the queued probes run; after 20 seconds, or on interruption, the
                // scan is reported finished even if probes remain.
                executor.shutdown();
                try {
                    executor.awaitTermination(20L, TimeUnit.SECONDS);
                } catch (Throwable th) {
                }
                MainActivity.runJs("window.castScan&&castScan('')");
                return;
            default:
                PlayerActivity.exitPending = false;
                PlayerActivity.exitTask = null;
                // PlayerActivity.current may be null or cleared; only a live activity with no
                // player is finished.
                Reference instanceRef = PlayerActivity.current;
                PlayerActivity playerActivity = instanceRef == null ? null : (PlayerActivity) instanceRef.get();
                if (playerActivity != null && playerActivity.player == null) {
                    playerActivity.finish();
                    return;
                }
                return;
        }
    }
}
