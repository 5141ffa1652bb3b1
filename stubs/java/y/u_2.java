// Stands in for media3 SimpleCache: each url's bytes in a file under dir; "<file>.type" marks it whole and holds its Content-Type.
package y;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public final class u_2 {
    public final File dir;

    public u_2(File dir, r_2 evictor, w.a_2 database) {
        this.dir = dir;
        dir.mkdirs();
    }

    public File file(String url) {
        return new File(dir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
    }

    /** The bytes of a url held whole, its Content-Type in type[0]; null if it is not. */
    public InputStream read(String url, String[] type) {
        File file = file(url);
        try {
            type[0] = new String(Files.readAllBytes(new File(file + ".type").toPath()), StandardCharsets.UTF_8);
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }
}
