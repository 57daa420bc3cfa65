package app.player;

import com.brivetor.live.MainActivity;

import popup.ListPopup;

/** Scroll listener for the channel list (kind 0) and for popup lists (other kinds). */
public final class ScrollListener implements android.widget.AbsListView.OnScrollListener {
    public final int kind;
    public final Object target;

    /**
     * Kind 0 needs a MainActivity target; every other kind needs a ListPopup.
     */
    public ScrollListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private void handleScroll(android.widget.AbsListView view, int first, int visible, int total) { }

    private void handleScrollState(android.widget.AbsListView view, int scrollState) { }


    @Override
    public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
        switch (kind) {
            case 0: {
                MainActivity la = (MainActivity) target;
                if (la.dramaMode) break;
                boolean busy = la.loadingShort || la.loadingSearch;
                // Search results and the short list page separately, each with its own page
                // counter and has-more flag.
                boolean more = la.searching ? la.searchHasMore : la.shortHasMore;
                // The next page is requested once the last visible row is within 6 of the end:
                // with total 50 and visible 10, first must reach 34. onScroll fires on every
                // frame, so a running load or an exhausted source stops it.
                if (!more || busy || total <= 0 || first + visible < total - 6) break;
                if (la.searching) {
                    la.search(la.searchPage + 1, la.searchQuery);
                } else {
                    la.startShortLoad(la.shortPage + 1);
                }
                break;
            }
            default: break;
        }
    }

    @Override
    public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
        switch (kind) {
            case 0:
                break;
            default: {
                // Only the start of a finger drag counts; fling and idle states are ignored.
                if (scrollState != SCROLL_STATE_TOUCH_SCROLL) break;
                    ListPopup panel = (ListPopup) target;
                /* skip when the popup needs no input method or has no content. */
                if (panel.popupWindow.getInputMethodMode() == 2
                        || panel.popupWindow.getContentView() == null) break;
                // The queued run is cancelled first, so the task runs once, now, instead of twice.
                panel.handler.removeCallbacks(panel.resizeTask);
                panel.resizeTask.run();
                break;
            }
        }
    }
}
