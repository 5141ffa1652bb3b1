// Stands in for media3 DefaultTimeBar: a touch along it scrubs through the player's known duration.
package y0;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public final class TimeBar extends View {
    final q_2 controller;
    final ArrayList<H_2> listeners = new ArrayList<>();

    public TimeBar(q_2 controller) {
        super(controller.getContext());
        this.controller = controller;
    }

    public void addListener(H_2 listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        A.J player = controller.player;
        // Unlike DefaultTimeBar, this stub does not check that the view is enabled or that a press
        // lands on the bar itself.
        if (player == null || player.C() <= 0 || getWidth() == 0) {
            return false;
        }
        long position = (long) (Math.max(0f, Math.min(1f, event.getX() / getWidth())) * player.C());
        int action = event.getActionMasked();
        for (H_2 listener : new ArrayList<>(listeners)) {
            if (action == MotionEvent.ACTION_DOWN) {
                listener.i(position);
            } else if (action == MotionEvent.ACTION_MOVE) {
                listener.q(position);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.r(position, action == MotionEvent.ACTION_CANCEL);
            }
        }
        return true;
    }
}
