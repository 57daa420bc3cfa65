/*
 * ContentRepository.load builds this for one episode. ChannelPlayInfo.connect opens url directly,
 * so a null url has to be caught before playback.
 */
package app.player;

/** 一集短剧的播放流：地址（可能为空）、清晰度标签、是否只有 HEVC 编码。 */
public final class EpisodeStream {
    public final String url;
    public final String label;
    public final boolean hevcOnly;

    public EpisodeStream(String url, String label, boolean hevcOnly) {
        this.url = url;
        this.label = label;
        this.hevcOnly = hevcOnly;
    }
}
