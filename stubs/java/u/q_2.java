// Stands in for media3 CacheDataSource.Factory: a url the cache i holds whole is read from it, else from upstream k.
package u;

import java.io.InputStream;

public final class q_2 implements k0.g_2 {
    public y.u_2 i;
    public x.r_2 j;
    public k0.e_2 k;
    public int h;

    @Override
    public InputStream a(String url, String[] type) throws r.K_2 {
        InputStream cached = i.read(url, type);
        return cached != null ? cached : k.a(url, type);
    }
}
