// stand-in for the player library's ordering helpers: a comparison chain (compile-only).
package ordering;

import java.util.Comparator;

public abstract class ComparatorChain {
    public static ComparatorChain fromResult(int result) { return null; }
    public abstract ComparatorChain compareInt(int a, int b);
    public abstract ComparatorChain compareWith(Object a, Object b, Comparator c);
    public abstract int result();
}
