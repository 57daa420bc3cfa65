/*
 * Runs on the UI thread to report a license-restore result: for kind 0 with a true success flag,
 * it refreshes the activity's activation button and shows a short toast.
 */
package app.player;

import android.widget.Toast;

import com.brivetor.live.MainActivity;

public final class ActivationRunnable implements Runnable {
    public ActivationRunnable(int kind, Object target, boolean arg) {
        this.kind = kind;
        this.target = target;
        this.success = arg;
    }

    @Override
    public final void run() {
        boolean success = this.success;
        Object target = this.target;
        switch (kind) {
            case 0:
                ActivityHolder act = (ActivityHolder) target;
                MainActivity activity = act.activity;
                // Nothing is shown when the restore did not succeed, and other kinds do nothing.
                if (success) {
                    activity.updateActivationButton();
                    Toast.makeText(activity, "已自动恢复激活", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public final int kind;
    public final Object target;
    public final boolean success;
}
