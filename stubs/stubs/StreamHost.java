// Stand-in for the stream host(s) (not product code): every stream URL in the playlist, the live
// rooms' lines, the drama episodes and the short videos points here. A held stream is served as
// PCM WAV silence (enough for the player under Robolectric): a live one never ends by itself, a
// video one lasts its length. A stream it does not hold gets 404.
package stubs;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StreamHost implements Host {
    public static final String HOST = "tv-stream.example";
    public static final int RATE = 8000;

    /** Path → length in seconds; 0 is a live stream. */
    public final Map<String, Integer> streams = new ConcurrentHashMap<>();
    /** Path → the Referer it was last asked for with. */
    public final Map<String, String> referers = new ConcurrentHashMap<>();

    public StreamHost() {
        for (String id : new String[] {"cctv1", "cctv13", "zjws", "hnws", "hzxw", "hzwy", "cctv1-b1"}) {
            streams.put("/live/" + id, 0);
        }
    }

    /** Adds a stream and gives its URL. */
    public String hold(String path, int seconds) {
        streams.put(path, seconds);
        return "http://" + HOST + path;
    }

    @Override
    public void serve(Exchange ex) throws IOException {
        Integer seconds = streams.get(ex.path);
        referers.put(ex.path, ex.headers.getOrDefault("referer", ""));
        if (seconds == null) {
            ex.send(404, "text/plain", "no such stream".getBytes());
            return;
        }
        long data = seconds == 0 ? 0x7FFF0000L : (long) seconds * RATE * 2;
        ex.head(200, "audio/wav", seconds == 0 ? -1 : data + 44);
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt((int) (data + 36)).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt((int) data);
        ex.out.write(h.array());
        byte[] silence = new byte[RATE * 2 / 10];
        for (long sent = 0; sent < data; sent += silence.length) {
            ex.out.write(silence, 0, (int) Math.min(silence.length, data - sent));
        }
        ex.out.flush();
    }
}
