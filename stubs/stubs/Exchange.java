// Stand-in support (not product code): one HTTP request that reached the stand-in proxy, and its answer.
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Exchange {
    public final String method;
    public final String host;
    public final String path;
    public final Map<String, String> query = new HashMap<>();
    public final Map<String, String> headers;
    public final OutputStream out;

    Exchange(String method, String host, String target, Map<String, String> headers, OutputStream out) {
        this.method = method;
        this.host = host;
        this.headers = headers;
        this.out = out;
        int q = target.indexOf('?');
        path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int e = pair.indexOf('=');
                if (e > 0) query.put(pair.substring(0, e), URLDecoder.decode(pair.substring(e + 1), StandardCharsets.UTF_8));
            }
        }
    }

    public String param(String name) {
        return query.getOrDefault(name, "");
    }

    public void head(int code, String type, long length) throws IOException {
        out.write(("HTTP/1.1 " + code + (code < 400 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + (length >= 0 ? "\r\nContent-Length: " + length : "") + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    public void send(int code, String type, byte[] body) throws IOException {
        head(code, type, body.length);
        out.write(body);
        out.flush();
    }

    public void json(String body) throws IOException {
        send(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** JSON string literal. */
    public static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
