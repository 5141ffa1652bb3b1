// stand-in for the player library's controls: the settings popup view (compile-only).
package ui;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Only plain public fields; expand and showOptions have empty bodies, so nothing is shown.
 */
public class OptionsDialog extends View {
    public control.PlayerHost player;
    public widget.ItemAdapter settingsAdapter;
    public PopupWindow popup;
    public View anchor;
    public widget.ItemAdapter primaryOptions, secondaryOptions;
    public OptionsDialog(Context c) { super(c); }
    public static void expand(OptionsDialog d) { }
    public void showOptions(widget.ItemAdapter options, View anchor) { }
}
