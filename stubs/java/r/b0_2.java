// Stands in for media3 TrackGroup: c is the track type (1 audio, 2 video).
package r;

public final class b0_2 {
    public final int c;

    public b0_2(int c) {
        this.c = c;
    }
}
