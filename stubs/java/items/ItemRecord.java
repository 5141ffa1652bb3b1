// stand-in for the player library's counted item (compile-only).
package items;

public class ItemRecord {
    public int count;
}
