// Stands in for media3 Tracks.
package r;

import java.util.List;

public final class d0_2 {
    public final List<c0_2> a;

    public d0_2(List<c0_2> a) {
        this.a = a;
    }
}
