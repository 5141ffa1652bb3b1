package app.player;

import android.view.View;

import com.bookoo.flix.MainActivity;

import tasks.DiscoveryTask;

public final class WebPlayerListener implements r.O_2 {
	public final NativePlayerController controller;

	public WebPlayerListener(NativePlayerController nativePlayerController) {
		this.controller = nativePlayerController;
	}

	@Override
	public final void F(r.K_2 error) {
		NativePlayerController nativePlayerController = this.controller;
		// Every error is kept for pvFail, moves the controller to the next source index and
		// continues on the UI thread.
		nativePlayerController.lastError = error.getMessage();
		nativePlayerController.sourceIndex++;
		nativePlayerController.activity.runOnUiThread(new DiscoveryTask(5, nativePlayerController));
	}

	@Override
	public final void G(boolean isPlaying) {
		// Notifies the page only if it defines pvState.
		MainActivity.runJs("window.pvState&&pvState(" + isPlaying + ")");
		if (isPlaying) {
			View view = this.controller.playerView;
			if (view != null) {
				// Fades in the view that preparePlayer left at alpha 0.
				view.animate().alpha(1.0f).setDuration(250L).start();
			}
		}
	}
}
