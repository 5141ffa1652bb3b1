/*
 * Robolectric tests for casting: a cast request to this device's own receiver, a receiver probe,
 * ending NSD discovery, and the permission screens castFix opens. setUp swaps the activity's web
 * view for one that records every script, and await polls that record for a named page callback.
 * The discovery test sets the static CastUtil listener and multicast lock itself, so it depends on
 * no state left by another test.
 */
package app.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.bookoo.flix.MainActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import tasks.DiscoveryTask;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * Copy-on-write, so await can iterate it while another thread adds a script.
     */
    final List<String> js = new CopyOnWriteArrayList<>();
    MainActivity a;

    @Before public void setUp() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every script handed to this view is recorded and never evaluated.
        a.webView = new WebView(a) {
            @Override public void evaluateJavascript(String s, ValueCallback<String> c) { js.add(s); }
        };
    }

    // The argument of the first script run on the page that calls fn.
    String await(String fn) throws Exception {
        // Up to 100 rounds, 50 ms apart, about five seconds; each round idles the main looper so
        // that scripts posted to it reach the view.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            // For window.sent&&sent("x") and fn sent, it cuts from just after sent( to just before
            // the final character, giving "x", so each script must end with the closing
            // parenthesis.
            for (String s : js) if (s.contains("&&" + fn + "(")) return s.substring(s.indexOf(fn + "(") + fn.length() + 1, s.length() - 1);
            Thread.sleep(50);
        }
        throw new AssertionError(fn + " not called: " + js);
    }

    @Test public void castReqToOwnReceiver() throws Exception {
        new JsBridge(a).castReq("127.0.0.1", "{\"id\":\"7\"}", "http://srv", "tv", "sent");
        assertEquals(JSONObject.quote("{\"ok\":true}"), await("sent"));
        JSONObject in = new JSONObject(await("castIn"));
        assertEquals("7", in.getString("id"));
        assertEquals("http://srv", in.getString("origin"));
        assertEquals("tv", in.getString("dev"));
        ShadowActivity sa = shadowOf(a);
        // Receiving a cast turns the screen on, shows over the lock screen and starts
        // MainActivity.
        assertTrue(sa.getTurnScreenOn() && sa.getShowWhenLocked());
        assertEquals(MainActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void probeReportsCastFound() throws Exception {
        new DiscoveryTask(4, "127.0.0.1").run();
        JSONObject f = new JSONObject(await("castFound"));
        // The receiver answers the probe with this device's model as its name.
        assertEquals(Build.MODEL, f.getString("name"));
        assertEquals("127.0.0.1", f.getString("host"));
        assertEquals(CastUtil.PORT, f.getInt("port"));
    }

    @Test public void discoveryEnds() {
        NsdManager mgr = (NsdManager) a.getSystemService(Context.NSD_SERVICE);
        CastUtil.multicastLock = ((WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createMulticastLock("t");
        CastUtil.multicastLock.acquire();
        CastUtil.discoveryListener = new NsdDiscoveryListener(mgr);
        mgr.discoverServices("_bookoo._tcp.", NsdManager.PROTOCOL_DNS_SD, CastUtil.discoveryListener);
        // Made while the first listener is current, so this is the listener it captures.
        DiscoveryTask firstEnd = new DiscoveryTask(3, mgr);
        // a later castFind replaces the discovery: the first one's end leaves it running
        mgr.stopServiceDiscovery(CastUtil.discoveryListener);
        CastUtil.discoveryListener = new NsdDiscoveryListener(mgr);
        mgr.discoverServices("_bookoo._tcp.", NsdManager.PROTOCOL_DNS_SD, CastUtil.discoveryListener);
        // This stale end returns early because its captured listener no longer matches the current
        // one.
        firstEnd.run();
        assertNotNull(shadowOf(mgr).getDiscoveryListeners("_bookoo._tcp."));
        assertTrue(CastUtil.multicastLock.isHeld());
        // This task is made after the replacement, so it matches, stops discovery and releases the
        // lock.
        new DiscoveryTask(3, mgr).run();
        assertNull(shadowOf(mgr).getDiscoveryListeners("_bookoo._tcp."));
        assertFalse(CastUtil.multicastLock.isHeld());
    }

    @Test public void castFixAsksForBatteryAndOverlay() {
        // With neither permission granted, castFix opens both settings screens.
        new JsBridge(a).castFix();
        shadowOf(getMainLooper()).idle();
        // the last one started comes first
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test public void castFixAsksNothingWhenGranted() {
        // With overlay drawing and the battery exemption both granted, castFix starts no activity.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((PowerManager) a.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(a.getPackageName(), true);
        new JsBridge(a).castFix();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
