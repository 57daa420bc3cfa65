/*
 * UI-thread task that shows a toast for a failed episode playback. It names the title and counts
 * episodes from 1 (episode 0 shows as 1), followed by the exception message.
 */
package app.player;

import com.brivetor.live.MainActivity;

public final class PlayFailureToast implements Runnable {
    public final MainActivity activity;
    public final String title;
    public final int episode;
    public final Exception error;

    public PlayFailureToast(MainActivity activity, String title, int episode, Exception error) {
    this.activity = activity; this.title = title; this.episode = episode; this.error = error;
}

    @Override
    public final void run() {
        android.widget.Toast.makeText(activity, title + " 第 " + (episode + 1) + " 集播放失败：" + error.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
    }
}
