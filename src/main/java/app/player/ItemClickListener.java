/*
 * Handles list taps. Mode 0 either plays the tapped episode or loads the tapped drama on a new
 * thread. Every other mode plays the tapped channel from the grouped channel list and closes the
 * channel page.
 */
package app.player;

import android.view.View;
import android.widget.AdapterView;

import app.runtime.BackgroundTask;

import com.brivetor.live.MainActivity;

import java.util.List;

// 列表项点击：mode 0 为剧集/搜索结果列表，其它为带分组行的频道列表（只响应频道项）
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final MainActivity activity;

    public ItemClickListener(MainActivity act, int m) { mode = m; activity = act; }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                // When episodes are showing, the tap position is used directly as the episode
                // index.
                if (activity.showingEpisodes) {
                    activity.playEpisode(position, false);
                    activity.hideSearchPanel();
                    activity.showShortControls();
                } else {
                    // 搜索中用搜索结果，否则用全部列表
                    List<DramaInfo> src = activity.searchMode ? activity.searchResults : activity.dramaList;
                    // The bounds check guards against a tap on a position outside the chosen list.
                    if (position >= 0 && position < src.size()) {
                        DramaInfo chosen = src.get(position);
                        // Cancels any drama fetch still running before starting BackgroundTask
                        // mode 5 for the chosen drama.
                        activity.cancelDramaFetch();
                        new Thread(new BackgroundTask(activity, 5, chosen)).start();
                    }
                }
                return;
            default:
                if (position >= 0 && position < activity.groupedItems.size()) {
                    Object item = activity.groupedItems.get(position);
                    // Rows that are not Channel objects, such as group headers, are ignored.
                    // indexOf maps the row back to its index in channels.
                    if (item instanceof Channel) {
                        activity.playChannel(activity.channels.indexOf(item));
                        activity.hideChannelPage();
                    }
                }
        }
    }
}
