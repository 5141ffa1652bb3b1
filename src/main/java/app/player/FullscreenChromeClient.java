package app.player;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.bookoo.flix.MainActivity;

public final class FullscreenChromeClient extends WebChromeClient {
    public final MainActivity activity;
    public FullscreenChromeClient(MainActivity a) { super(); this.activity = a; }
    @Override public final void onShowCustomView(View v, CustomViewCallback cb) {
        MainActivity a = this.activity;
        if (a.customView != null) { cb.onCustomViewHidden(); return; }
        a.customView = v;
        a.customViewCallback = cb;
        a.webView.setVisibility(View.GONE);
        a.root.addView(a.customView, new FrameLayout.LayoutParams(-1, -1));
        a.getWindow().getDecorView().setSystemUiVisibility(4098 | 4);
    }
    @Override public final void onHideCustomView() {
        MainActivity a = this.activity;
        if (a.customView == null) return;
        a.root.removeView(a.customView);
        a.customView = null;
        a.webView.setVisibility(View.VISIBLE);
        a.restoreSystemUi();
        CustomViewCallback cb = a.customViewCallback;
        if (cb != null) cb.onCustomViewHidden();
    }
}
