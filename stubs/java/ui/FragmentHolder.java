// stand-in for the player library's controls: a holder of the options dialog (compile-only).
package ui;

public class FragmentHolder {
    public OptionsDialog dialog;
}
