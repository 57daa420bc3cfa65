/*
 * Wraps a MainActivity.loadEpisode call with the index and retry flag captured at construction, so
 * it can be posted or stored as a Runnable and run later.
 */
package app.player;

import com.brivetor.live.MainActivity;

// 激活后继续播放被拦下的那一集
public final class PlayEpisodeTask implements Runnable {
    public final MainActivity activity;
    public final int index;
    public final boolean retry;

    public PlayEpisodeTask(MainActivity activity, int index, boolean retry) {
        this.activity = activity;
        this.index = index;
        this.retry = retry;
    }

    @Override
    public void run() {
        activity.loadEpisode(index, retry);
    }
}
