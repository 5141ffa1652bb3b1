// stand-in for the player library's prioritised slot (compile-only).
package slots;

public class Slot {
    public int priority;
}
