package app.player;

import android.content.DialogInterface;

import com.brivetor.live.MainActivity;

public final class EmptyCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(android.content.DialogInterface d) {
        float[] g9 = MainActivity.gate;
    }
}
