package app.player;

import android.widget.Toast;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import com.brivetor.live.MainActivity;

/** 播放器状态回调：直播断流重连、短视频出错跳下一条、连续剧解码降级与播完自动下一集。 */
public final class PlayerEventListener2 implements Player.Listener {
    public final MainActivity activity;

    public PlayerEventListener2(MainActivity activity) { this.activity = activity; }

    /** 就绪时若有待执行的恢复任务，4 秒后执行；播放结束时按播放类型处理。 */
    @Override public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY && activity.recoveryPending) {
            activity.handler.removeCallbacks(activity.recoveryTask);
            activity.handler.postDelayed(activity.recoveryTask, 4000);
        }
        // Only the end of playback is handled below; other states stop here.
        if (state != Player.STATE_ENDED) return;
        // Kind 0 is live: a live stream reaching its end is treated as a lost signal and switches
        // source.
        if (activity.playbackKind == 0) {
            MainActivity.autoSwitchSource(activity, "信号中断，正在重连…");
        } else if (activity.playbackKind == 1) {
            // 连续剧播完自动下一集
            if (activity.dramaList != null && activity.episodeIndex + 1 < activity.dramaList.episodes.size()) {
                // After the last episode nothing happens and playback stays ended.
                activity.playDramaEpisode(activity.episodeIndex + 1, true);
            }
        } else if (activity.playbackKind == 2) {
            activity.shortIndex = 0;
            activity.nextShortItem();
        }
    }

    /**
     * Live errors switch source, short videos skip ahead, and episodes step through the decode
     * stages.
     */
    @Override public void onPlayerError(PlaybackException error) {
        if (activity.playbackKind == 0) {
            MainActivity.autoSwitchSource(activity, null);
        } else if (activity.playbackKind == 1) {
            // 阶梯降级：软件解码重试 → 兼容画质重试 → 提示失败
            if (activity.decodeStage == 0 && activity.episodeIndex >= 0 && activity.dramaList != null) {
                // Stage 1 needs a valid episode index, since that same episode is replayed.
                activity.decodeStage = 1;
                activity.softwareDecode = true;
                Toast.makeText(activity, "硬解失败，改用软件解码重试…", Toast.LENGTH_SHORT).show();
                activity.playDramaEpisode(activity.episodeIndex, false);
            } else if (activity.decodeStage == 1 && activity.dramaList != null) {
                activity.decodeStage = 2;
                Toast.makeText(activity, "降为兼容画质重试…", Toast.LENGTH_SHORT).show();
                activity.playDramaEpisode(activity.episodeIndex, false);
            } else {
                // Stage 2 or later, or no list, gets no retry, so a failing episode cannot loop
                // forever.
                Toast.makeText(activity, "本集播放失败（设备解码能力不足），可换剧试试", Toast.LENGTH_LONG).show();
            }
        } else if (activity.playbackKind == 2) {
            activity.onShortPlayFailed("这条播不了，跳到下一条");
        }
    }
}
