/*
 * Sends one HTTP request to a server path under /emby, carrying a token, an authorization header
 * and an optional UTF-8 JSON body. As a Runnable it can be handed to a thread or executor. The
 * response body is never read and every exception is swallowed, so the caller gets neither a
 * result nor an error.
 */
package app.player;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpRequestTask implements Runnable {
    public final String baseUrl;
    public final String path;
    public final String method;
    public final String token;
    public final String authHeader;
    public final String body;

    public HttpRequestTask(String baseUrl, String path, String method, String token, String authHeader, String body) {
        this.baseUrl = baseUrl;
        this.path = path;
        this.method = method;
        this.token = token;
        this.authHeader = authHeader;
        this.body = body;
    }

    @Override
    public final void run() {
        String baseUrl = this.baseUrl;
        String path = this.path;
        String method = this.method;
        String token = this.token;
        String authHeader = this.authHeader;
        // Any failure, including a connect or read timeout after 8 s, is caught below and ignored.
        // Once an exception is thrown, disconnect is skipped.
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL(baseUrl + "/emby" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Emby-Token", token);
            connection.setRequestProperty("X-Emby-Authorization", authHeader);

            String body = this.body;
            // With a null body no output stream is opened, and the request goes out with no
            // payload.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // Reading the response code makes the connection send the request and wait for the
            // reply. The code itself is thrown away.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception ignored) {
        }
    }
}
