/*
 * Turns vertical drags on the player into brightness and volume changes. onDown records the window
 * brightness and the music volume when the touch starts, and clears gestureActive. onScroll
 * measures the total drag from that first touch and ignores it until it passes 40 pixels, then
 * sets gestureActive so later small moves still count. Each change is added to the starting values
 * rather than the previous step, so dragging back returns toward the values at touch-down.
 */
package app.player;

import android.media.AudioManager;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.bookoo.flix.PlayerActivity;

public final class VolumeBrightnessGestureListener extends GestureDetector.SimpleOnGestureListener {
	public final PlayerActivity activity;
	public final AudioManager audioManager;
	public float startBrightness;
	public int startVolume;

	public VolumeBrightnessGestureListener(PlayerActivity activity, AudioManager audioManager) {
		this.activity = activity;
		this.audioManager = audioManager;
	}

	@Override
	public final boolean onDown(MotionEvent motionEvent) {
		PlayerActivity activity = this.activity;
		activity.gestureActive = false;
		// A negative screenBrightness means the window sets no override, so the drag then starts
		// from 0.5.
		this.startBrightness = activity.getWindow().getAttributes().screenBrightness < 0.0f ? 0.5f : activity.getWindow().getAttributes().screenBrightness;
		this.startVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return false;
	}

	@Override
	public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
		if (motionEvent == null) {
			return false;
		}
		// Screen y grows downward, so an upward drag gives a positive y.
		float y = motionEvent.getY() - motionEvent2.getY();
		PlayerActivity activity = this.activity;
		float height = activity.playerView.getHeight();
		if (!activity.gestureActive && Math.abs(y) < 40.0f) {
			return false;
		}
		activity.gestureActive = true;
		// Dragging 80% of the view height covers the full range; on a 1000 px view, 400 px up
		// gives a fraction of 0.5.
		float fraction = y / (height * 0.8f);
		// Left half adjusts brightness, right half adjusts volume
		if (motionEvent.getX() < activity.playerView.getWidth() / 2.0f) {
			// Brightness is held between 0.02 and 1.0: a start of 0.5 plus 0.5 gives 1.0, and 0.5
			// minus 0.7 gives 0.02.
			float brightness = Math.max(0.02f, Math.min(1.0f, this.startBrightness + fraction));
			WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
			attributes.screenBrightness = brightness;
			activity.getWindow().setAttributes(attributes);
			activity.showOsd("Brightness " + Math.round(brightness * 100.0f) + "%");
		} else {
			AudioManager audioManager = this.audioManager;
			int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// With max 15 and fraction 0.5, 7.5 rounds to 8 steps added to startVolume, then the result
			// is clamped to 0..15.
			int volume = Math.max(0, Math.min(streamMaxVolume, Math.round(fraction * streamMaxVolume) + this.startVolume));
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			float volumeFraction = volume / (float) streamMaxVolume;
			if (activity.volumeIndicator != null) {
				// At full volume the bar is 180 dp tall, and at half volume 90 dp, converted to
				// pixels; the bar and its timer are used only when volumeIndicator exists.
				activity.volumeBar.getLayoutParams().height = Math.round(activity.ui.dpToPx(180.0f) * volumeFraction);
				activity.volumeBar.requestLayout();
				activity.volumeIndicator.animate().cancel();
				activity.volumeIndicator.setAlpha(1.0f);
				Handler handler = activity.handler;
				PlayerTask playerTask = activity.hideVolumeTask;
				// Removing the pending task first moves the hide to 1.5 s after the last volume
				// step.
				handler.removeCallbacks(playerTask);
				handler.postDelayed(playerTask, 1500L);
			}
		}
		return true;
	}
}
