package app.runtime;

import app.player.ItemHolder;

import com.brivetor.live.MainActivity;

import android.widget.Toast;

/**
 * Applies a loaded short-video page on the UI thread. Page 1 (a fresh feed) replaces the list and
 * plays its first item; later pages append, and a wanted index past the old end is played then.
 */
public final class EventRunnable implements Runnable {
    public final MainActivity activity;
    public final ItemHolder holder;
    public final int page;

    public EventRunnable(MainActivity activity, ItemHolder holder, int page, int mode) {
        this.activity = activity;
        this.holder = holder;
        this.page = page;
    }

    @Override
    public void run() {
        MainActivity a = activity;
        a.shortLoading = false;
        if (holder.episodes.isEmpty()) {
            // An empty page cancels any pending index, so a later page cannot jump to it.
            a.pendingShortIndex = -1;
            Toast.makeText(a, "\u6682\u65f6\u6ca1\u6709\u66f4\u591a\u77ed\u89c6\u9891\u4e86", Toast.LENGTH_SHORT).show();
            return;
        }
        if (page == 1) a.shortList.clear();
        a.shortList.addAll(holder.episodes);
        // The next fetch asks for the page after this one, e.g. page 2 after page 1.
        a.shortFresh = page + 1;
        // Page 1 always starts at the first item. Later pages play only an index requested before
        // the load, and -1 means none.
        int wanted = page == 1 ? 0 : a.pendingShortIndex;
        a.pendingShortIndex = -1;
        if (wanted >= 0) a.playShortItem(wanted);
    }
}
