// Stands in for media3 DataSource.Factory: opens a url, puts its Content-Type in type[0].
package k0;

import java.io.InputStream;

public interface g_2 {
    InputStream a(String url, String[] type) throws r.K_2;
}
