package app.player;

import com.bookoo.flix.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap extends LinkedHashMap {
    public final int mode;
    public LruMap(int cap, float load, boolean order, int mode) { super(cap, load, order); this.mode = mode; }
    @Override public final boolean removeEldestEntry(Map.Entry eldest) {
        if (mode == 0) return size() > 60;
        if (mode != 1) return size() > 4;
        // Byte budget: once the shared total exceeds 24 MiB, evict the eldest entry and subtract its size.
        boolean remove = false;
        if (MainActivity.cachedBytes > 25165824) { int n = ((byte[]) eldest.getValue()).length; MainActivity.cachedBytes -= n; remove = true; }
        return remove;
    }
}
