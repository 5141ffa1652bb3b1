// Stands in for media3 DefaultAllocator.
package O;

public final class e_2 {
}
