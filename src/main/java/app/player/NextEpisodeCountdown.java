/*
 * Drives the next-episode countdown. Each run updates a seconds label and a ring, then reposts
 * itself on the activity's handler every 50 ms. It stops without doing anything once the activity
 * is released or finishing, or the next panel is no longer visible.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

import com.bookoo.flix.PlayerActivity;

public final class NextEpisodeCountdown implements Runnable {
	public final PlayerActivity activity;
	public final long endTimeMillis;
	public final TextView label;
	public final ProgressRingView ring;

	public NextEpisodeCountdown(PlayerActivity activity, long endTimeMillis, TextView label, ProgressRingView ring) {
		this.activity = activity;
		this.endTimeMillis = endTimeMillis;
		this.label = label;
		this.ring = ring;
	}

	@Override
	public final void run() {
		PlayerActivity activity = this.activity;
		if (activity.released || activity.isFinishing() || activity.nextPanel.getVisibility() != View.VISIBLE) {
			return;
		}
		long currentTimeMillis = System.currentTimeMillis();
		long endTimeMillis = this.endTimeMillis;
		long secondsLeft = (endTimeMillis - currentTimeMillis) / 1000L;
		if (endTimeMillis - System.currentTimeMillis() <= 0L) {
			// autoNext defaults to true, which flags the activity and finishes it; with autoNext
			// false the countdown simply stops reposting.
			if (activity.config.optBoolean("autoNext", true)) {
				activity.autoNextRequested = true;
				activity.finish();
				return;
			}
			return;
		}
		// secondsLeft truncates, so adding one rounds up: 2.3 s left shows "Starts in 3s", and 0.4
		// s left shows "Starts in 1s".
		this.label.setText("Starts in " + (secondsLeft + 1L) + "s");
		// The ring empties over the last ten seconds
		float f = (endTimeMillis - System.currentTimeMillis()) / 10000.0f;
		ProgressRingView progressRingView = this.ring;
		progressRingView.progress = Math.max(0.0f, Math.min(1.0f, f));
		progressRingView.invalidate();
		activity.handler.postDelayed(this, 50L);
	}
}
