/*
 * Shows activity.groupedItems as a list mixing String group headers and Channel rows. Positions
 * index groupedItems, not the list handed to the base adapter, so the two must stay aligned; the
 * current channel, activity.channels at channelIndex, is drawn bold and blue.
 */
package app.player;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivetor.live.MainActivity;

import java.util.ArrayList;

public final class ChannelListAdapter extends ArrayAdapter {
    public final MainActivity activity;
    public ChannelListAdapter(MainActivity activity, MainActivity context, ArrayList items) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.activity = activity;
    }

    /**
     * Headers return false, so with areAllItemsEnabled false the list treats them as unselectable.
     */
    @Override public final boolean isEnabled(int position) {
        return activity.groupedItems.get(position) instanceof Channel;
    }
    @Override public final boolean areAllItemsEnabled() { return false; }

    @Override public final View getView(int position, View convertView, ViewGroup parent) {
        // super.getView still binds the base list's own item first; its text is overwritten below.
        Object item = activity.groupedItems.get(position);
        // The base view may be recycled from either row type, so each branch sets text size,
        // typeface, colour, background and touch state again.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        if (item instanceof String) {
            tv.setText("\u2014 " + item + " \u2014");
            tv.setTextSize(15);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(0xFF8A8A8A);
            tv.setBackgroundColor(0xFF121418);
            tv.setEnabled(false);
            tv.setOnClickListener(null);
        } else {
            Channel ch = (Channel) item;
            String name = ch.name;
            // A non-null epg adds a trailing marker after the name.
            tv.setText(ch.epg != null ? name + " \u25C9" : name);
            tv.setTextSize(18);
            // Reference comparison: only the exact object at channelIndex is highlighted, not an
            // equal copy.
            tv.setTypeface(null, ch == activity.channels.get(activity.channelIndex) ? Typeface.BOLD : Typeface.NORMAL);
            tv.setTextColor(ch == activity.channels.get(activity.channelIndex) ? 0xFF4DA3FF : 0xFFE6E6E6);
            tv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            tv.setEnabled(true);
            tv.setClickable(false);
        }
        return tv;
    }
}
