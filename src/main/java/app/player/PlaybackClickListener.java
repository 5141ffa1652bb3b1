/*
 * One click listener class serves several playback buttons, and the action code picks the
 * behaviour: show the overlay, choose between the next episode and the credits, skip, or close the
 * activity. Actions 1 and 2 also save the viewer's choice under the "credits" preference.
 * PlayerTickTask reads that preference to decide when to show the next-episode panel.
 */
package app.player;

import android.view.View;

import com.bookoo.flix.PlayerActivity;

public final class PlaybackClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerActivity player;

    public PlaybackClickListener(PlayerActivity playerActivity, int i) {
        this.action = i;
        this.player = playerActivity;
    }

    @Override
    public final void onClick(View view) {
        PlayerActivity player;
        switch (this.action) {
            case 0:
                player = this.player;
                player.showOverlay();
                player.panelView.requestFocus();
                break;
            case 1:
                player = this.player;
                // The choice "next" is saved, and playNext is set before finish() is called.
                player.prefs.edit().putString("credits", "next").apply();
                player.playNext = true;
                player.finish();
                break;
            case 2:
                player = this.player;
                player.prefs.edit().putString("credits", "watch").apply();
                // While watchCredits is set, PlayerTickTask does not open the next-episode panel
                // again.
                player.watchCredits = true;
                player.nextPanel.setVisibility(View.GONE);
                break;
            case 3:
                player = this.player;
                playback.PlaybackSession playbackSession = player.player;
                // Does nothing while player is null.
                if (playbackSession != null) {
                    // skipCredits is set by the playback tick. Inside the credits, skipping ends
                    // the activity instead of seeking.
                    if (player.skipCredits) {
                        player.finish();
                        break;
                    } else {
                        // Seeks to the end of the intro, shifted by timeOffset: introEndMs 90000
                        // with timeOffset 10000 seeks to 80000.
                        playbackSession.seek(5, player.introEndMs - player.timeOffset);
                        player.skipButton.setVisibility(View.GONE);
                        break;
                    }
                }
                break;
            // Action 4 plays the next item without saving a preference. Any code not listed just
            // closes the activity.
            case 4:
                player = this.player;
                player.playNext = true;
                player.finish();
                break;
            default:
                player = this.player;
                player.finish();
                break;
        }
    }
}
