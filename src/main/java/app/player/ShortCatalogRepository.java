/*
 * Fetches a recommended short-video feed, and a playable stream for one item, from a web API. load
 * turns each feed entry into a ChannelInfo inside an ItemHolder, and fetchShortUrl requests a
 * stream by bvid and cid. Both go through call, which does the GET, checks the HTTP status and the
 * JSON code field, and returns only the data object.
 */
package app.player;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

// 短视频推荐：B 站 Web 接口的推荐流（按 fresh_idx 翻页）和 playurl 取真实流
public abstract class ShortCatalogRepository {
    public static final String API = "https://api.bilibili.com";

    /** One page of the recommended feed; page is the feed's fresh index. */
    public static ItemHolder load(int page) throws Exception {
        // ps=10 asks for ten items per page; the caller's page number is passed as fresh_idx.
        JSONObject data = call(API + "/x/web-interface/index/top/feed/rcmd?fresh_type=3&ps=10&fresh_idx=" + page);
        JSONArray array = data.optJSONArray("item");
        ItemHolder holder = new ItemHolder();
        // A missing item array gives an empty holder instead of an exception.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            ChannelInfo item = new ChannelInfo();
            item.id = o.optString("bvid");
            item.cid = o.optLong("cid");
            item.title = o.optString("title");
            JSONObject owner = o.optJSONObject("owner");
            item.author = owner != null ? owner.optString("name") : "";
            item.duration = o.optInt("duration");
            // Entries without a bvid are dropped, because fetchShortUrl needs the id.
            if (!item.id.isEmpty()) holder.episodes.add(item);
        }
        return holder;
    }

    /** The item's first durl stream, or null when the answer holds none. */
    public static String fetchShortUrl(ChannelInfo item) throws Exception {
        JSONObject data = call(API + "/x/player/playurl?bvid=" + URLEncoder.encode(item.id, "UTF-8") + "&cid=" + item.cid
                + "&qn=16&fnval=1&platform=html5");
        JSONArray durl = data.optJSONArray("durl");
        if (durl == null || durl.length() == 0) return null;
        String url = durl.getJSONObject(0).optString("url");
        return url.isEmpty() ? null : url;
    }

    /** GET with the web player's Referer and user agent; a non-zero code throws its message. */
    public static JSONObject call(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Referer", "https://www.bilibili.com");
            c.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36");
            // Any status other than 200 throws before the body is read.
            if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                // The loop also stops if read returns 0, which a blocking stream does only when
                // the buffer is empty.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            JSONObject o = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            // A missing code defaults to -1 and so fails as well. The exception carries the API's
            // message, or "code N" when there is none.
            if (o.optInt("code", -1) != 0) throw new IOException(o.optString("message", "code " + o.optInt("code", -1)));
            return o.getJSONObject("data");
        } finally {
            // Runs on success and after every throw above, so the connection is always released.
            c.disconnect();
        }
    }
}
