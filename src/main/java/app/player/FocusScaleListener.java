/*
 * Animates a focused view to 107% scale over 140 ms, and back to 100% on blur.
 */
package app.player;

import android.view.View;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    public void onFocusChange(View v, boolean hasFocus) {
        v.animate().scaleX(hasFocus ? 1.07f : 1f).scaleY(hasFocus ? 1.07f : 1f).setDuration(140).start();
    }
}
