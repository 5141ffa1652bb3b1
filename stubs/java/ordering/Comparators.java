// stand-in for the player library's ordering helpers: the start of a comparison chain (compile-only).
package ordering;

public final class Comparators {
    public static ComparatorChain start;
}
