/*
 * When the tracked dialog closes, removes any pending watchdogTask callback from the activity's
 * handler and clears activeDialog, so a countdown tick cannot fire against a closed dialog.
 */
package app.player;

import android.content.DialogInterface;

import com.brivetor.live.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public DialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface d) {
        activity.handler.removeCallbacks(activity.watchdogTask); activity.activeDialog = null;
    }
}
