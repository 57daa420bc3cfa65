/*
 * Supplies media3 with episode bytes. open takes a connection from the shared ChannelPlayInfo
 * session at the requested position, read copies from its stream while counting down any known
 * length, and close releases it. The transfer* calls report to BaseDataSource's listeners in the
 * order it expects.
 */
package app.player;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

// media3 DataSource that reads an episode through its prepared ChannelPlayInfo session
public final class SessionDataSource extends BaseDataSource {
    public final ChannelPlayInfo session;
    public HttpURLConnection connection;
    public InputStream input;
    public Uri uri;
    public long remaining;

    public SessionDataSource(ChannelPlayInfo session) {
        // true marks this source as network-backed for transfer listeners.
        super(true);
        this.session = session;
    }

    @Override
    public long open(DataSpec spec) throws IOException {
        uri = spec.uri;
        transferInitializing(spec);
        connection = session.take(spec.position);
        input = connection.getInputStream();
        long length = connection.getContentLength();
        // Example: a spec with length unset and a Content-Length of 5000 gives remaining 5000;
        // with no Content-Length (-1) it stays LENGTH_UNSET and reads continue until the stream
        // ends.
        remaining = spec.length != C.LENGTH_UNSET ? spec.length : length >= 0 ? length : C.LENGTH_UNSET;
        transferStarted(spec);
        return remaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) return 0;
        if (remaining == 0) return C.RESULT_END_OF_INPUT;
        // Capping at remaining keeps a bounded read within its range; the min never exceeds
        // length, so the cast to int cannot overflow.
        int n = input.read(buffer, offset, remaining == C.LENGTH_UNSET ? length : (int) Math.min(length, remaining));
        if (n < 0) return C.RESULT_END_OF_INPUT;
        if (remaining != C.LENGTH_UNSET) remaining -= n;
        bytesTransferred(n);
        return n;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (input != null) input.close();
        } finally {
            if (connection != null) connection.disconnect();
            // Reports the end only when open got as far as an input stream.
            if (input != null) transferEnded();
            input = null;
            connection = null;
        }
    }
}
