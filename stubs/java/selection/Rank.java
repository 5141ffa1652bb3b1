// stand-in for the player library's track selection: a ranked track (compile-only).
package selection;

public abstract class Rank {
    public abstract int compareRank(Rank other);
}
