/*
 * Runs a search when the search action or a hardware Enter fires in the search field, then posts
 * focus work to the result grid.
 */
package app.player;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brivetor.live.MainActivity;

// 搜索框的搜索键/回车：收起键盘，触发搜索，再把焦点交给结果网格
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public SearchEditorActionListener(MainActivity act) { activity = act; }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions return false, so the field's default handling still applies.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) return false;
        // A hardware Enter calls this for key down and key up; only the down searches.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
        activity.hideKeyboard();
        activity.search(1, activity.searchInput.getText().toString());
        // Posting the DispatchRunnable delays the grid work until after this callback returns.
        activity.dramaGrid.post(new DispatchRunnable(1, activity.dramaGrid));
        return true;
    }
}
