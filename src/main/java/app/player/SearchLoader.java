package app.player;

import app.preload.PreloadEntry;
import com.brivetor.live.MainActivity;

/**
 * Mode 0 runs a paged search. Any other mode preloads one episode by id in the background.
 */
public final class SearchLoader implements Runnable {
    public final int mode;

    public final MainActivity activity;
    public final String query;
    public final int index;

    public SearchLoader(MainActivity activity, String query, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.query = query;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
        String q = this.query;
        int page = this.index;
        MainActivity a3 = this.activity;
        try {
            DirectionalityChecker res = a3.repository.search(page, q);
            a3.runOnUiThread(new ResultApplier(a3, res, page));
        } catch (Exception e) {
            // Toast mode 2 clears searchSubmitted.
            a3.runOnUiThread(new LoadErrorToast(a3, e, 2));
        }
                break;
            default:
        MainActivity activity = this.activity;
        String episodeId = this.query;
        int maxHeight = this.index;
        try {
            // A drama without a url is neither prepared nor stored. Any failure leaves
            // preloadedDrama unchanged.
            EpisodeStream d = activity.repository.load(maxHeight, episodeId);
            if (d.url != null) {
                ChannelPlayInfo w = new ChannelPlayInfo(d);
                w.prepare();
                // The result is kept only if dramaPreloadId still equals this id, so an
                // outdated preload is dropped. The lock covers both the check and the write.
                synchronized (activity) {
                    if (episodeId.equals(activity.dramaPreloadId)) {
                        activity.preloadedDrama = new PreloadEntry(episodeId, d, w, 3);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
                break;
        }
    }
}
