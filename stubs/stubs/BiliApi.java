// Stand-in for api.bilibili.com (not product code): its own small catalogue of videos, the
// recommend feed paged by fresh_idx (bvid, cid, title, owner.name, duration, in the web API's
// shapes) and playurl for bvid and cid giving durl urls on the stream host. An unknown id gets an
// error code.
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BiliApi implements Host {
    public static final String[] AUTHORS = {"\u65c5\u884c\u65e5\u8bb0", "\u5c0f\u53a8\u623f", "\u840c\u5ba0\u5bb6\u65cf"};
    /** Each video: bvid, cid, title, author, duration in seconds. */
    public final List<Object[]> videos = new ArrayList<>();
    public final StreamHost streams;

    public BiliApi(StreamHost streams) {
        this.streams = streams;
        for (int i = 1; i <= 25; i++) {
            videos.add(new Object[] {String.format("BV1st%05d", i), 1000L + i, "\u77ed\u89c6\u9891 " + i, AUTHORS[i % 3], 60 * (i % 4) + i});
        }
    }

    @Override
    public void serve(Exchange ex) throws IOException {
        if ("/x/web-interface/index/top/feed/rcmd".equals(ex.path)) {
            int size = Integer.parseInt(ex.param("ps").isEmpty() ? "10" : ex.param("ps"));
            int from = (Math.max(1, Integer.parseInt(ex.param("fresh_idx"))) - 1) * size;
            StringBuilder items = new StringBuilder();
            for (int i = from; i < Math.min(videos.size(), from + size); i++) {
                Object[] v = videos.get(i);
                items.append(items.length() > 0 ? "," : "").append("{\"bvid\":").append(Exchange.q((String) v[0]))
                        .append(",\"cid\":").append(v[1]).append(",\"title\":").append(Exchange.q((String) v[2]))
                        .append(",\"owner\":{\"name\":").append(Exchange.q((String) v[3])).append("},\"duration\":").append(v[4]).append('}');
            }
            ex.json("{\"code\":0,\"message\":\"0\",\"data\":{\"item\":[" + items + "]}}");
            return;
        }
        if ("/x/player/playurl".equals(ex.path)) {
            for (Object[] v : videos) {
                if (v[0].equals(ex.param("bvid")) && String.valueOf(v[1]).equals(ex.param("cid"))) {
                    ex.json("{\"code\":0,\"message\":\"0\",\"data\":{\"durl\":[{\"url\":"
                            + Exchange.q(streams.hold("/short/" + v[0], 2)) + "}]}}");
                    return;
                }
            }
        }
        ex.json("{\"code\":-404,\"message\":\"\\u5565\\u90fd\\u6728\\u6709\"}");
    }
}
