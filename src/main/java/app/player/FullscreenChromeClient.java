/*
 * Swaps the WebView for a view the page asks to show full screen, placing it in the activity's
 * root layout, and swaps back on exit. Both callbacks share state through the activity's
 * customView and customViewCallback fields, and a non-null customView marks full screen as active.
 */
package app.player;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.bookoo.flix.MainActivity;

public final class FullscreenChromeClient extends WebChromeClient {
    public final MainActivity activity;
    public FullscreenChromeClient(MainActivity a) { super(); this.activity = a; }
    @Override public final void onShowCustomView(View v, CustomViewCallback cb) {
        MainActivity a = this.activity;
        // A second request while a view is already shown is refused by telling its caller at once
        // that it is hidden.
        if (a.customView != null) { cb.onCustomViewHidden(); return; }
        a.customView = v;
        a.customViewCallback = cb;
        a.webView.setVisibility(View.GONE);
        a.root.addView(a.customView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        a.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    @Override public final void onHideCustomView() {
        MainActivity a = this.activity;
        // Returns early when nothing is shown, so a repeated hide does not notify the stored
        // callback again.
        if (a.customView == null) return;
        a.root.removeView(a.customView);
        a.customView = null;
        a.webView.setVisibility(View.VISIBLE);
        a.restoreSystemUi();
        CustomViewCallback cb = a.customViewCallback;
        if (cb != null) cb.onCustomViewHidden();
    }
}
