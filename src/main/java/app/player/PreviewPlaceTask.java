/*
 * Places the inline preview PlayerView over the WebView using fractions of the WebView's current
 * size, and shows it only when asked to and a player exists. Example: in a 1920x1080 WebView,
 * fractions 0.5, 0.25, 0.25 and 0.25 give a 480x270 view at margins 960 and 270.
 */
package app.player;

import android.view.View;
import android.widget.FrameLayout;

public final class PreviewPlaceTask implements Runnable {
    public final JsBridge owner;
    public final float leftFraction;
    public final float topFraction;
    public final float widthFraction;
    public final float heightFraction;
    public final boolean visible;
    public PreviewPlaceTask(JsBridge owner, float leftFraction, float topFraction, float widthFraction, float heightFraction, boolean visible) { this.owner = owner; this.leftFraction = leftFraction; this.topFraction = topFraction; this.widthFraction = widthFraction; this.heightFraction = heightFraction; this.visible = visible; }
    @Override public final void run() {
        NativePlayerController n = owner.activity.previewController;
        // Does nothing until PlaybackTask has created the view.
        if (n.playerView != null) {
            int w = n.webView.getWidth(), h = n.webView.getHeight();
            // Width and height are at least 1 pixel, so a zero fraction or a WebView not yet laid
            // out (size 0) still yields a valid layout size.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.max(1, Math.round(widthFraction * w)), Math.max(1, Math.round(heightFraction * h)));
            lp.leftMargin = Math.round(leftFraction * w);
            lp.topMargin = Math.round(topFraction * h);
            n.playerView.setLayoutParams(lp);
            n.playerView.setVisibility(visible && n.player != null ? View.VISIBLE : View.GONE);
        }
    }
}
