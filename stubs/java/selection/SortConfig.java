// stand-in for the player library's track selection orderings (compile-only).
package selection;

import ordering.SortSpec;

public final class SortConfig {
    public static SortSpec defaultOrder, primaryOrder;
}
