/*
 * Posted to the UI thread to start an episode. The argument order of the constructor used decides
 * the mode.
 */
package app.player;

import android.app.AlertDialog;

import com.brivetor.live.MainActivity;

public final class PlaybackStarter implements Runnable {
    public final MainActivity activity; public final EpisodeStream info; public final ChannelPlayInfo channel; public final int mode;

    /**
     * The info-first order gives mode 0, which checks HEVC support before playing.
     */
    public PlaybackStarter(MainActivity activity, EpisodeStream info, ChannelPlayInfo channel) {
        this.activity=activity;
        this.info=info;
        this.channel=channel;
        mode=0;
    }
    /**
     * The channel-first order gives mode 1, which plays without checking. ChannelLoader uses this
     * order after making its own HEVC check.
     */
    public PlaybackStarter(MainActivity activity, ChannelPlayInfo channel, EpisodeStream info) {
        this.activity=activity;
        this.channel=channel;
        this.info=info;
        mode=1;
    }
    @Override
    public void run() {
        switch (mode){
            default://mode==1
                activity.startEpisodePlayback(channel, info);
                break;
            case 0:
                // When the stream is HEVC-only and the device lacks support, an alert with a
                // single dismiss button explains this and nothing plays.
                if (info.hevcOnly && !activity.isHevcSupported())
                    new AlertDialog.Builder(activity).setTitle("无法播放")
                            .setMessage("这部短剧只有 H.265(HEVC) 编码，本设备的解码能力不支持。\n\n可以在手机、平板或支持 H.265 的播放设备上观看。")
                            .setPositiveButton("知道了",null).show();
                else activity.startEpisodePlayback(channel, info);
        }
    }
}
