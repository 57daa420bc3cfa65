/*
 * Requests the next page of search results or of the drama list when the grid nears its end,
 * reading paging state on a MainActivity and calling its search or loadDramaList; kinds other than
 * 0 do nothing.
 */
package app.player;

import com.brivetor.live.MainActivity;

/** Scroll listener for the drama grid (kind 0). */
public final class ScrollListener implements android.widget.AbsListView.OnScrollListener {
    public final int kind;
    /**
     * Cast to MainActivity on each kind-0 scroll, so another type throws ClassCastException.
     */
    public final Object target;

    /**
     * Kind 0 needs a MainActivity target.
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
                if (la.showingEpisodes) break;
                // A request already in flight blocks another, so repeated scroll events do not ask
                // for the same page twice.
                boolean busy = la.dramaLoading || la.searchSubmitted;
                // Search results and the drama list page separately, each with its own page
                // counter and has-more flag.
                boolean more = la.searchMode ? !la.searchNoMore : !la.dramaNoMore;
                // With total 40, first 20 and visible 14, 34 is not below 34, so the next page
                // loads.
                if (!more || busy || total <= 0 || first + visible < total - 6) break;
                if (la.searchMode) {
                    la.search(la.searchPage + 1, la.searchQuery);
                } else {
                    la.loadDramaList(la.dramaPage + 1);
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
        }
    }
}
