// Stands in for media3 MediaItem.ClippingProperties.
package r;

public final class v_2 {
    public v_2(Q.u_2 builder) {
    }
}
