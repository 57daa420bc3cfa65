/*
 * ContentRepository.page builds one of these for each list entry. id comes from getString, while
 * the other fields use optString, so a missing title, group or cover arrives as an empty string.
 */
package app.player;

/** 一部短剧：编号、标题、分组说明（可为空串）和封面地址。 */
public final class DramaInfo {
    public final String id;
    public final String title;
    public final String group;
    public final String coverUrl;

    public DramaInfo(String id, String title, String group, String coverUrl) {
        this.id = id;
        this.title = title;
        this.group = group;
        this.coverUrl = coverUrl;
    }
}
