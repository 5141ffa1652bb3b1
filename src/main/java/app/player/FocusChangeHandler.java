/*
 * Sends focus changes to one of two behaviours, chosen by kind. One restarts the activity's hide
 * timer when a view loses focus. The other selects a tab when an unselected tab gains focus.
 */
package app.player;

import android.view.View;

import com.bookoo.flix.PlayerActivity;

/**
 * kind 0 treats target as a PlayerActivity; any other value treats it as a TabSelectListener.
 */
public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusChangeHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch(this.kind) {
            case 0:
                PlayerActivity activity = (PlayerActivity) this.target;
                if (!hasFocus) {
                    activity.handler.removeCallbacks(activity.hideRunnable);
                    // Removing the callback first keeps at most one hide pending, so each loss of
                    // focus restarts the 2.5 s delay instead of stacking callbacks.
                    activity.handler.postDelayed(activity.hideRunnable, 2500);
                }
                return;
            default:
                // Skipping views that are already selected means the tab click does not run again
                // when focus comes back to the current tab.
                if (hasFocus && !view.isSelected()) {
                    ((TabSelectListener) this.target).onClick(view);
                    break;
                }
                break;
        }
    }
}
