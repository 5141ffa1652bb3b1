// Stands in for media3 Tracks.Group: a track group and whether the device can play it.
package r;

public final class c0_2 {
    public final b0_2 b;
    public final boolean supported;

    public c0_2(b0_2 b, boolean supported) {
        this.b = b;
        this.supported = supported;
    }

    public boolean b() {
        return supported;
    }
}
