// stand-in for the player library's list adapter (compile-only).
package widget;

public class ItemAdapter {
    public String[] subTexts;
}
