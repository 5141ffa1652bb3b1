// Stands in for media3 MediaItem.ClippingConfiguration.Builder.
package Q;

public final class u_2 {
}
