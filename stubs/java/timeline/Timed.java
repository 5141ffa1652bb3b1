// stand-in for the player library's timeline: a timed entry (compile-only).
package timeline;

public class Timed {
    public long time;
}
