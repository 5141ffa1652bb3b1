// stand-in for the player library's ordering helpers: a reversible ordering (compile-only).
package ordering;

import java.util.Comparator;

public abstract class SortSpec implements Comparator {
    public abstract SortSpec reverse();
}
