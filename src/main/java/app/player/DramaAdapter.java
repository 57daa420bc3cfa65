/*
 * Supplies list rows from the MainActivity it holds, reading that activity's fields on every call.
 * With showingEpisodes set, it lists the episodes of currentDrama. Otherwise it lists
 * searchResults or dramaList, depending on searchMode. Channel rows take their cover from the
 * shared memory cache or load it through the shared executor.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetor.live.MainActivity;
import com.brivetor.live.R;

import java.util.List;

import app.runtime.BackgroundTask;

/** 列表适配器：剧集模式下列出各集，否则列出频道（可按筛选结果）。 */
public final class DramaAdapter extends BaseAdapter {
    public final MainActivity activity;

    public DramaAdapter(MainActivity activity) { this.activity = activity; }

    @Override public int getCount() {
        // Counting episodes also needs a non-null currentDrama; otherwise the size of the current
        // channel list is returned.
        if (activity.showingEpisodes && activity.currentDrama != null) return activity.currentDrama.episodes.size();
        return (activity.searchMode ? activity.searchResults : activity.dramaList).size();
    }

    @Override public Object getItem(int position) {
        // In episode mode the item is the position itself, boxed as an Integer, rather than an
        // episode object.
        if (activity.showingEpisodes) return position;
        return (activity.searchMode ? activity.searchResults : activity.dramaList).get(position);
    }

    @Override public long getItemId(int position) { return position; }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        if (activity.showingEpisodes) {
            // A recycled view is reused only if it is a TextView; any other view is replaced by a
            // freshly inflated one.
            TextView tv = (convertView instanceof TextView) ? (TextView) convertView
                    : (TextView) activity.getLayoutInflater().inflate(R.layout.item_settings, parent, false);
            // Numbering is one-based, so position 0 reads "第 1 集". Only the row equal to
            // dramaIndex gets the arrow, bold type and the other colour.
            tv.setText("第 " + (position + 1) + " 集" + (position == activity.dramaIndex ? "  ▶" : ""));
            tv.setTypeface(null, position == activity.dramaIndex ? Typeface.BOLD : Typeface.NORMAL);
            tv.setTextColor(position == activity.dramaIndex ? 0xFFFF9F43 : 0xFFE6E6E6);
            return tv;
        }
        View row = convertView;
        // Only rows containing the thumb view are reused, because a converted view may be an
        // episode TextView from the other mode.
        if (row == null || row.findViewById(R.id.thumb) == null) {
            row = activity.getLayoutInflater().inflate(R.layout.item_channel, parent, false);
        }
        List<DramaInfo> source = activity.searchMode ? activity.searchResults : activity.dramaList;
        DramaInfo item = source.get(position);

        ImageView thumb = row.findViewById(R.id.thumb);
        TextView title = row.findViewById(R.id.title);
        TextView group = row.findViewById(R.id.group);

        title.setText(item.title);
        group.setText(item.group);
        // An empty group hides the label; group is dereferenced here, so it must not be null.
        group.setVisibility(item.group.isEmpty() ? View.GONE : View.VISIBLE);

        // 处理封面图片加载
        String coverUrl = item.coverUrl;
        if (coverUrl != null && !coverUrl.isEmpty()) {
            thumb.setTag(coverUrl); // 以封面地址作为 ImageView 的 Tag

            // 尝试从内存缓存获取
            Bitmap cachedBitmap = ImageCache.memoryCache.get(coverUrl);
            if (cachedBitmap != null) {
                thumb.setImageBitmap(cachedBitmap);
            } else {
                // 缓存未命中时交给后台线程池加载
                BackgroundTask loadTask = new BackgroundTask(coverUrl, 1, thumb);
                ImageCache.executor.execute(loadTask);
            }
        } else {
            // A recycled row could still show or be loading another channel's cover, so the image
            // and the tag are cleared.
            thumb.setImageBitmap(null);
            thumb.setTag(null);
        }

        return row;
    }
}
