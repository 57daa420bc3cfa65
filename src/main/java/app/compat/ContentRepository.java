package app.compat;

import android.view.View;

import app.player.DirectionalityChecker;
import app.player.DramaInfo;
import app.player.EpisodeStream;
import app.player.ItemHolder;

import com.brivetor.live.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Built from a page size it is the drama API client; built from a View it is the soft-keyboard
 * controller handed to the insets controllers.
 */
public final class ContentRepository {
    public static final String API = "https://drama-api.example";
    /** Stream height cap, set from the device's memory at start. */
    public static int maxResolution = 1080;
    /** Drama category: 1 短剧, 2 漫剧, 3 AI剧. */
    public static int category = 1;
    /**
     * Zero in the View-built instance, where only the view is meant to be used.
     */
    public final int pageSize;
    /**
     * Null in the page-size-built instance, so keyboard callers must use the View constructor.
     */
    public final View view;

    public ContentRepository(int pageSize) {
        this.pageSize = pageSize;
        this.view = null;
    }

    public ContentRepository(View view) {
        this.pageSize = 0;
        this.view = view;
    }

    /** One catalogue page of the current category; rtl of the result carries "has more". */
    public DirectionalityChecker load(int page) throws Exception {
        // category is read on each call, so changing it changes the next page fetched without
        // needing a new instance.
        return page(API + "/list?category=" + category + "&page=" + page + "&size=" + pageSize);
    }

    public DirectionalityChecker search(int page, String query) throws Exception {
        // The query is URL-encoded as UTF-8, so spaces become '+' and non-ASCII text becomes %XX
        // bytes.
        return page(API + "/search?keyword=" + URLEncoder.encode(query, "UTF-8") + "&page=" + page + "&size=" + pageSize);
    }

    /** The drama's episode ids, in order. */
    public ItemHolder episodes(DramaInfo drama) throws Exception {
        // A detail answer without an episodes array throws JSONException to the caller.
        JSONArray ids = get(API + "/detail?id=" + URLEncoder.encode(drama.id, "UTF-8")).getJSONArray("episodes");
        ItemHolder holder = new ItemHolder();
        for (int i = 0; i < ids.length(); i++) holder.episodes.add(ids.getString(i));
        return holder;
    }

    /** The episode's stream at most maxHeight high; url is null when the API has none. */
    public EpisodeStream load(int maxHeight, String episodeId) throws Exception {
        JSONObject o = get(API + "/episode?id=" + URLEncoder.encode(episodeId, "UTF-8") + "&maxHeight=" + maxHeight);
        // optString gives an empty string for a missing url; it is mapped to null so callers test
        // only one case.
        String url = o.optString("url");
        return new EpisodeStream(url.isEmpty() ? null : url, o.optString("label"), o.optBoolean("hevc"));
    }

    public static DirectionalityChecker page(String url) throws Exception {
        JSONObject o = get(url);
        JSONArray list = o.getJSONArray("list");
        ArrayList<DramaInfo> items = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.getJSONObject(i);
            // Only id is required; a missing title, group or cover becomes an empty string.
            items.add(new DramaInfo(d.getString("id"), d.optString("title"), d.optString("group"), d.optString("cover")));
        }
        // A missing hasMore reads as false, which ends paging.
        return new DirectionalityChecker(items, o.optBoolean("hasMore"));
    }

    public static JSONObject get(String url) throws Exception {
        String body = MainActivity.fetchText(url);
        // fetchText reports failure as null; turning it into an IOException gives callers a single
        // error path.
        if (body == null) throw new IOException("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25");
        return new JSONObject(body);
    }
}
