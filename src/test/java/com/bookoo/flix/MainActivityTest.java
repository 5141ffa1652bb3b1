/*
 * Tests MainActivity through Robolectric: launch and WebView setup, caching of intercepted image
 * requests, trimming of the cache folder on stop, key and back handling, and the JsBridge calls
 * the page makes. A local HTTP server answers every path with BODY, except paths containing "bad",
 * which get a 404. Each request is logged with its User-Agent in hits, so tests can count network
 * fetches and check headers. Work the bridge starts on other threads is awaited with until(),
 * which keeps running the main looper while it polls.
 */
package com.bookoo.flix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import app.player.JsBridge;
import app.player.PlayerCacheFactory;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final byte[] BODY = new byte[40000];
    /**
     * Synchronized because server threads add to it while the test thread reads it.
     */
    final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    HttpServer srv;
    /**
     * The activity is built and set up for each test instance, before serve() starts the server.
     */
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity a = c.get();
    JsBridge b = (JsBridge) shadowOf(a.webView).getJavascriptInterface("Android");

    @Before public void serve() throws Exception {
        srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/", x -> {
            String p = x.getRequestURI().getPath();
            hits.add(p + " " + x.getRequestHeaders().getFirst("User-Agent"));
            boolean ok = !p.contains("bad");
            x.sendResponseHeaders(ok ? 200 : 404, ok ? BODY.length : -1);
            if (ok) x.getResponseBody().write(BODY);
            x.close();
        });
        srv.start();
    }
    @After public void stop() { srv.stop(0); }

    String url(String p) { return "http://127.0.0.1:" + srv.getAddress().getPort() + p; }
    String js() { return shadowOf(a.webView).getLastEvaluatedJavascript(); }
    static void until(BooleanSupplier s) throws Exception {
        // Polls up to 400 × 25 ms = 10 s, idling the main looper each round so posted callbacks
        // and scripts run, then asserts the condition.
        for (int i = 0; i < 400 && !s.getAsBoolean(); i++) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(s.getAsBoolean());
    }

    @Test public void start() {
        Intent launch = a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        String loaded = shadowOf(m.webView).getLastLoadedUrl();
        assertEquals(a.getString(R.string.web_ui_url), loaded);
        assertTrue(m.webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(m.webView).getJavascriptInterface("Android"));
        System.out.println("MainActivity shows " + loaded + " in its WebView; JsBridge is registered as window.Android");
    }

    @Test public void imagesAreCached() throws Exception {
        // A dynamic proxy stands in for the request: getUrl returns the image URL, getMethod
        // returns GET, and every other method returns an empty map.
        WebResourceRequest r = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {WebResourceRequest.class},
                (p, m, args) -> m.getName().equals("getUrl") ? Uri.parse(url("/p.jpg")) : m.getName().equals("getMethod") ? "GET" : new HashMap());
        // The first round comes from the network and the second from memory; the third clears
        // memory and so must read the disk file.
        for (int i = 0; i < 3; i++) {
            if (i == 2) MainActivity.memory.clear(); // then from the disk file
            WebResourceResponse res = shadowOf(a.webView).getWebViewClient().shouldInterceptRequest(a.webView, r);
            assertArrayEquals(BODY, MainActivity.readAll(res.getData()));
        }
        // All three reads were served by a single network request.
        assertEquals(1, hits.size());
    }

    @Test public void stopTrimsOldestFiles() throws Exception {
        File[] f = new File[3];
        for (int i = 0; i < 3; i++) {
            f[i] = new File(a.cacheDir, "f" + i);
            // Three 50 MiB files make 150 MiB in the cache folder.
            try (RandomAccessFile raf = new RandomAccessFile(f[i], "rw")) { raf.setLength(50L << 20); }
            // Timestamps are 300000, 200000 and 100000 for f0, f1 and f2, so f2 is the oldest and
            // f0 the newest.
            f[i].setLastModified(100000L * (3 - i));
        }
        c.pause().stop();
        // Trimming runs off the main thread, so the test waits for f1 to go; the two oldest files
        // are removed and the newest stays.
        until(() -> !f[1].exists());
        assertFalse(f[2].exists());
        assertTrue(f[0].exists());
    }

    @Test public void holdingOkCallsOkHold() {
        // A key-down with repeat count 1 and the long-press flag is what the activity treats as
        // holding OK.
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        assertEquals("window.okHold&&okHold()", js());
    }

    @Test public void backLeavesFullscreen() {
        boolean[] hidden = {false};
        // Showing the custom view hides the WebView; the callback records whether the activity
        // asked to hide it again.
        shadowOf(a.webView).getWebChromeClient().onShowCustomView(new View(a), () -> hidden[0] = true);
        assertEquals(View.GONE, a.webView.getVisibility());
        a.onBackPressed();
        // Back closes fullscreen first and does not finish the activity.
        assertTrue(hidden[0] && a.customView == null && !a.isFinishing());
        assertEquals(View.VISIBLE, a.webView.getVisibility());
    }

    @Test public void backExitNeedsTwoCalls() {
        b.backExit();
        // The toast is shown from the main looper, so it has to run before it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        b.backExit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test public void deviceFacts() {
        assertFalse(b.isPhone());
        assertFalse(b.memLow());
        assertFalse(b.castReady());
        // The reported cast address is not a loopback one.
        assertFalse(b.castIp().startsWith("127."));
    }

    @Test public void openAppLaunchesAndCloses() {
        // A package with no launcher entry gives false and starts nothing.
        assertFalse(b.openApp("com.example.absent"));
        // Registering a leanback launcher match makes the package launchable under Robolectric.
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage("com.example.tv");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.tv";
        ri.activityInfo.name = "com.example.tv.Main";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(i, ri);
        assertTrue(b.openApp("com.example.tv"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.tv", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        // Launching another app also finishes this activity.
        assertTrue(a.isFinishing());
    }

    @Test public void keyboard() {
        InputMethodManager im = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        b.showKeyboard();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(im).isSoftInputVisible());
        b.hideKeyboard();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(im).isSoftInputVisible());
    }

    @Test public void shareGoesThroughProvider() {
        // An unknown package yields an empty string; the app's own package gets back what sharePut
        // stored.
        assertEquals("", b.shareGet("com.example.absent"));
        b.sharePut("{\"k\":1}");
        assertEquals("{\"k\":1}", b.shareGet("com.bookoo.flix"));
    }

    @Test public void callbacksReachDottedNames() throws Exception {
        b.trFind("h", "a.b");
        until(() -> js() != null);
        // A dotted callback name becomes a chain of window lookups, each guarded before the call.
        assertEquals("window[\"a\"][\"b\"]&&window[\"a\"][\"b\"](\"h\",\"\")", js());
    }

    @Test public void previewMovesToNextSource() throws Exception {
        // The first candidate returns a 404, so playback moves on to the second.
        b.previewPlay("{\"id\":\"i1\",\"cands\":[{\"u\":\"" + url("/bad.mp4") + "\"},{\"u\":\"" + url("/v.mp4") + "\"}]}");
        until(() -> "window.pvState&&pvState(true)".equals(js()));
        assertEquals("i1", b.previewId());
        assertEquals(1, a.previewController.sourceIndex);
        b.previewPlace(0.5f, 0.25f, 0.5f, 0.5f, true); // Robolectric's WebView has no size: only the visibility counts
        shadowOf(Looper.getMainLooper()).idle();
        View pv = a.previewController.playerView;
        assertEquals(View.VISIBLE, pv.getVisibility());
        b.previewStop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, pv.getVisibility());
        b.previewPlay("{\"id\":\"i2\",\"cands\":[{\"u\":\"" + url("/bad.mp4") + "\"}]}");
        until(() -> js().startsWith("window.pvFail&&pvFail("));
        // With only the failing candidate left, the page gets pvFail with the error text.
        assertEquals("window.pvFail&&pvFail(\"error 2004\")", js());
    }

    @Test public void prebufferWritesCache() throws Exception {
        // Clears the shared static cache so this test's activity opens a fresh one in its own
        // cache folder.
        PlayerCacheFactory.cache = null; // may still sit in an earlier test's folder
        b.prebuffer("cfg-1", url("/v.mp4"));
        Future f = PlayerCacheFactory.prefetchFuture;
        f.get();
        // The first argument to prebuffer is sent as the User-Agent of the fetch.
        assertTrue(hits.contains("/v.mp4 cfg-1"));
        long n = 0;
        for (File x : new File(a.getCacheDir(), "video").listFiles()) n += x.length();
        assertTrue(n >= BODY.length);
        b.prebuffer("cfg-1", url("/v.mp4"));
        // A second prebuffer of the same URL reuses the running future and starts no new fetch.
        assertSame(f, PlayerCacheFactory.prefetchFuture);
    }
}
