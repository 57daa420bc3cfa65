package app.player;

/**
 * A short-video item. The String fields start as empty strings rather than null; position,
 * lastUpdated, cid and duration start at 0. id is the bvid, the key of the resolved-url cache.
 */
public final class ChannelInfo {
    public String id = "";
    public long cid;
    public String title = "";
    public String author = "";
    public int duration;
    public String name = "";
    public String url = "";
    public String epgId = "";
    public String category = "";
    public int position;
    public long lastUpdated;
}
