// Stands in for media3 MediaItem.LiveConfiguration.Builder.
package r;

public final class w_2 {
}
