// Stand-in for the drama API, drama-api.example (not product code): its own small catalogue by
// category (1 短剧, 2 漫剧, 3 AI剧), list by page with hasMore, search by keyword over titles,
// detail → episode ids, episode → url on the stream host, label and HEVC flag at the requested
// height, and plain solid PNG covers that it makes itself.
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public final class DramaApi implements Host {
    public static final String COVERS = "https://drama-api.example/cover/";
    /** Each drama: id, category, title, group, episode count, hevc only. */
    public final List<Object[]> dramas = new ArrayList<>();
    /** Episode ids the API has no stream for. */
    public final List<String> missing = new ArrayList<>();
    public final StreamHost streams;

    public DramaApi(StreamHost streams) {
        this.streams = streams;
        String[] real = {"\u9006\u88ad\u4eba\u751f", "\u9738\u9053\u603b\u88c1", "\u91cd\u751f\u4e4b\u90fd\u5e02",
                "\u795e\u533b\u5f52\u6765", "\u6218\u795e\u8d58\u5a7f", "\u5343\u91d1\u5f52\u6765", "\u95ea\u5a5a\u8001\u516c",
                "\u9000\u5a5a\u4e4b\u540e", "\u5929\u5b50\u9a84\u5b50", "\u6c5f\u6e56\u8def\u8fdc", "\u6625\u98ce\u5341\u91cc", "\u5c71\u6d77\u4e4b\u95f4"};
        for (int i = 0; i < real.length; i++) add("r" + (i + 1), 1, real[i], i % 3 == 0 ? "" : "\u90fd\u5e02 \u00b7 \u7231\u60c5", 4, i == 11);
        String[] comic = {"\u4fee\u4ed9\u5c0f\u5e08\u5f1f", "\u673a\u7532\u5c11\u5973", "\u7075\u5251\u4f20\u8bf4"};
        for (int i = 0; i < comic.length; i++) add("c" + (i + 1), 2, comic[i], "\u6f2b\u5267", 3, false);
        add("a1", 3, "AI\u661f\u9645\u8ff7\u822a", "AI\u5267", 3, false);
        missing.add("r2-2");
    }

    void add(String id, int category, String title, String group, int episodes, boolean hevc) {
        dramas.add(new Object[] {id, category, title, group, episodes, hevc});
    }

    @Override
    public void serve(Exchange ex) throws IOException {
        switch (ex.path) {
            case "/list":
            case "/search": {
                List<Object[]> found = new ArrayList<>();
                for (Object[] d : dramas) {
                    if ("/list".equals(ex.path) ? String.valueOf(d[1]).equals(ex.param("category"))
                            : ((String) d[2]).contains(ex.param("keyword"))) found.add(d);
                }
                int size = Integer.parseInt(ex.param("size"));
                int from = (Integer.parseInt(ex.param("page")) - 1) * size;
                StringBuilder list = new StringBuilder();
                for (int i = from; i < Math.min(found.size(), from + size); i++) {
                    Object[] d = found.get(i);
                    list.append(list.length() > 0 ? "," : "").append("{\"id\":").append(Exchange.q((String) d[0]))
                            .append(",\"title\":").append(Exchange.q((String) d[2])).append(",\"group\":").append(Exchange.q((String) d[3]))
                            .append(",\"cover\":").append(Exchange.q(COVERS + d[0] + ".png")).append('}');
                }
                ex.json("{\"list\":[" + list + "],\"hasMore\":" + (from + size < found.size()) + "}");
                return;
            }
            case "/detail": {
                Object[] d = find(ex.param("id"));
                if (d == null) break;
                StringBuilder ids = new StringBuilder();
                for (int k = 1; k <= (Integer) d[4]; k++) ids.append(k > 1 ? "," : "").append(Exchange.q(d[0] + "-" + k));
                ex.json("{\"episodes\":[" + ids + "]}");
                return;
            }
            case "/episode": {
                String episode = ex.param("id");
                Object[] d = find(episode.substring(0, Math.max(0, episode.lastIndexOf('-'))));
                if (d == null) break;
                String height = ex.param("maxHeight");
                String url = missing.contains(episode) ? "" : streams.hold("/drama/" + episode + "/" + height + "p", 3);
                ex.json("{\"url\":" + Exchange.q(url) + ",\"label\":" + Exchange.q(height + "p") + ",\"hevc\":" + d[5] + "}");
                return;
            }
            default:
                if (ex.path.startsWith("/cover/") && find(ex.path.substring(7).replace(".png", "")) != null) {
                    BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
                    int colour = 0x205080 + Math.floorMod(ex.path.hashCode(), 0x40) * 0x10101;
                    for (int y = 0; y < 120; y++) for (int x = 0; x < 90; x++) image.setRGB(x, y, colour);
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    ex.send(200, "image/png", png.toByteArray());
                    return;
                }
        }
        ex.send(404, "application/json", "{\"error\":\"not found\"}".getBytes());
    }

    Object[] find(String id) {
        for (Object[] d : dramas) if (d[0].equals(id)) return d;
        return null;
    }
}
