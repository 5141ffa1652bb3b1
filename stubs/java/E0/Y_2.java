// Stands in for Guava's empty ImmutableList.
package E0;

public final class Y_2 {
    public static final Y_2 l = new Y_2();
}
