/*
 * Handler task that reposts itself, with three modes. Mode 0 ticks every 5 s: it reapplies the
 * kiosk status bar and, in live mode (playMode 0), calls MainActivity.retryLiveSource when a
 * channel that should be playing has had no resolvedUrl for too long. Mode 1 is the idle-exit
 * countdown, ticking once a second while activeDialog shows, with dialogChoice as the seconds
 * left. Other modes tick every 60 s and at most once schedule a delayed DispatchRunnable when
 * licenseManager reports a signature mismatch.
 */
package app.player;

import android.os.SystemClock;

import com.brivetor.live.MainActivity;

public final class PlaybackWatchdog implements Runnable {
    public final int mode;

    public final MainActivity activity;

    public PlaybackWatchdog(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
        // 每 5 秒检查：直播频道无画面超过 20 秒则重连
        activity.reapplyKioskStatusBar();
        if (activity.playMode == 0) {
            boolean wantPlay = activity.player != null && activity.player.getPlayWhenReady()
                && !activity.player.isPlayingAd();
            boolean noVideo = activity.channelIndex >= 0 && activity.channelIndex < activity.channels.size()
                && activity.channels.get(activity.channelIndex).resolvedUrl == null;
            // Reconnect happens only after over 20 s without resolvedUrl, and only while
            // backupRound is under 2 or backupUrls is non-empty. Ticks are 5 s apart, so reconnect
            // fires about 20–25 s into a stall.
            if (!wantPlay || !noVideo) {
                // livePlayStartTime marks the start of the current stall. Resetting it whenever
                // playback is not wanted or a URL exists means only an unbroken stall counts.
                activity.livePlayStartTime = SystemClock.elapsedRealtime();
            } else if (SystemClock.elapsedRealtime() - activity.livePlayStartTime > 20000
                && (activity.backupRound < 2 || !activity.backupUrls.isEmpty())) {
                // The timer resets before the retry, so a further retry needs another full 20 s of
                // stall.
                activity.livePlayStartTime = SystemClock.elapsedRealtime();
                MainActivity.retryLiveSource(activity, "信号中断，正在重连…");
            }
        } else {
            // Outside live mode the timer is kept current, so returning to live starts with no
            // built-up stall time.
            activity.livePlayStartTime = SystemClock.elapsedRealtime();
        }
        // Reposting this same instance in every case keeps the 5 s cycle going.
        activity.handler.postDelayed(this, 5000);
                break;
            case 1:
        // 空闲退出倒计时，每秒刷新一次
        if (activity.activeDialog != null && activity.activeDialog.isShowing()) {
            activity.dialogChoice--;
            // E.g. dialogChoice 1 drops to 0 here, and the app saves progress, stops playback and
            // exits.
            if (activity.dialogChoice <= 0) {
                if (activity.activeDialog != null) activity.activeDialog.dismiss();
                try { activity.saveShortProgress(); } catch (Throwable ignored) { }
                if (activity.player != null) { try { activity.player.stop(); } catch (Throwable ignored) { } }
                activity.finishAffinity();
            } else {
                activity.activeDialog.setMessage("已 30 分钟没有任何操作\n\n" + activity.dialogChoice + " 秒后自动退出\n按任意键或点「继续观看」取消");
                // The next tick is posted through activity.watchdogTask rather than this, so
                // DialogDismissListener's removeCallbacks on that task cancels the countdown.
                activity.handler.postDelayed(activity.watchdogTask, 1000);
            }
        }
                break;
            default:
        try {
            if (!activity.licenseRechecked && activity.licenseManager != null && activity.licenseManager.isSignatureMismatch()) {
                // Setting licenseRechecked first limits this branch to one run per activity
                // instance.
                activity.licenseRechecked = true;
                // nextInt(420) returns 0 to 419, so the delay is 180 to 599 seconds.
                int delay = 180 + new java.util.Random().nextInt(420);
                activity.handler.postDelayed(new DispatchRunnable(2, this), delay * 1000L);
            }
        } catch (Throwable ignored) { }
        activity.handler.postDelayed(this, 60000);
                break;
        }
    }
}
