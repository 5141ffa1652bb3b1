/*
 * Relays time-bar scrub callbacks to PlayerActivity: i and q refresh the seek preview for the
 * stored view, and r reschedules the activity's controls-hiding task.
 */
package app.player;

import android.os.Handler;
import android.view.View;

import com.bookoo.flix.PlayerActivity;

public final class PlayerControlsListener implements y0.H_2 {
	public final PlayerActivity activity;
	public final View view;

	public PlayerControlsListener(PlayerActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void i(long position) {
		PlayerActivity.updateSeekPreview(this.activity, this.view, position);
	}

	@Override
	public final void q(long position) {
		PlayerActivity.updateSeekPreview(this.activity, this.view, position);
	}

	@Override
	public final void r(long position, boolean canceled) {
		PlayerActivity activity = this.activity;
		Handler handler = activity.handler;
		PlayerTask playerTask = activity.hideControlsTask;
		// Removing the task first keeps only one pending, so it runs 600 ms after the last r call,
		// whether canceled is true or false.
		handler.removeCallbacks(playerTask);
		activity.handler.postDelayed(playerTask, 600L);
	}
}
