// Stands in for media3 MediaItem.
package r;

import android.net.Uri;

public final class C_2 {
    public final y_2 b;

    /**
     * Keeps only the local configuration, where MediaItem stores every argument.
     */
    public C_2(String mediaId, v_2 clipping, y_2 localConfiguration, x_2 live, F_2 metadata, z_2 requestMetadata) {
        this.b = localConfiguration;
    }

    public static C_2 a(String uri) {
        return new C_2("", null, new y_2(Uri.parse(uri), null, null, null, null, null, 0), null, null, null);
    }
}
