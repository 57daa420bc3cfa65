/*
 * Handles a dialog click according to mode. Mode 0 only restarts the idle timer. Mode 1 saves
 * short-video progress, stops the player and closes every activity in the task with
 * finishAffinity. Any other mode stops the player and finishes just this activity.
 */
package app.player;

import android.content.DialogInterface;

import com.brivetor.live.MainActivity;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final MainActivity activity;

    public ExitDialogListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.content.DialogInterface d, int which) {
        switch (mode) {
            case 0:
        activity.resetIdleTimer();
                break;
            case 1:
        // Save and stop are guarded separately, so a failure in either still lets the exit go
        // ahead.
        try {
            activity.saveShortProgress();
        } catch (Throwable ignored) {
        }
        if (activity.player != null) {
            try { activity.player.stop(); } catch (Throwable ignored) { }
        }
        activity.finishAffinity();
                break;
            default:
        if (activity.player != null) { activity.player.stop(); }
        activity.finish();
                break;
        }
    }
}
