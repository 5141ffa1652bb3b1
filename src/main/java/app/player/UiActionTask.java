/*
 * Performs one UI-thread action for JsBridge, chosen by kind. Kind 0 releases the preview player,
 * kinds 1 and 3 show and hide the soft keyboard for the WebView, kind 2 asks for a
 * battery-optimization exemption and overlay permission, and kind 4 handles Back-to-exit. Kind 4
 * keeps its timing in the activity's lastBackPress field.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bookoo.flix.MainActivity;

public final class UiActionTask implements Runnable {
    public final int kind;
    public final JsBridge owner;
    public UiActionTask(JsBridge owner, int kind) { this.kind = kind; this.owner = owner; }
    @Override public final void run() {
        if (kind == 0) owner.activity.previewController.releasePlayer();
        else if (kind == 4) {
            // Back must be pressed twice within 2.5 s to exit.
            MainActivity a = owner.activity;
            long now = System.currentTimeMillis();
            // Example: a press at 10,000 ms after one at 8,000 ms finishes the activity, since
            // 2,000 < 2,500. A press at 11,000 ms instead stores the new time and shows the toast
            // again.
            if (now - a.lastBackPress < 2500) a.finish();
            else { a.lastBackPress = now; Toast.makeText(a, "Press Back again to exit", Toast.LENGTH_SHORT).show(); }
        }
        else if (kind == 3) {
            MainActivity a = owner.activity;
            InputMethodManager im = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The WebView's window token identifies which window's keyboard to hide.
            if (im != null) im.hideSoftInputFromWindow(a.webView.getWindowToken(), 0);
        }
        else if (kind == 2) {
            MainActivity a = owner.activity;
            // The exemption screen opens only when the app is not already exempt. Any failure here
            // is ignored so that the overlay check still runs.
            try {
                PowerManager pm = (PowerManager) a.getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(a.getPackageName()))
                    a.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + a.getPackageName())));
            } catch (Throwable ignored) {}
            // Tries the app's own overlay settings page first, then the general overlay list. If
            // both fail, the page shows a 12-second toast with manual steps.
            if (!CastUtil.canDrawOverlays(a)) {
                try { a.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + a.getPackageName()))); }
                catch (Throwable th) { try { a.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)); } catch (Throwable th2) { MainActivity.runJs("window.toast&&toast('On this box: Settings › Apps › Special app access › Display over other apps › MediaHub › Allow',12000)"); } }
            }
        }
        else if (kind == 1) {
            MainActivity a = owner.activity;
            // Focus goes to the WebView first so the keyboard has a target; if the implicit
            // request is refused, it is retried as forced.
            a.webView.requestFocus();
            InputMethodManager im = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null && !im.showSoftInput(a.webView, InputMethodManager.SHOW_IMPLICIT))
                im.showSoftInput(a.webView, InputMethodManager.SHOW_FORCED);
        }
    }
}
