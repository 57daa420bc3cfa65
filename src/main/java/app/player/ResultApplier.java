package app.player;

import com.brivetor.live.MainActivity;

import java.util.ArrayList;

/**
 * Applies a loaded page on the UI thread. The (result, page) constructor sets mode 0 for search,
 * and (page, result) sets mode 1 for the drama list, so argument order alone picks the mode.
 */
public final class ResultApplier implements Runnable {
    public final int mode;

    public final MainActivity activity;
    public final int page;
    public final DirectionalityChecker result;

    public ResultApplier(MainActivity activity, DirectionalityChecker result, int page) {
        this.mode = 0;
        this.activity = activity;
        this.result = result;
        this.page = page;
    }

    public ResultApplier(MainActivity activity, int page, DirectionalityChecker result) {
        this.mode = 1;
        this.activity = activity;
        this.page = page;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
        // A render failure shows the exception class name instead of propagating.
        try {
            activity.searchSubmitted = false;
            ArrayList<DramaInfo> tgt = activity.searchResults;
            // Page 1 replaces the results, so a repeated or overlapping search does not add to
            // them, and later pages append.
            if (page == 1) tgt.clear();
            tgt.addAll((ArrayList<DramaInfo>) result.source);
            // result.rtl is the has-more flag, stored negated in searchNoMore.
            activity.searchPage = page; activity.searchNoMore = !result.rtl;
            activity.dramaAdapter.notifyDataSetChanged();
            // The notice appears when page 1 finds nothing.
            if (page == 1 && tgt.isEmpty()) android.widget.Toast.makeText(activity, "没有找到相关短剧", android.widget.Toast.LENGTH_SHORT).show();
        } catch (Throwable t) { android.widget.Toast.makeText(activity, "结果渲染异常: " + t.getClass().getSimpleName(), android.widget.Toast.LENGTH_SHORT).show(); }
                break;
            default:
        try {
            activity.dramaLoading = false;
            ArrayList<DramaInfo> tgt = activity.dramaList;
            // Page 1 replaces the drama list and later pages append, with result.rtl becoming
            // dramaNoMore negated.
            if (page == 1) tgt.clear();
            tgt.addAll((ArrayList<DramaInfo>) result.source);
            activity.dramaPage = page; activity.dramaNoMore = !result.rtl;
            activity.dramaAdapter.notifyDataSetChanged();
        } catch (Throwable t) { android.widget.Toast.makeText(activity, "列表渲染异常: " + t.getClass().getSimpleName(), android.widget.Toast.LENGTH_SHORT).show(); }
                break;
        }
    }
}
