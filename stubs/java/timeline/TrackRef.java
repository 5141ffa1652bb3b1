// stand-in for the player library's timeline: a reference to a track (compile-only).
package timeline;

public class TrackRef {
    public Track track;
    public static class Track { public int index; }
}
