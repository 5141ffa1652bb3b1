/*
 * Exposes methods to the page's JavaScript through the WebView bridge and sends each call to the
 * right thread. JavaScript-interface methods run on a background bridge thread, so view work is
 * wrapped in a Runnable and posted with runOnUiThread, while network and install work starts on a
 * new Thread. Results go back to the page through named callbacks. Playback, preview and keyboard
 * calls dispatch to PlaybackTask, PreviewPlaceTask and UiActionTask by an integer kind. Cast
 * discovery state and the prefetch job live in static fields of CastUtil and PlayerCacheFactory
 * that persist across calls.
 */
package app.player;

import remote.CastTask;
import remote.UpdateCheckTask;
import tasks.Task;
import tasks.TickerTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.bookoo.flix.MainActivity;
import com.bookoo.flix.PlayerActivity;

import java.lang.ref.Reference;
import java.util.ArrayList;

import org.json.JSONObject;

public final class JsBridge {
    public final MainActivity activity;
    public JsBridge(MainActivity a) { this.activity = a; }

    /**
     * A package name ending in .mobile marks the phone build, and any other name counts as
     * non-phone.
     */
    @JavascriptInterface public boolean isPhone() { return this.activity.getPackageName().endsWith(".mobile"); }
    @JavascriptInterface public boolean castReady() { return CastUtil.canDrawOverlays(this.activity); }
    /**
     * Returns the first entry of CastUtil's address list, or an empty string when that list is
     * empty.
     */
    @JavascriptInterface public String castIp() { ArrayList q = CastUtil.getLocalAddresses(); return q.isEmpty() ? "" : (String) q.get(0); }
    /**
     * Tries the TV launcher intent first and falls back to the normal launcher intent. If the
     * package has neither, it returns false and does nothing else. After a successful launch,
     * ActivityAction kind 2 is posted to the UI thread.
     */
    @JavascriptInterface public boolean openApp(String pkg) {
        MainActivity a = this.activity;
        Intent it = a.getPackageManager().getLeanbackLaunchIntentForPackage(pkg);
        if (it == null) it = a.getPackageManager().getLaunchIntentForPackage(pkg);
        if (it == null) return false;
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        a.startActivity(it);
        a.runOnUiThread(new ActivityAction(a, 2));
        return true;
    }

