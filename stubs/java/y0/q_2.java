// Stands in for media3 PlayerControlView: a play/pause button and a time bar; it seeks the player when a scrub stops.
package y0;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public final class q_2 extends FrameLayout implements H_2 {
    public A.J player;
    public PopupWindow k;
    public final TimeBar timeBar;
    final Runnable hide = this::g;

    public q_2(Context context) {
        super(context);
        setVisibility(GONE);
        LinearLayout row = new LinearLayout(context);
        ImageButton playPause = new ImageButton(context);
        playPause.setId(com.bookoo.flix.R.id.exo_play_pause);
        // Unlike PlayerControlView, a click only flips play-when-ready through S; it neither
        // prepares an idle player nor restarts an ended one.
        playPause.setOnClickListener(v -> {
            if (player != null) {
                player.S(!player.playWhenReady);
            }
        });
        row.addView(playPause);
        timeBar = new TimeBar(this);
        row.addView(timeBar, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        timeBar.addListener(this);
    }

    /** Sets the player's speed; the stand-in plays at one speed. */
    public static void b(q_2 controller, float speed) {
    }

    public void show(boolean indefinitely) {
        removeCallbacks(hide);
        setVisibility(VISIBLE);
        if (!indefinitely) {
            postDelayed(hide, 5000);
        }
    }

    public void g() {
        removeCallbacks(hide);
        setVisibility(GONE);
    }

    public boolean h() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void i(long position) {
    }

    @Override
    public void q(long position) {
    }

    @Override
    public void r(long position, boolean canceled) {
        if (!canceled && player != null) {
            player.seek(5, position);
        }
    }
}
