package update;

import android.app.Activity;

import app.player.AppUpdater;

// Starts one APK install at a time; AppUpdater kind 0 downloads it off the UI thread.
public final class UpdateHelper {
    // true from install() until AppUpdater fails or InstallResultReceiver gets the final status
    public static volatile boolean installing;

    public static void install(Activity activity, String url) {
        if (installing) return;
        installing = true;
        new Thread(new AppUpdater(url, activity, 0)).start();
    }
}
