/*
 * Adds a child view to a FrameLayout when run. The width is computed from the parent's width at
 * that moment, so the parent must already be laid out: before layout getWidth() returns 0 and the
 * child gets zero width.
 */
package app.player;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.view.View;
import android.widget.FrameLayout;

public final class AddViewTask implements Runnable {
    public final FrameLayout parent;
    public final View child;
    public final float widthFraction;

    public AddViewTask(FrameLayout parent, View child, float widthFraction) {
        this.parent = parent;
        this.child = child;
        this.widthFraction = widthFraction;
    }

    @Override
    public final void run() {

        // Width is the parent width times the fraction, rounded: a 1000 px parent with 0.35 gives
        // 350 px. Height always fills the parent.
        parent.addView(child, new FrameLayout.LayoutParams(Math.round((float) parent.getWidth() * widthFraction), MATCH_PARENT));

    }
}
