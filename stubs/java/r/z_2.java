// Stands in for media3 MediaItem.RequestMetadata.
package r;

public final class z_2 {
    public static final z_2 a = new z_2();
}
