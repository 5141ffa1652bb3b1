/*
 * Builds a configuration object for the player. Every call gets fresh settings, but all calls
 * share one process-wide cache kept in the "video" folder under the app's cache directory. The
 * cache is created on the first call and reused after that.
 */
package app.player;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class PlayerCacheFactory {
    public static y.u_2 cache;
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static Future<?> prefetchFuture;
    public static
    y.i_2 cacheWriter;
    public static String userAgent;

    public static u.q_2 createCacheConfig(Context context) {

        u.q_2 config = new u.q_2();
        x.r_2 readSourceFactory =
                new x.r_2();
        config.j = readSourceFactory;
        // Locking on the class means that when calls run at the same time, only one of them
        // creates the cache.
        synchronized (PlayerCacheFactory.class) {

            if (cache == null) {

                y.r_2 evictor = new y.r_2();
                w.a_2 provider = new w.a_2(context.getApplicationContext(),
                        "exoplayer_internal.db", null, 1);
                cache =
                        new y.u_2(new File(context.getCacheDir(),
                                "video"), evictor, provider);

            }
            config.i = cache;
        }
        k0.e_2 ds = new k0.e_2(1);
        ds.j = true;
        ds.h = 15000;
        ds.i = 30000;
        ds.l = "BooKoo TV/1.6 (Android)";
        config.k = ds;
        config.h = 2;
        return config;
    }

}
