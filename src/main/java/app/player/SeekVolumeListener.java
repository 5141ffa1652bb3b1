/*
 * Links a volume seek bar to the music stream. Moves by the user set the stream volume, and every
 * change, whether from the user or from code, shows the level as a percentage and reschedules
 * hideLabelTask for 4 s after the last change.
 */
package app.player;

import android.media.AudioManager;
import android.os.Handler;
import android.widget.SeekBar;

import com.bookoo.flix.PlayerActivity;

public final class SeekVolumeListener implements SeekBar.OnSeekBarChangeListener {
	public final PlayerActivity activity;

	public SeekVolumeListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		PlayerActivity activity = this.activity;
		if (fromUser) {
			// Flags 0 sets the level without showing the system volume panel.
			activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
		// Math.max guards against a max of zero; progress 7 of max 15 gives 46.67, shown as "47%".
		activity.volumePercentLabel.setText(Math.round((progress * 100.0f) / Math.max(1, seekBar.getMax())) + "%");
		activity.volumePercentLabel.setVisibility(android.view.View.VISIBLE);
		Handler handler = activity.handler;
		PlayerTask playerTask = activity.hideLabelTask;
		handler.removeCallbacks(playerTask);
		handler.postDelayed(playerTask, 4000L);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
