package app.player;

/**
 * The String fields start as empty strings rather than null; position and lastUpdated start at 0.
 */
public final class ChannelInfo {
    public String name = "";
    public String url = "";
    public String epgId = "";
    public String category = "";
    public int position;
    public long lastUpdated;
}
