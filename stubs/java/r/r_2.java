// Stands in for media3 Format: r_3 width, s height, m mime.
package r;

public final class r_2 {
    public final String m;
    public final int r_3;
    public final int s;

    public r_2(String m, int width, int height) {
        this.m = m;
        this.r_3 = width;
        this.s = height;
    }
}
