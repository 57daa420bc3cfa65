package app.preload;

/** A preloaded next episode: its id (key), its EpisodeStream stream and its prepared session. */
public final class PreloadEntry {
    public final Object key;
    public final Object stream;
    public final Object session;

    /**
     * Fields are untyped, so readers must cast them back to the types named above.
     */
    public PreloadEntry(Object key, Object stream, Object session, int mode) {
        this.key = key;
        this.stream = stream;
        this.session = session;
    }
}
