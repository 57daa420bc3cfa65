/*
 * Reacts to a dialog click according to mode. In mode 0, payload is an int array of category codes
 * indexed by the clicked position. A new category updates ContentRepository.category, is saved to
 * the activity's private preferences, relabels the category button, resets all drama paging state
 * and reloads page 1. In mode 1, payload is a URL string launched through an ACTION_VIEW intent.
 */
package app.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.compat.ContentRepository;
import com.brivetor.live.MainActivity;

/**
 * Dialog callback chosen by mode. Mode 0 picks a drama category and mode 1 opens payload as a URL.
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final Object owner;
    public final Object payload;

    public ChoiceClickListener(Object owner, int mode, Object payload) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(android.content.DialogInterface d, int i) {
        switch (mode) {
            case 0:
        MainActivity activity = (MainActivity) owner;
        int[] cats = (int[]) payload;
        // The clicked position indexes the array directly, so the array must follow the dialog's
        // item order; e.g. cats {1,2,3} with i = 1 picks category 2.
        int chosen = cats[i];
        // A zero code, or picking the category already active, does nothing: no save, no reset and
        // no reload.
        if (chosen != 0 && chosen != ContentRepository.category) {
            ContentRepository.category = chosen;
            try {
                String value;
                // Only codes 1 to 3 have stored names. Any other code throws and the catch
                // swallows it, so the preference keeps its old value while the in-memory category
                // has already changed.
                if (chosen == 1) {
                    value = "REAL";
                } else if (chosen == 2) {
                    value = "COMIC";
                } else if (chosen == 3) {
                    value = "AI";
                } else {
                    throw new IllegalStateException();
                }
                activity.getPreferences(Context.MODE_PRIVATE).edit().putString("drama_category", value).apply();
            } catch (Throwable ignored) {
            }
            if (activity.categoryButton != null) {
                activity.categoryButton.setText(DramaUtils.getCategoryName(ContentRepository.category) + " ▾");
            }
            // 切分类：清空旧列表，重载
            activity.cancelDramaFetch(); activity.dramaList.clear(); activity.searchResults.clear(); activity.dramaRequested = false; activity.dramaPage = 1; activity.dramaNoMore = false; activity.dramaLoading = false; activity.currentDrama = null; activity.showingEpisodes = false;
            // Paging and fetch state are reset before the adapter refresh and loadDramaList(1),
            // so page 1 loads into an empty list.
            activity.dramaAdapter.notifyDataSetChanged();
            activity.dramaGrid.setSelection(0);
            android.widget.Toast.makeText(activity, "已切换到「" + DramaUtils.getCategoryName(chosen) + "」", android.widget.Toast.LENGTH_SHORT).show();
            activity.loadDramaList(1);
        }
                break;
            case 1:
        // Mode 1 assumes owner is a MainActivity and payload a String. A failure from parsing or
        // from startActivity is swallowed, so the click then has no visible effect.
        String target = (String) payload;
        MainActivity a1 = (MainActivity) owner;
        try {
            a1.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (Throwable ignored) {
        }
                break;
        }
    }
}
