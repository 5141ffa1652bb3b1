// Stands in for media3 MediaMetadata.
package r;

public final class F_2 {
    public static final F_2 y = new F_2();
}