    /**
     * Reports low memory if any of three tests holds: the system lowMemory flag, available memory
     * under twice the kill threshold, or heap use above 80% of the maximum heap. Example: with a
     * threshold of 200 MB and 350 MB available, the result is true because 350 < 400. If the
     * ActivityManager is missing, MemoryInfo keeps its defaults of false and 0, so only the heap
     * test can fire.
     */
    @JavascriptInterface public boolean memLow() {
        MainActivity a = this.activity;
        android.app.ActivityManager am = (android.app.ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        if (am != null) am.getMemoryInfo(mi);
        Runtime rt = Runtime.getRuntime();
        long heapUsed = rt.totalMemory() - rt.freeMemory();
        return mi.lowMemory || (mi.threshold > 0 && mi.availMem < mi.threshold * 2) || (heapUsed > rt.maxMemory() * 0.80);
    }

    /**
     * The update check runs on a new thread, and force is passed to UpdateCheckTask unchanged.
     */
    @JavascriptInterface public void checkUpdate(boolean force) {
        MainActivity a = this.activity;
        UpdateCheckTask z = new UpdateCheckTask(a, force, 1);
        new Thread(z).start();
    }
    /**
     * Only URLs starting with the fixed download prefix reach the installer; a null URL or any
     * other URL is silently ignored.
     */
    @JavascriptInterface public void installUpdate(String url) { if (url != null && url.startsWith("https://www.downloads.example/")) update.UpdateHelper.install(this.activity, url); }

    /**
     * Uses the same prefix rule as installUpdate, but the download and install run on a background
     * thread through AppUpdater.
     */
    @JavascriptInterface public void installApp(String url) {
        if (url != null && url.startsWith("https://www.downloads.example/")) {
            AppUpdater b = new AppUpdater(url, this.activity, 1);
            new Thread(b).start();
        }
    }

    /**
     * Posts UiActionTask kind 2, the battery-optimization and overlay-permission prompts, to the
     * UI thread.
     */
    @JavascriptInterface public void castFix() { this.activity.runOnUiThread(new UiActionTask(this, 2)); }

    /**
     * Stores the page's JSON under the key json in the private share preferences. Each call
     * replaces the previous value, and apply writes it asynchronously.
     */
    @JavascriptInterface public void sharePut(String json) { this.activity.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putString("json", json).apply(); }
    /**
     * Reads the first column of the first row from the provider whose authority is suffix followed
     * by .share. A missing provider, an empty cursor or any exception yields an empty string, and
     * a returned cursor is closed in the finally block.
     */
    @JavascriptInterface public String shareGet(String suffix) {
        try {
            android.net.Uri uri = android.net.Uri.parse("content://" + suffix + ".share/data");
            android.database.Cursor c = activity.getContentResolver().query(uri, null, null, null, null);
            try {
                return c != null && c.moveToFirst() ? c.getString(0) : "";
            } finally { if (c != null) c.close(); }
        } catch (Exception e) { return ""; }
    }

    /**
     * Each of these three calls runs a WebCallbackTask on a new thread. Kinds 0 and 1 call back
     * through cb. Kind 2 uses q as the callback name and passes host as the first argument.
     */
    @JavascriptInterface public void trFeed(String body, String cb) { new Thread(new WebCallbackTask(0, body, cb)).start(); }
    @JavascriptInterface public void trCands(String q, String cb) { new Thread(new WebCallbackTask(1, q, cb)).start(); }
    @JavascriptInterface public void trFind(String host, String q) { new Thread(new WebCallbackTask(2, host, q)).start(); }
    /**
     * The argument order differs from CastTask's constructor, which takes origin, json, cb, dev,
     * host and then kind 1.
     */
    @JavascriptInterface public void castReq(String host, String json, String origin, String dev, String cb) {
        CastTask r = new CastTask(origin, json, cb, dev, host, 1);
        new Thread(r).start();
    }
    /**
     * Starts the scan task, holds a multicast lock, and restarts DNS-SD discovery with a new
     * listener. Each platform step is wrapped so that its failure does not stop the later steps.
     */
    @JavascriptInterface public void castFind() {
        Context appCtx = this.activity.getApplicationContext();
        new Thread(new CastScanTask(0)).start();
        try {
            // The lock is created once and cached in CastUtil. Because it is not
            // reference-counted, acquires from repeated castFind calls need only one release.
            if (CastUtil.multicastLock == null) { CastUtil.multicastLock = ((WifiManager) appCtx.getSystemService(Context.WIFI_SERVICE)).createMulticastLock("mediahub"); CastUtil.multicastLock.setReferenceCounted(false); }
            CastUtil.multicastLock.acquire();
        } catch (Throwable ignored) {}
        NsdManager mgr = (NsdManager) appCtx.getSystemService(Context.NSD_SERVICE);
        // Any earlier discovery is stopped before the new listener replaces it in CastUtil, so
        // only the latest discovery stays running. A throw from stopping an already stopped
        // listener is ignored.
        try { if (CastUtil.discoveryListener != null) mgr.stopServiceDiscovery(CastUtil.discoveryListener); } catch (Throwable ignored) {}
        CastUtil.discoveryListener = new NsdDiscoveryListener(mgr);
        try { mgr.discoverServices("_bookoo._tcp.", NsdManager.PROTOCOL_DNS_SD, CastUtil.discoveryListener); } catch (Throwable ignored) {}
        // Discovery is wound down after 15 s.
        new Handler(Looper.getMainLooper()).postDelayed(new tasks.DiscoveryTask(3, mgr), 15000L);
    }

    /**
     * Kind 0 sends a JSON payload to the full-screen player, while kind 1 opens that player with
     * only a title.
     */
    @JavascriptInterface public void playNative(String json) { PlaybackTask task = new PlaybackTask(this, json, 0); this.activity.runOnUiThread(task); }
    @JavascriptInterface public void playNativeOpen(String title) { PlaybackTask task = new PlaybackTask(this, title, 1); this.activity.runOnUiThread(task); }

    /**
     * Forwards EPG data only while a PlayerActivity is still referenced and not finishing;
     * otherwise the call does nothing.
     */
    @JavascriptInterface public void playerEpg(String json, String suf) { Reference ref = PlayerActivity.current; Activity a = ref == null ? null : (Activity) ref.get(); if (a != null && !a.isFinishing()) { Runnable r = new Task(a, suf, json, 2); a.runOnUiThread(r); } }
    /**
     * Restarts prefetching only when cfg differs from the stored userAgent; a null or equal cfg
     * returns and leaves the current job running. Otherwise the cache writer is flagged cancelled,
     * the pending future is interrupted, both fields are cleared, and a new Task for url is
     * submitted under the new cfg. Holding the PlayerCacheFactory class lock makes the compare,
     * cancel and submit steps a single unit with respect to concurrent calls.
     */
    @JavascriptInterface public void prebuffer(String cfg, String url) {
        Context appCtx = this.activity;
        synchronized (PlayerCacheFactory.class) {
            if (cfg == null || cfg.equals(PlayerCacheFactory.userAgent)) return;
            synchronized (PlayerCacheFactory.class) {
                y.i_2 writer = PlayerCacheFactory.cacheWriter;
                if (writer != null) writer.cancelled = true;
                java.util.concurrent.Future fut = PlayerCacheFactory.prefetchFuture;
                if (fut != null) fut.cancel(true);
                PlayerCacheFactory.cacheWriter = null;
                PlayerCacheFactory.prefetchFuture = null;
            }
            PlayerCacheFactory.userAgent = cfg;
            // The application context is passed so the background task holds no reference to the
            // activity.
            appCtx = appCtx.getApplicationContext();
            PlayerCacheFactory.prefetchFuture = PlayerCacheFactory.executor.submit(new Task(url, cfg, appCtx, 1));
        }
    }
    /**
     * Ticker data reaches the player only when its config sets iptv to true. When there is no
     * player, or a player without that flag, the data is dropped.
     */
    @JavascriptInterface public void playerTicker(String json) {
        Reference ref = PlayerActivity.current;
        Activity b = ref == null ? null : (Activity) ref.get();
        if (b != null && !b.isFinishing()) {
            JSONObject h = ((PlayerActivity) b).config;
            if (h != null && h.optBoolean("iptv")) {
                Runnable r = new TickerTask((PlayerActivity) b, json, 7);
                b.runOnUiThread(r);
            }
        }
    }
    @JavascriptInterface public void playNativeCancel() { this.activity.runOnUiThread(new CastScanTask(1)); }

    /**
     * PlaybackTask kind 2 parses json and starts the inline preview player.
     */
    @JavascriptInterface public void previewPlay(String json) { PlaybackTask task = new PlaybackTask(this, json, 2); this.activity.runOnUiThread(task); }
    @JavascriptInterface public void previewStop() { this.activity.runOnUiThread(new UiActionTask(this, 0)); }
    /**
     * Reads the controller field directly on the bridge thread instead of going through the UI
     * thread.
     */
    @JavascriptInterface public String previewId() { return this.activity.previewController.currentId; }
    /**
     * Position and size are fractions of the WebView's size; PreviewPlaceTask converts them to
     * pixels on the UI thread, and push controls visibility.
     */
    @JavascriptInterface public void previewPlace(float leftFraction, float topFraction, float fractionW, float fractionH, boolean push) { PreviewPlaceTask task = new PreviewPlaceTask(this, leftFraction, topFraction, fractionW, fractionH, push); this.activity.runOnUiThread(task); }

    /**
     * UiActionTask kind 4 handles the press-twice-to-exit check.
     */
    @JavascriptInterface public void backExit() { this.activity.runOnUiThread(new UiActionTask(this, 4)); }

    /**
     * UiActionTask kinds 1 and 3 show and hide the soft keyboard for the WebView.
     */
    @JavascriptInterface public void showKeyboard() { this.activity.runOnUiThread(new UiActionTask(this, 1)); }
    @JavascriptInterface public void hideKeyboard() { this.activity.runOnUiThread(new UiActionTask(this, 3)); }
}
