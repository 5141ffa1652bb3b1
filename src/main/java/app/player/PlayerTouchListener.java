/*
 * Passes every touch to a gesture detector, then decides whether to consume it. While
 * gestureActive is set, it consumes events and clears the flag on finger-up. Otherwise a finger-up
 * calls S(false) on the player, but only when the player exists and f() returns true.
 */
package app.player;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bookoo.flix.PlayerActivity;

public final class PlayerTouchListener implements View.OnTouchListener {
    public final PlayerActivity player;
    public final GestureDetector gestureDetector;

    public PlayerTouchListener(PlayerActivity playerActivity, GestureDetector gestureDetector) {
        this.player = playerActivity;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // The detector is fed before the flag check, so it still receives events that this method
        // then returns false for.
        gestureDetector.onTouchEvent(motionEvent);
        if (player.gestureActive) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                player.gestureActive = false;
            }
        } else if (motionEvent.getAction() != MotionEvent.ACTION_UP || player.player == null || !player.player.f()) {
            // Returning false leaves these events to the view's default handling.
            return false;
        } else {
            player.player.S(false);
        }
        return true;
    }
}
