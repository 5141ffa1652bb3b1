// Stands in for media3 DefaultHttpDataSource.Factory: l user agent, h connect and i read timeout (ms).
package k0;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class e_2 implements g_2 {
    public String l;
    public boolean j;
    public int h;
    public int i;

    public e_2(int kind) {
    }

    @Override
    public InputStream a(String url, String[] type) throws r.K_2 {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestProperty("User-Agent", l);
            c.setConnectTimeout(h);
            c.setReadTimeout(i);
            try {
                c.connect();
            } catch (IOException e) {
                // A connect timeout also gives 2001 here, where media3 reports 2002.
                throw new r.K_2(e, 2001);
            }
            // Only statuses of 400 and up fail here, while media3 rejects any status outside 200
            // to 299.
            if (c.getResponseCode() >= 400) {
                c.disconnect();
                throw new r.K_2(null, 2004);
            }
            type[0] = c.getContentType();
            return c.getInputStream();
        } catch (IOException e) {
            throw new r.K_2(e, 2000);
        }
    }
}
