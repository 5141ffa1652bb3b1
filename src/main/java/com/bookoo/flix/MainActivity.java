/*
 * Hosts the web UI in a full-screen WebView and is the static meeting point the rest of the app
 * reaches it through. instanceRef points at the latest created activity, runJs posts script to its
 * page on the main thread, and readAll and cacheInMemory are shared helpers. onCreate builds the
 * view tree, wires the JsBridge and both clients, starts the cast receiver and loads the page URL
 * from resources. Page image requests go through ImageClient: the shared in-memory LruMap first,
 * then a file under cache/img, then CachingUrlLoader. Player results come back through
 * onActivityResult and reach the page as JSON.
 */
package com.bookoo.flix;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.player.ActivityAction;
import app.player.CachingUrlLoader;
import app.player.CastUtil;
import app.player.FullscreenChromeClient;
import app.player.JsBridge;
import app.player.LruMap;
import app.player.NativePlayerController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONObject;

/** The web UI in a full-screen WebView; the page drives the app through JsBridge ("Android"). */
public class MainActivity extends Activity {
    /**
     * Weak, so a destroyed activity can be collected; runJs and the cast receiver thread both
     * treat a null or cleared reference as no activity.
     */
    public static WeakReference<MainActivity> instanceRef;
    /**
     * Running total of the byte arrays held in memory; cacheInMemory adds to it inside the memory
     * lock, and LruMap mode 1 subtracts on eviction during that same put.
     */
    public static long cachedBytes;
    // Images in memory, keyed like their disk files; mode 1 keeps cachedBytes under its budget.
    static final LruMap memory = new LruMap(64, 0.75f, true, 1);

    public WebView webView;
    public FrameLayout root;
    public File cacheDir;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public NativePlayerController previewController;
    public long lastBackPress;
    FullscreenChromeClient chromeClient;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Set before anything else, so runJs and the cast receiver can reach this instance as soon
        // as the page or a sender calls in.
        instanceRef = new WeakReference<>(this);
        cacheDir = new File(getCacheDir(), "img");
        // One image file per SHA-1 key lives here; ImageClient reads these files and hands the
        // file for a key to CachingUrlLoader.
        cacheDir.mkdirs();
        root = new FrameLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The page sees the bridge as window.Android.
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        chromeClient = new FullscreenChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new ImageClient());
        root.addView(webView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        setContentView(root);
        previewController = new NativePlayerController(this, root, webView);
        // startReceiver returns at once if its server socket already exists, so a recreated
        // activity does not open the port again.
        CastUtil.startReceiver(this);
        webView.loadUrl(getString(R.string.web_ui_url));
    }

    /** Runs js on the page from any thread; nothing happens without an activity. */
    public static void runJs(String js) {
        WeakReference<MainActivity> ref = instanceRef;
        MainActivity a = ref == null ? null : ref.get();
        if (a == null) return;
        // WebView may only be touched on the main thread, so the call is posted there; a is
        // captured now, so the activity seen at call time runs it even if instanceRef changes
        // first.
        new Handler(Looper.getMainLooper()).post(() -> a.webView.evaluateJavascript(js, null));
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The loop stops when read returns 0 or -1, not only at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * The size is added before put so that, if put evicts through LruMap's byte budget, the check
     * already counts this entry; a replaced array's length is then taken off. Example: total 24
     * MiB plus 1 MiB exceeds 25165824, so the eldest entry is evicted and its length subtracted.
     */
    public static void cacheInMemory(String key, byte[] data) {
        synchronized (memory) {
            cachedBytes += data.length;
            byte[] old = (byte[]) memory.put(key, data);
            if (old != null) cachedBytes -= old.length;
        }
    }

    public void restoreSystemUi() { getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE); }

    @Override public boolean dispatchKeyEvent(KeyEvent e) {
        int k = e.getKeyCode();
        // A held OK / centre key tells the page once (okHold); its repeats go nowhere.
        if ((k == KeyEvent.KEYCODE_DPAD_CENTER || k == KeyEvent.KEYCODE_ENTER) && e.getAction() == KeyEvent.ACTION_DOWN && e.getRepeatCount() > 0) {
            if (e.isLongPress()) new ActivityAction(this, 0).run();
            // Returning true swallows every repeat, so the WebView never sees repeated OK presses;
            // the first down and the up still pass through.
            return true;
        }
        return super.dispatchKeyEvent(e);
    }

    @Override public void onBackPressed() {
        // A view the page put full screen is closed first; only without one does back leave the
        // activity.
        if (customView != null) chromeClient.onHideCustomView();
        else super.onBackPressed();
    }

    @Override protected void onStop() {
        super.onStop();
        // ActivityAction 1 runs on a new thread each time the activity stops.
        new Thread(new ActivityAction(this, 1)).start();
    }

    @Override protected void onActivityResult(int request, int code, Intent data) {
        super.onActivityResult(request, code, data);
        // Only the player's request code is handled; a result with no data still reaches the page,
        // with action "" and every flag false.
        if (request != 77) return;
        try {
            String action = data == null ? null : data.getStringExtra("action");
            // Built with JSONObject so values are escaped before being spliced into the script;
            // o's toString is the object literal passed to playerResult.
            JSONObject o = new JSONObject().put("action", action == null ? "" : action)
                    .put("next", data != null && data.getBooleanExtra("next", false))
                    .put("autoNext", data != null && data.getBooleanExtra("autoNext", false))
                    .put("ended", data != null && data.getBooleanExtra("ended", false));
            runJs("window.playerResult&&playerResult(" + o + ")");
        } catch (Exception ignored) {}
    }

    /**
     * Hex SHA-1 of the URL, 40 characters, used as both the memory key and the disk file name; if
     * the digest fails, the hex of hashCode is used instead.
     */
    static String key(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { return Integer.toHexString(url.hashCode()); }
    }

    /** Answers the page's image requests from memory, then the disk file, then the network (CachingUrlLoader). */
    final class ImageClient extends WebViewClient {
        @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest r) {
            Uri uri = r.getUrl();
            String path = String.valueOf(uri.getPath()).toLowerCase();
            // An image is recognised by extension on the path or by an Accept header starting with
            // image/; a missing header becomes "null" through valueOf, which does not match.
            boolean image = path.matches(".*\\.(jpe?g|png|webp|gif)") || String.valueOf(r.getRequestHeaders().get("Accept")).startsWith("image/");
            // Returning null lets the WebView load the request itself.
            if (!"GET".equals(r.getMethod()) || !image) return null;
            String url = uri.toString(), k = key(url);
            String mime = URLConnection.guessContentTypeFromName(path);
            // guessContentTypeFromName gives null for an unknown extension, as for an image
            // recognised only by its Accept header.
            if (mime == null) mime = "image/jpeg";
            byte[] data;
            synchronized (memory) { data = (byte[]) memory.get(k); }
            File file = new File(cacheDir, k);
            // A zero-length file counts as absent; length is also 0 when the file does not exist.
            if (data == null && file.length() > 0) {
                // A disk hit is put in memory, so the next request for it skips the file.
                try (InputStream in = new FileInputStream(file)) { data = readAll(in); cacheInMemory(k, data); }
                catch (IOException ignored) {}
            }
            if (data != null) return new WebResourceResponse(mime, null, new ByteArrayInputStream(data));
            // With neither memory nor disk holding it, CachingUrlLoader is called synchronously on
            // the WebView's request thread with the URL, key, target file and an empty map.
            return (WebResourceResponse) new CachingUrlLoader(MainActivity.this, url, k, file, new HashMap()).call();
        }
    }
}
