/*
 * Focus listener for TextViews that scales them to 106% on focus and switches text between black
 * and white.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

public final class FocusTextColorListener implements View.OnFocusChangeListener {
    /**
     * When true the text stays black even without focus.
     */
    public final boolean keepWhite;

    public FocusTextColorListener(boolean keepWhite) {
        this.keepWhite = keepWhite;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ((TextView) v).setTextColor((hasFocus || keepWhite) ? 0xFF000000 : 0xFFFFFFFF);
        v.animate().scaleX(hasFocus ? 1.06f : 1f).scaleY(hasFocus ? 1.06f : 1f).setDuration(140).start();
    }
}
