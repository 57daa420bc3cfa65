/*
 * Runs on a worker thread. It loads an episode stream for one channel, then posts exactly one
 * outcome to the UI thread: an unsupported-HEVC task, a no-URL task, a prepared playback start, or
 * a failure toast.
 */
package app.player;

import app.runtime.BackgroundTask;

import com.brivetor.live.MainActivity;

// Resolves a channel off the UI thread and posts the outcome back to it
public final class ChannelLoader implements Runnable {
  public final MainActivity activity; public final String channelName; public final int index; public final String channelTag; public final int retryCount;

    public ChannelLoader(MainActivity activity, String channelName, int index, String channelTag, int retryCount) {
        this.activity=activity;
        this.channelName=channelName;
        this.index=index;
        this.channelTag=channelTag;
        this.retryCount=retryCount;
    }
    @Override
    public void run() {
        final MainActivity activity=this.activity;
        final String channelName=this.channelName;
        final int index=this.index;
        try {
            EpisodeStream info = activity.repository.load(index, channelName);
            // The HEVC check comes before the URL check, so an HEVC-only stream on a device
            // without HEVC support is refused even when it has a URL.
            if (info.hevcOnly && !activity.isHevcSupported()) {
                activity.runOnUiThread(new DelayedTask(activity, 7));
            } else if (info.url == null) {
                activity.runOnUiThread(new BackgroundTask(activity, 6, info));
            } else {
                ChannelPlayInfo playInfo = new ChannelPlayInfo(info);
                // prepare() runs here on the worker thread before anything is posted. The
                // channel-first PlaybackStarter constructor (mode 1) then starts playback without
                // repeating the HEVC check made above.
                playInfo.prepare();
                activity.runOnUiThread(new PlaybackStarter(activity, playInfo, info));
            }
        } catch (Exception error) {
            // Thread.interrupted() also clears the interrupt flag. An interrupted loader posts
            // nothing, so a cancelled load shows no error toast.
            if (!Thread.interrupted()) {
                activity.runOnUiThread(new PlayFailureToast(activity, this.channelTag, this.retryCount, error));
            }
        }

    }
}
