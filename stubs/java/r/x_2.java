// Stands in for media3 MediaItem.LiveConfiguration.
package r;

public final class x_2 {
    public x_2(w_2 builder) {
    }
}
