package app.player;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a poster: a round one becomes a circle (cast photos), the others get 8 dp corners.
 */
public final class CornerOutlineProvider extends ViewOutlineProvider {
    public final PlayerOverlay owner;
    public final boolean rounded;

    public CornerOutlineProvider(PlayerOverlay owner, boolean rounded) {
        this.owner = owner;
        this.rounded = rounded;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        if (rounded) {
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        } else {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), owner.dpToPx(8.0f));
        }
    }
}
