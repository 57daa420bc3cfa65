/*
 * Background task whose mode selects the work. Mode 0 prefetches playback URLs for up to three
 * short items after position into activity.shortUrlCache. Mode 1 loads a short-catalog page and
 * any other mode a drama-list page; both treat position as the page number. The loading modes send
 * their result or exception back with runOnUiThread: to EventRunnable or ResultApplier on success,
 * and to LoadErrorToast with mode 0 or 3 on failure.
 */
package app.player;

import com.brivetor.live.MainActivity;

public final class PageLoader implements Runnable {
    public final int mode;

    public final MainActivity activity;
    public final int position;

    public PageLoader(MainActivity activity, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
        // 预取后面最多 3 项的短链接，缓存只保留最近 6 条
        MainActivity activity = this.activity;
        int position = this.position;
        for (int i = 1; i <= 3; i++) {
            // Thread.interrupted() also clears the interrupt flag. Checking it before each item
            // lets a cancelled prefetch stop between fetches.
            if (Thread.interrupted()) {
                break;
            }
            int t = position + i;
            // The loop stops early near the end of the list; e.g. position 8 in a 10-item list
            // fetches only index 9.
            if (t >= activity.shortList.size()) {
                break;
            }
            ChannelInfo ch = activity.shortList.get(t);
            // Items without an id cannot be cache keys, so they are skipped and the loop moves on
            // to the next one.
            if (ch == null || ch.id == null) {
                continue;
            }
            // The lock is released during the fetch, so two loaders can fetch the same id. The
            // later put overwrites the earlier one.
            synchronized (activity.shortUrlCache) {
                if (activity.shortUrlCache.containsKey(ch.id)) {
                    continue;
                }
            }
            // A null URL or a failed fetch stores nothing, so that item stays uncached.
            try {
                String url = ShortCatalogRepository.fetchShortUrl(ch);
                if (url != null) {
                    synchronized (activity.shortUrlCache) {
                        activity.shortUrlCache.put(ch.id, url);
                        // Each eviction removes the first key the map's iterator yields, until 6
                        // entries remain.
                        while (activity.shortUrlCache.size() > 6) {
                            String eld = activity.shortUrlCache.keySet().iterator().next();
                            activity.shortUrlCache.remove(eld);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
                break;
            }
            case 1: {
        int page = this.position;
        MainActivity activity = this.activity;
        try {
            ItemHolder holder = ShortCatalogRepository.load(page);
            activity.runOnUiThread(new app.runtime.EventRunnable(activity, holder, page, 1));
        } catch (Exception e) {
            activity.runOnUiThread(new LoadErrorToast(activity, e, 0));
        }
                break;
            }
            default: {
        int dramaPage = this.position;
        MainActivity a8 = this.activity;
        try {
            DirectionalityChecker res = a8.repository.load(dramaPage);
            // The constructor with page before result selects ResultApplier's drama-list mode.
            a8.runOnUiThread(new ResultApplier(a8, dramaPage, res));
        } catch (Exception e) {
            a8.runOnUiThread(new LoadErrorToast(a8, e, 3));
        }
                break;
            }
        }
    }
}
