package app.player;

import androidx.media3.common.Player;

import com.brivetor.live.MainActivity;

/**
 * Waits until enough media is buffered (or the attempts run out),
 * then lifts the video bitrate limit again.
 */
public final class PlaybackRecoveryTask implements Runnable {
    public final MainActivity activity;
    public PlaybackRecoveryTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A run still queued after recovery has ended does nothing.
        if (!activity.liveLoading) return;
        Player pl = activity.player;
        if (pl == null) return;
        long buf = 0L;
        try {
            // This is milliseconds buffered ahead of playback; if the call throws, buf stays 0,
            // which counts as too little.
            buf = pl.getBufferedPosition() - activity.player.getCurrentPosition();
        } catch (Throwable ignored) { }
        boolean bufferedEnough = buf >= 6000L;
        // The post-increment allows 8 retries, about 20 s at 2.5 s each, and then the limit is
        // lifted anyway. The counter is not reset here.
        if (!bufferedEnough && activity.liveRetryCount++ < 8) {
            /* keep waiting while less than 6 s is buffered. */
            activity.handler.postDelayed(this, 2500L);
            return;
        }
        /* remove the bitrate limit. */
        activity.liveLoading = false;
        try {
            Player current = activity.player;
            // Integer.MAX_VALUE means no bitrate cap. Any failure is ignored, and recovery stays
            // cleared.
            current.setTrackSelectionParameters(current.getTrackSelectionParameters()
                .buildUpon().setMaxVideoBitrate(Integer.MAX_VALUE).build());
        } catch (Throwable ignored) { }
    }
}
