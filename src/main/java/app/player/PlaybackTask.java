/*
 * Runs on the UI thread to start playback the page requested. Kinds 0 and 1 release the inline
 * preview and then either launch PlayerActivity with request code 77 or hand the payload to a
 * player that is already open. They coordinate through PlayerActivity's static fields current,
 * launchPayload, pendingPayload and openRequested. Any other kind parses a JSON payload and starts
 * the inline preview in NativePlayerController.
 */
package app.player;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.ui.PlayerView;

import com.bookoo.flix.MainActivity;
import com.bookoo.flix.PlayerActivity;

import java.lang.ref.Reference;

import org.json.JSONObject;

public final class PlaybackTask implements Runnable {
    public final int kind;
    public final JsBridge owner;
    public final String payload;
    public PlaybackTask(JsBridge owner, String payload, int kind) { this.owner = owner; this.payload = payload; this.kind = kind; }
    @Override public final void run() {
        if (kind == 0 || kind == 1) {
            MainActivity a = owner.activity;
            a.previewController.releasePlayer();
            Intent it = new Intent(a, PlayerActivity.class);
            // Kind 1 opens the player with only a title. It sets openRequested and clears any
            // queued payload, so the next kind 0 payload goes to this player instead of launching
            // another one.
            if (kind == 1) {
                PlayerActivity.pendingPayload = null;
                PlayerActivity.openRequested = true;
                it.putExtra("title", payload);
                a.startActivityForResult(it, 77);
            } else {
                Reference ref = PlayerActivity.current;
                PlayerActivity live = ref == null ? null : (PlayerActivity) ref.get();
                // A new activity is launched only when no open was requested and no idle player is
                // usable, meaning there is none, it already has a config, or it is finishing.
                // Example: if openRequested is true and no live player exists yet, the payload is
                // stored in pendingPayload.
                if (!PlayerActivity.openRequested && (live == null || live.config != null || live.isFinishing())) {
                    PlayerActivity.launchPayload = payload; a.startActivityForResult(it, 77);
                } else {
                    // Hand the payload to an idle open player, otherwise keep it until one is ready.
                    Reference again = PlayerActivity.current;
                    PlayerActivity open = again == null ? null : (PlayerActivity) again.get();
                    if (open != null && !open.isFinishing() && open.config == null) { open.load(payload); }
                    else PlayerActivity.pendingPayload = payload;
                }
            }
        } else {
            NativePlayerController n = owner.activity.previewController;
            try {
                // Malformed JSON, or any failure while building or preparing the view, ends in
                // releasePlayer.
                JSONObject o = new JSONObject(payload);
                // The previous preview is released before its id and candidate list are replaced,
                // and playback restarts from candidate index 0.
                n.releasePlayer();
                n.currentId = o.optString("id");
                n.sources = o.optJSONArray("cands");
                n.sourceIndex = 0;
                // The PlayerView is built once and reused. It starts hidden at 1x1 pixels until
                // PreviewPlaceTask sizes and shows it. Resize mode 4 is Media3's zoom mode.
                if (n.playerView == null) {
                    n.playerView = new PlayerView(n.activity, null);
                    n.playerView.setUseController(false);
                    n.playerView.setFocusable(false);
                    n.playerView.setFocusableInTouchMode(false);
                    n.playerView.setShutterBackgroundColor(Color.BLACK);
                    n.playerView.setResizeMode(4);
                    n.playerView.setBackgroundColor(Color.BLACK);
                    n.playerView.setVisibility(View.GONE);
                    n.container.addView(n.playerView, new FrameLayout.LayoutParams(1, 1));
                }
                n.preparePlayer();
            } catch (Exception e) { n.releasePlayer(); }
        }
    }
}
