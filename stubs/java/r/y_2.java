// Stands in for media3 MediaItem.LocalConfiguration: the item's url.
package r;

import android.net.Uri;

import java.util.List;

public final class y_2 {
    public final Uri a;

    public y_2(Uri uri, String mimeType, Object drm, List streamKeys, String cacheKey, E0.Y_2 subtitles, long imageDurationMs) {
        this.a = uri;
    }
}
