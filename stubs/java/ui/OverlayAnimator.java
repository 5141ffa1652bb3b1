// stand-in for the player library's controls: the controller's show/hide animations (compile-only).
package ui;

import android.animation.Animator;

public class OverlayAnimator {
    public Animator primaryAnimator, secondaryAnimator;
    public void reset() { }
}
