/*
 * Runs on a background thread and either answers the page through a named JavaScript callback or,
 * for other kinds, sends an HTTP DELETE. Kinds 0, 1 and 2 build a guarded call from text and a
 * fixed second argument, then pass it to MainActivity.runJs.
 */
package app.player;

import com.bookoo.flix.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class WebCallbackTask implements Runnable {
    public final int kind;
    public final String text;
    public final String name;
    public WebCallbackTask(int kind, String text, String name) { this.kind = kind; this.text = text; this.name = name; }
    @Override public final void run() {
        String fn = name, js = text;
        if (kind == 2 || kind == 0 || kind == 1) {
            String arr = "[]";
            String ref = callbackRef(fn);
            if (kind == 0) {
                // Example: name a.b and text hi give
                // window["a"]["b"]&&window["a"]["b"]("hi","[]"). The && skips the call when the
                // callback is undefined, and the list is passed as the string "[]".
                js = ref + "&&" + ref + "(" + JSONObject.quote(js) + "," + JSONObject.quote(arr) + ")";
            } else if (kind == 1) {
                // Not supported here; the callback always receives an empty list.
                js = ref + "&&" + ref + "(" + JSONObject.quote(js) + "," + JSONObject.quote(arr) + ")";
            } else if (kind == 2) {
                // Kind 2 passes an empty string as the second argument instead of the list.
                js = ref + "&&" + ref + "(" + JSONObject.quote(js) + "," + JSONObject.quote("") + ")";
            }
            MainActivity.runJs(js);
        } else {
            // Any other kind sends DELETE to a URL built from text, a fixed path segment and name.
            // The response code is read only to complete the request, and all errors are ignored.
            try { HttpURLConnection c = (HttpURLConnection) new URL(js + "/emby" + fn).openConnection(); c.setRequestMethod("DELETE"); c.getResponseCode(); c.disconnect(); } catch (Exception ignored) {}
        }
    }

    // Builds a property-access reference such as window["a"]["b"] for a dotted callback name.
    private static String callbackRef(String fn) {
        StringBuilder sb = new StringBuilder("window");
        // The -1 limit keeps empty segments, and quoting each segment makes it a string key. A
        // null name becomes the single key "null".
        for (String part : String.valueOf(fn).split("\\.", -1)) sb.append('[').append(JSONObject.quote(part)).append(']');
        return sb.toString();
    }
}
