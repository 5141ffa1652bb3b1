// Stands in for media3 PlayerView: a frame holding the player's controller j (it draws no video).
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PlayerView extends FrameLayout {
    public A.J player;
    public y0.q_2 j;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUseController(true);
    }

    public void setPlayer(A.J player) {
        this.player = player;
        if (j != null) {
            j.player = player;
        }
    }

    public void setUseController(boolean use) {
        if (use && j == null) {
            j = new y0.q_2(getContext());
            j.player = player;
            addView(j);
        } else if (!use && j != null) {
            removeView(j);
            j = null;
        }
    }

    public void setShutterBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setResizeMode(int mode) {
    }

    /** With a controller and a player, the view claims a touch from its down event on. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return j != null && player != null && event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /** Whether the controller stays shown: no player, idle, ended or not playing when ready. */
    public boolean e() {
        return player == null || player.E() == 1 || player.E() == 4 || !player.playWhenReady;
    }

    /** Shows the controller; unless indefinitely, it hides after 5 s. */
    public void f(boolean indefinitely) {
        if (j != null) {
            j.show(indefinitely);
        }
    }
}
