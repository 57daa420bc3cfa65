package app.player;

/**
 * A live channel: a playlist entry (url set, platform null) or a live room (platform "huya" or
 * "bili" with roomId, url null until resolved at play time).
 */
public final class Channel {
    public final String name;
    public final String group;
    public final String url;
    public final String platform;
    public final String roomId;
    /**
     * epg and resolvedUrl are mutable, unlike the identity fields above, so they can be filled in
     * after construction.
     */
    public String epg;
    public String resolvedUrl;

    public Channel(String name, String group, String url, String platform, String roomId) {
        this.name = name;
        this.group = group;
        this.url = url;
        this.platform = platform;
        this.roomId = roomId;
    }
}
