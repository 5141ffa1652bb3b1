/*
 * Static helpers that make an activity turn the screen on when shown and appear above the lock
 * screen; both platform calls need API level 27.
 */
package app.player;

import com.bookoo.flix.MainActivity;

public abstract class ScreenWakeHelper {
    public static void turnScreenOn(MainActivity activity) {
        activity.setTurnScreenOn(true);
    }

    public static void showOverLockScreen(MainActivity activity) {
        activity.setShowWhenLocked(true);
    }
}
