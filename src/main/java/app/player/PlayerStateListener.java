/*
 * Reacts to player state changes and errors according to activity.playMode: 0 for live, 1 for
 * drama episodes and 2 for short items. It reads and updates fields of the MainActivity it was
 * given, such as episodeRetryCount. It calls that activity's methods to retry a source, reload an
 * episode or advance.
 */
package app.player;

import android.widget.Toast;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import com.brivetor.live.MainActivity;

/** 播放器状态回调：直播断流重连、短视频出错跳下一条、连续剧解码降级与播完自动下一集。 */
public final class PlayerStateListener implements Player.Listener {
    public final MainActivity activity;

    public PlayerStateListener(MainActivity activity) { this.activity = activity; }

    /** 就绪时若有待执行的恢复任务，4 秒后执行；播放结束时按播放类型处理。 */
    @Override public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY && activity.liveLoading) {
            // The pending recovery task is removed first, so repeated READY states reschedule it
            // instead of queueing extra copies.
            activity.handler.removeCallbacks(activity.liveRecoveryTask);
            activity.handler.postDelayed(activity.liveRecoveryTask, 4000);
        }
        if (state != Player.STATE_ENDED) return;
        // playMode 0 is live: a live stream reaching its end is treated as a lost signal and switches
        // source.
        if (activity.playMode == 0) {
            MainActivity.retryLiveSource(activity, "信号中断，正在重连…");
        } else if (activity.playMode == 1) {
            // 连续剧播完自动下一集
            if (activity.currentDrama != null && activity.dramaIndex + 1 < activity.currentDrama.episodes.size()) {
                activity.loadEpisode(activity.dramaIndex + 1, true);
            }
        } else if (activity.playMode == 2) {
            activity.nextShortItem();
        }
    }

    @Override public void onPlayerError(PlaybackException error) {
        if (activity.playMode == 0) {
            MainActivity.retryLiveSource(activity, null);
        } else if (activity.playMode == 1) {
            // 阶梯降级：软件解码重试 → 兼容画质重试 → 提示失败
            if (activity.episodeRetryCount == 0 && activity.dramaIndex >= 0 && activity.currentDrama != null) {
                activity.episodeRetryCount = 1;
                activity.createPlayer(true);
                Toast.makeText(activity, "硬解失败，改用软件解码重试…", Toast.LENGTH_SHORT).show();
                activity.loadEpisode(activity.dramaIndex, false);
            } else if (activity.episodeRetryCount == 1 && activity.currentDrama != null) {
                activity.episodeRetryCount = 2;
                Toast.makeText(activity, "降为兼容画质重试…", Toast.LENGTH_SHORT).show();
                activity.loadEpisode(activity.dramaIndex, false);
            } else {
                Toast.makeText(activity, "本集播放失败（设备解码能力不足），可换剧试试", Toast.LENGTH_LONG).show();
            }
        } else if (activity.playMode == 2) {
            activity.onShortPlayFailed("这条播不了，跳到下一条");
        }
    }
}
