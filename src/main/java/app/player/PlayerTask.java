/*
 * Runs one deferred step for a PlayerActivity, chosen by the action code. The steps are: restart
 * or refresh playback, hide a short-lived label or panel, look up the channel number the user
 * typed, prepare the next channel ahead of time, or fade out the info banner. Because each step is
 * a plain Runnable, it can be posted to a handler with a delay. Several hide steps check the view
 * for null before touching it.
 */
package app.player;

import android.view.View;
import android.widget.Toast;

import com.bookoo.flix.PlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayerTask implements Runnable {
    public final int action;
    public final PlayerActivity player;

    public PlayerTask(PlayerActivity playerActivity, int i) {
        this.action = i;
        this.player = playerActivity;
    }

    @Override
    public final void run() {
        PlayerActivity player = this.player;
        switch (this.action) {
            // Actions 0 and 4 both restart playback from position 0.
            case 0:
                player.restartPlayback(0L);
                return;
            case 1:
                player.volumePercentLabel.setVisibility(View.GONE);
                return;
            case 2:
                player.infoBanner.setVisibility(View.GONE);
                return;
            case 3:
                player.refreshPlayback();
                return;
            case 4:
                player.restartPlayback(0L);
                return;
            case 5:
                player.startedInLabel.setVisibility(View.GONE);
                return;
            case 6:
                // The panel stays up while it holds focus, so someone moving through it is not
                // interrupted.
                if (player.panelView != null && !player.panelView.hasFocus()) {
                    player.panelView.setVisibility(View.GONE);
                    player.panelShade.setVisibility(View.GONE);
                    return;
                }
                return;
            case 7:
                View view = player.channelInputView;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    return;
                }
                return;
            case 8:
                View view2 = player.volumeIndicator;
                if (view2 != null) {
                    view2.animate().alpha(0.0f).setDuration(300).start();
                    return;
                }
                return;
            case 9:
                JSONArray channels = player.getChannels();
                String input = player.channelInput;
                // The typed digits are taken and cleared before matching, so the input is reset
                // even when no channel matches.
                player.channelInput = "";
                View view3 = player.channelInputView;
                if (view3 != null) {
                    view3.setVisibility(View.GONE);
                }
                if (channels != null) {
                    int i2 = 0;
                    while (true) {
                        if (i2 >= channels.length()) {
                            // Reaching the end of the list without a match shows a toast with the
                            // number that was typed.
                            Toast.makeText(player, "No channel " + input, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The typed text must equal a channel's num exactly: input "07" does not
                        // match num "7". The first match wins.
                        if (input.equals(channels.optJSONObject(i2).optString("num"))) {
                            player.playChannel(i2);
                            return;
                        }
                        i2++;
                    }
                } else {
                    return;
                }
            case 10:
                JSONArray preloadChannels = player.getChannels();
                // Nothing is prepared in low-power mode or with fewer than two channels.
                if (!(preloadChannels == null || preloadChannels.length() < 2 || player.config.optBoolean("lowPower"))) {
                    int i = 1;
                    // This runs only when maxConn is at least 3. With the default of 1 it never
                    // runs.
                    if (player.config.optInt("maxConn", 1) >= 3 && !player.isFinishing()) {
                        // The next index wraps around: with 5 channels and channelIndex 4 it is
                        // (4+1)%5 = 0.
                        int nextIndex = (player.channelIndex + 1) % preloadChannels.length();
                        JSONObject nextChannel = preloadChannels.optJSONObject(nextIndex);
                        // Channels marked web, or with no cands array, are skipped. Here i works
                        // as a yes/no flag.
                        if (nextChannel.optBoolean("web") || nextChannel.optJSONArray("cands") == null) {
                            i = 0;
                        }
                        if (i != 0 && nextChannel.optJSONArray("cands").length() != 0) {
                            // Any earlier preloadPlayer is passed to M() before it is replaced.
                            A.J player2 = player.preloadPlayer;
                            if (player2 != null) {
                                player2.M();
                            }
                            try {
                                // Uses the first candidate of the next channel. preloadIndex is
                                // set only if every call succeeds; any exception clears
                                // preloadPlayer instead.
                                A.J preload = player.createPlayer(nextChannel.optJSONArray("cands").optJSONObject(0), 0);
                                player.preloadPlayer = preload;
                                preload.W(0.0f);
                                player.preloadPlayer.S(false);
                                player.preloadPlayer.L();
                                player.preloadIndex = nextIndex;
                                return;
                            } catch (Exception ex) {
                                player.preloadPlayer = null;
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 11:
                View view4 = player.infoBanner;
                if (view4 != null) {
                    // Slides the banner down 24 dp while fading it over 260 ms. Action 2 then sets
                    // it to GONE, so it no longer takes up layout space.
                    view4.animate().alpha(0.0f).translationY((float) player.ui.dpToPx(24.0f)).setDuration(260).withEndAction(new PlayerTask(player, 2)).start();
                    return;
                }
                return;
            default:
                // Any code not listed shows the overlay.
                player.showOverlay();
                return;
        }
    }
}
