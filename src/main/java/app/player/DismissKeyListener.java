/*
 * Closes the dialog on any key and restarts the activity's idle timer. Returning true consumes the
 * key, so the dialog's own key handling never sees it, Back included.
 */
package app.player;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.brivetor.live.MainActivity;

public final class DismissKeyListener implements DialogInterface.OnKeyListener {
    public final MainActivity activity;

    public DismissKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(android.content.DialogInterface d, int code, KeyEvent ev) {
        d.dismiss();
        activity.resetIdleTimer();
        return true;
    }
}
