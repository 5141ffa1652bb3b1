/*
 * Loads a URL over HTTP for a WebView and returns the result as a WebResourceResponse, following
 * redirects itself. A 200 response with a non-empty body is read fully into memory, stored in
 * MainActivity's memory cache under cacheKey, written to cacheFile, and then served from those
 * bytes. Any other status is passed through with the connection's own stream, and any exception
 * becomes an empty 502.
 */
package app.player;

import android.webkit.WebResourceResponse;

import com.bookoo.flix.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;

public final class CachingUrlLoader implements Callable {
    public final MainActivity activity;
    public final String url;
    public final String cacheKey;
    public final File cacheFile;
    /**
     * Passed unchanged as the response headers of every result, including the 502.
     */
    public final HashMap headers;

    public CachingUrlLoader(MainActivity activity, String url, String cacheKey, File cacheFile, HashMap headers) {
        this.activity = activity;
        this.url = url;
        this.cacheKey = cacheKey;
        this.cacheFile = cacheFile;
        this.headers = headers;
    }

    @Override
    public final Object call() {
        InputStream body;
        int responseCode;
        String mimeType;
        File diskCacheFile = this.cacheFile;
        MainActivity mainActivity = this.activity;
        HttpURLConnection connection = null;
        int redirects = 0;
        String urlToLoad = this.url;
        while (true) {
            try {
                // Redirects are followed by hand, at most five times.
                if (redirects <= 5) {
                    connection = (HttpURLConnection) new URL(urlToLoad).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    // Automatic redirects are off so that each hop comes back to this loop to be
                    // counted and resolved.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestProperty("User-Agent", "ExampleMediaAndroid/1.0");
                    responseCode = connection.getResponseCode();
                    // A 3xx response without Location, or after five redirects, is treated as final.
                    // A relative Location resolves against the current url.
                    if (responseCode >= 300 && responseCode < 400 && redirects < 5 && connection.getHeaderField("Location") != null) {
                        urlToLoad = new URL(new URL(urlToLoad), connection.getHeaderField("Location")).toString();
                        connection.disconnect();
                        redirects++;
                        continue;
                    }
                }
                // The connection here holds the final response, which may still be a 3xx.
                responseCode = connection.getResponseCode();
                mimeType = connection.getContentType();
                if (mimeType == null) {
                    mimeType = "image/jpeg";
                }
                String contentType = mimeType;
                if (mimeType.contains(";")) {
                    // Parameters are dropped, so text/html; charset=utf-8 becomes text/html, and
                    // the encoding is passed as null.
                    contentType = mimeType.substring(0, mimeType.indexOf(';')).trim();
                }
                // An error response may have no error stream; an empty stream stands in so that
                // the body is never null.
                InputStream responseStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                if (responseStream == null) {
                    responseStream = new ByteArrayInputStream(new byte[0]);
                }
                body = responseStream;
                if (responseCode == 200) {
                    // Only a 200 body is buffered and its connection closed here; for other codes
                    // the connection stays open while the WebView reads the stream.
                    byte[] data = MainActivity.readAll(responseStream);
                    connection.disconnect();
                    if (data.length > 0) {
                        MainActivity.cacheInMemory(cacheKey, data);
                        // Write to a temporary file first, then move it into place.
                        try {
                            // Writing to cacheKey.tmp in cacheDir and then renaming means a partly
                            // written file does not appear under cacheFile's name; a failed disk
                            // write is ignored and the bytes are still served.
                            File tempFile = new File(mainActivity.cacheDir, cacheKey + ".tmp");
                            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                                fos.write(data);
                            }
                            tempFile.renameTo(diskCacheFile);
                        } catch (Exception e2) {
                        }
                    }
                    // readAll has used up the original stream, so the body is replaced with one
                    // over the buffered bytes.
                    body = new ByteArrayInputStream(data);
                }
                String responseMessage = connection.getResponseMessage();
                if (responseMessage == null || responseMessage.isEmpty()) {
                    // WebResourceResponse rejects a null or empty reason phrase, so one is
                    // supplied.
                    responseMessage = responseCode >= 400 ? "Error" : "OK";
                }
                return new WebResourceResponse(contentType, null, responseCode, responseMessage, headers, body);
            } catch (Exception e3) {
                if (connection != null) connection.disconnect();
                // Connect or read timeouts (5 s and 10 s), a bad URL, or a status code the
                // response constructor rejects all end here.
                return new WebResourceResponse("text/plain", "UTF-8", 502, "Bad Gateway", headers, new ByteArrayInputStream(new byte[0]));
            }
        }
    }
}
