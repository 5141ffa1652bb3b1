package app.playback;

import android.app.Activity;

/**
 * Ties the details overlay to the activity that plays; its buttons reach the player through host.
 */
public final class PlaybackController {
    public final Activity host;

    public PlaybackController(Activity host) {
        this.host = host;
    }
}
