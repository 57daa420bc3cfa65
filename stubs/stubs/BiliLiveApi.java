// Stand-in for api.live.bilibili.com (not product code): get_info maps a (short) room id to its
// room_id and live_status; playUrl?cid= gives durl urls on the stream host.
package stubs;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BiliLiveApi implements Host {
    /** Short id → real room id; a real id found in live is on air. */
    public final Map<String, Integer> shortIds = new LinkedHashMap<>();
    public final Map<Integer, Boolean> live = new LinkedHashMap<>();
    public final StreamHost streams;

    public BiliLiveApi(StreamHost streams) {
        this.streams = streams;
        shortIds.put("6", 7734200);
        shortIds.put("7", 7734201);
        live.put(7734200, true);
        live.put(7734201, false);
    }

    @Override
    public void serve(Exchange ex) throws IOException {
        if ("/room/v1/Room/get_info".equals(ex.path)) {
            String id = ex.param("room_id");
            Integer real = shortIds.containsKey(id) ? shortIds.get(id) : live.containsKey(parse(id)) ? parse(id) : null;
            if (real == null) {
                ex.json("{\"code\":1,\"message\":\"\\u623f\\u95f4\\u4e0d\\u5b58\\u5728\"}");
            } else {
                ex.json("{\"code\":0,\"data\":{\"room_id\":" + real + ",\"live_status\":" + (live.get(real) ? 1 : 0) + "}}");
            }
        } else if ("/room/v1/Room/playUrl".equals(ex.path) && Boolean.TRUE.equals(live.get(parse(ex.param("cid"))))) {
            ex.json("{\"code\":0,\"data\":{\"durl\":[{\"url\":" + Exchange.q(streams.hold("/bili/" + ex.param("cid"), 0)) + "}]}}");
        } else {
            ex.json("{\"code\":19002003,\"message\":\"\\u672a\\u5f00\\u64ad\"}");
        }
    }

    static Integer parse(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
