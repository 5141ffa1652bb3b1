// stand-in for the player library's track selection: a scored track (compile-only).
package selection;

public abstract class Score implements Comparable {
    public abstract int compareScore(Score other);
}
