// Stands in for media3 DrmSessionManager (DRM_UNSUPPORTED).
package D;

public final class j_2 implements h_2 {
    public static final j_2 a = new j_2();
}
