/*
 * LRU cache of bitmaps keyed by string and sized in bytes, so the constructor argument is a byte
 * budget.
 */
package app.player;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache(int n) { super(n); }
    @Override
    public int sizeOf(String k, Bitmap b) { return b.getByteCount(); }
}
