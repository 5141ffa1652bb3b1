// Stands in for media3 PlaybackException: h is the error code (2000 io, 2001 connection failed, 2004 bad HTTP status).
package r;

public final class K_2 extends Exception {
    public final int h;

    public K_2(Throwable cause, int h) {
        super("error " + h, cause);
        this.h = h;
    }
}
