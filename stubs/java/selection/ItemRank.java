// stand-in for the player library's track selection: a ranked item (compile-only).
package selection;

public class ItemRank {
    public int rank;
}
