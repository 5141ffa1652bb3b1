// Stands in for media3 TimeBar.OnScrubListener.
package y0;

public interface H_2 {
    void i(long position);

    void q(long position);

    void r(long position, boolean canceled);
}
