// Stand-in for mp.huya.com (not product code): the profileRoom API over its own room table, giving
// liveStatus and stream.hls.multiLine (url, cdnType) as StreamUrlResolver reads them.
package stubs;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HuyaApi implements Host {
    /** Room id → live. */
    public final Map<String, Boolean> rooms = new LinkedHashMap<>();
    public final StreamHost streams;

    public HuyaApi(StreamHost streams) {
        this.streams = streams;
        rooms.put("880201", true);
        rooms.put("880202", false);
    }

    @Override
    public void serve(Exchange ex) throws IOException {
        String room = ex.param("roomid");
        Boolean live = rooms.get(room);
        if (!"/cache.php".equals(ex.path) || !"profileRoom".equals(ex.param("do")) || live == null) {
            ex.json("{\"status\":422,\"message\":\"\\u623f\\u95f4\\u4e0d\\u5b58\\u5728\"}");
        } else if (!live) {
            ex.json("{\"status\":200,\"data\":{\"liveStatus\":\"OFF\"}}");
        } else {
            ex.json("{\"status\":200,\"data\":{\"liveStatus\":\"ON\",\"stream\":{\"hls\":{\"multiLine\":["
                    + "{\"cdnType\":\"TX\",\"url\":" + Exchange.q(streams.hold("/huya/" + room + "-tx", 0)) + "},"
                    + "{\"cdnType\":\"AL\",\"url\":" + Exchange.q(streams.hold("/huya/" + room + "-al", 0)) + "}]}}}}");
        }
    }
}
