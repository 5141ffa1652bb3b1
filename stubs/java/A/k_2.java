// Stands in for media3 DefaultLoadControl (buffer sizes; the stand-in buffers nothing).
package A;

public final class k_2 {
    public k_2(O.e_2 allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int afterRebufferMs, boolean prioritizeTime) {
    }

    public static void a(int value, int min, String name, String minName) {
    }
}
