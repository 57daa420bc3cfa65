package app.player;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The playback session of one episode stream. prepare() connects on the loading thread, so the
 * player's first read needs no round trip; SessionDataSource takes that connection once and opens
 * fresh ones for any other position.
 */
public final class ChannelPlayInfo {
    public final EpisodeStream stream;
    public HttpURLConnection connection;

    public ChannelPlayInfo(EpisodeStream stream) {
        this.stream = stream;
    }

    public void prepare() throws IOException {
        HttpURLConnection c = connect(0);
        // Only the assignment is locked, so the network wait in connect does not block take().
        synchronized (this) { connection = c; }
    }

    public synchronized HttpURLConnection take(long position) throws IOException {
        HttpURLConnection c = connection;
        connection = null;
        // The prepared connection answers from byte 0, so it is reused only for position 0.
        // Otherwise it is closed and a new one is opened at the requested offset.
        if (c != null && position == 0) return c;
        if (c != null) c.disconnect();
        return connect(position);
    }

    public HttpURLConnection connect(long position) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(stream.url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(15000);
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 9)");
        // Position 0 sends no Range header, matching the request that prepare() opens.
        if (position > 0) c.setRequestProperty("Range", "bytes=" + position + "-");
        int code = c.getResponseCode();
        // Accepts both 200 and 206. Any other code disconnects before throwing, so no socket is
        // left open.
        if (code / 100 != 2) {
            c.disconnect();
            throw new IOException("HTTP " + code);
        }
        return c;
    }
}
