/*
 * Converts a short-video ChannelInfo to and from the JSON used for saved progress. toJson writes
 * the same five keys that fromJson reads back, so the two must change together.
 */
package app.player;

import org.json.JSONException;
import org.json.JSONObject;

// 短视频条目与保存进度用的 JSON 互转
public abstract class ShortJson {
    public static JSONObject toJson(ChannelInfo item) throws JSONException {
        return new JSONObject().put("id", item.id).put("cid", item.cid).put("title", item.title)
                .put("author", item.author).put("duration", item.duration);
    }

    /** Returns null for a missing object or one without an id. */
    public static ChannelInfo fromJson(JSONObject o) {
        // An empty id marks an unusable entry, the same rule the feed loader uses to skip items.
        if (o == null || o.optString("id").isEmpty()) return null;
        ChannelInfo item = new ChannelInfo();
        item.id = o.optString("id");
        item.cid = o.optLong("cid");
        item.title = o.optString("title");
        item.author = o.optString("author");
        item.duration = o.optInt("duration");
        return item;
    }
}
