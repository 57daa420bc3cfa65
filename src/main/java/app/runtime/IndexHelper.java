package app.runtime;

/**
 * These values must match the category ids ContentRepository sends to the API.
 */
public abstract class IndexHelper {
    /** Category ids the category picker offers, in order: 短剧, 漫剧, AI剧. */
    public static final int[] offsets = {1, 2, 3};
}
