// Stands in for media3 CacheWriter: copies the first bytes of a url from the factory's upstream into its cache.
package y;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class i_2 {
    public final u.q_2 factory;
    public final Uri uri;
    public final long bytes;
    public volatile boolean cancelled;

    public i_2(u.q_2 factory, Uri uri, long bytes) {
        this.factory = factory;
        this.uri = uri;
        this.bytes = bytes;
    }

    /** Blocks until the bytes are written or cancelled is set; a url shorter than bytes is held whole. */
    public void a() throws IOException {
        String url = uri.toString();
        String[] type = new String[1];
        File file = factory.i.file(url);
        File part = new File(file + ".part");
        File mark = new File(file + ".type");
        boolean whole;
        try (InputStream in = factory.k.a(url, type); OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            int n = 0;
            for (long left = bytes; left > 0 && !cancelled && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n) {
                out.write(buf, 0, n);
            }
            whole = !cancelled && (n < 0 || in.read() < 0);
        } catch (r.K_2 e) {
            throw new IOException(e);
        }
        if (cancelled) {
            part.delete();
            return;
        }
        mark.delete();
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (whole) {
            Files.write(mark.toPath(), (type[0] == null ? "" : type[0]).getBytes());
        }
    }
}
