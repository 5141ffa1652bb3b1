/*
 * Click handler for one JSON item in the player overlay: kinds 0 to 2 store a play, person or
 * details action with the item's id on the PlayerActivity and finish it, while any other kind
 * seeks the current player to the item's ms position.
 */
package app.player;

import android.view.View;

import com.bookoo.flix.PlayerActivity;

import org.json.JSONObject;

import playback.PlaybackSession;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final PlayerOverlay owner;
    public final JSONObject item;

    public ItemClickListener(PlayerOverlay p, JSONObject o, int kind) {
        this.kind = kind;
        this.owner = p;
        this.item = o;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                String action = "play:" + item.optString("id");
                PlayerActivity act = (PlayerActivity) owner.playbackControl.host;
                // Stored before finish so the action is already set on the activity as it shuts
                // down.
                act.pendingAction = action;
                act.finish();
                break;
            }
            case 1: {
                String action = "person:" + item.optString("id");
                PlayerActivity act = (PlayerActivity) owner.playbackControl.host;
                act.pendingAction = action;
                act.finish();
                break;
            }
            case 2: {
                String action = "details:" + item.optString("id");
                PlayerActivity act = (PlayerActivity) owner.playbackControl.host;
                act.pendingAction = action;
                act.finish();
                break;
            }
            default: {
                // ms is shifted by the activity's timeOffset and clamped at zero: ms 90000 with
                // offset 120000 seeks to 0, with offset 30000 to 60000. Nothing happens when no
                // player is attached.
                long ms = item.optLong("ms");
                PlayerActivity act = (PlayerActivity) owner.playbackControl.host;
                PlaybackSession session = act.player;
                if (session != null) {
                    session.seek(5, Math.max(0L, ms - act.timeOffset));
                    act.player.play();
                }
            }
        }
    }
}
