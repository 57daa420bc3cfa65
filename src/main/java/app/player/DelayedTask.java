/*
 * Runs one deferred step against the shared MainActivity, chosen by the mode given at
 * construction. The steps are hiding the control bar, showing the sleep-mode exit prompt,
 * restoring tab focus and the channel list position, checking for an update, closing the license
 * panel, switching pages, warning that a video cannot be decoded, focusing the drama grid, or
 * refreshing activation state. Mode 3 fetches the update data and then uses runOnUiThread to show
 * the dialog, so it is meant to run on a worker thread; the other modes touch views directly.
 */
package app.player;

import android.app.AlertDialog;
import android.view.View;

import com.brivetor.live.MainActivity;

// 按 mode 分发的单次任务，供 post/postDelayed/runOnUiThread 使用
public final class DelayedTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public DelayedTask(MainActivity act, int m) { mode = m; activity = act; }

    public void run() {
        switch (mode) {
            case 0: if (activity.controlBar != null) activity.controlBar.setVisibility(View.GONE); return;
            case 1: { // 睡眠模式：无操作超时后弹出倒计时退出提示
                // The timer may have been turned off after this task was scheduled, so this checks
                // again before prompting.
                if (!activity.sleepTimerEnabled) return;
                // In listen mode, no prompt is shown; the idle countdown is simply restarted.
                if (activity.listenMode) { activity.resetIdleTimer(); break; }
                // Avoids stacking a second prompt on top of one that is still visible.
                if (activity.activeDialog != null && activity.activeDialog.isShowing()) break;
                // Seeds dialogChoice with 30 before the prompt appears.
                activity.dialogChoice = 30;
                activity.activeDialog = new AlertDialog.Builder(activity)
                        .setTitle("\uD83D\uDE2A \u7761\u7720\u6A21\u5F0F").setMessage("\u5DF2 30 \u5206\u949F\u6CA1\u6709\u4EFB\u4F55\u64CD\u4F5C\n\n30 \u79D2\u540E\u81EA\u52A8\u9000\u51FA\n\u6309\u4EFB\u610F\u952E\u6216\u70B9\u300C\u7EE7\u7EED\u89C2\u770B\u300D\u53D6\u6D88")
                        .setCancelable(false)
                        .setPositiveButton("\u7EE7\u7EED\u89C2\u770B", new ExitDialogListener(activity, 0))
                        .setNegativeButton("\u7ACB\u5373\u9000\u51FA", new ExitDialogListener(activity, 1))
                        .setOnKeyListener(new DismissKeyListener(activity))
                        .show();
                // show returns the dialog, so the dismiss listener is attached afterwards to the
                // stored reference.
                activity.activeDialog.setOnDismissListener(new DialogDismissListener(activity));
                // watchdogTask first runs one second after the prompt appears.
                activity.handler.postDelayed(activity.watchdogTask, 1000);
            } break;
            case 2: { // 焦点回到对应页签，频道列表滚到当前频道附近
                if (activity.currentTab == 0) activity.liveTabButton.requestFocus();
                else if (activity.currentTab == 2 && activity.shortTabButton != null) activity.shortTabButton.requestFocus();
                else activity.dramaTabButton.requestFocus();
                // Finds the current channel in the grouped list by reference. If it is not found,
                // lp stays 0.
                int lp = 0; for (int i = 0; i < activity.groupedItems.size(); i++) { if (activity.groupedItems.get(i) == activity.channels.get(activity.channelIndex)) { lp = i; break; } }
                // Keeps two rows above the current channel: a channel at row 7 selects row 5, and
                // one at row 1 selects row 0.
                activity.channelList.setSelection(Math.max(0, lp - 2));
            } return;
            case 3: { // 检查更新，有新版本时回主线程弹更新对话框
                String cUpdate = LicenseManager.httpGet("https://app-updates.example/update");
                String vc = LicenseManager.extractJsonValue(cUpdate, "versionCode");
                if (vc != null) {
                    try {
                        // An update is only offered when versionCode is above 74. A value that
                        // cannot be parsed ends the check silently.
                        if (Integer.parseInt(vc) <= 74) return;
                    } catch (Throwable ignored) {
                        return;
                    }
                    String jName = LicenseManager.extractJsonValue(cUpdate, "versionName");
                    String jUrl = LicenseManager.extractJsonValue(cUpdate, "url");
                    String jNotes = LicenseManager.extractJsonValue(cUpdate, "notes");
                    // The dialog is built on the main thread with the name, notes and url that
                    // were extracted; any of them may be null.
                    activity.runOnUiThread(new UpdateDialogTask(activity, jName, jNotes, jUrl, 0));
                }
            } return;
            case 4: activity.closeLicensePanel(); return;
            case 5: activity.switchPage(1); return;
            case 6: activity.switchPage(2); return;
            case 7: new AlertDialog.Builder(activity)  // HEVC 不支持的提示
                        .setTitle("\u65E0\u6CD5\u64AD\u653E")
                        .setMessage("\u8FD9\u90E8\u77ED\u5267\u53EA\u6709 H.265(HEVC) \u7F16\u7801\uff0C\u672C\u8BBE\u5907\u7684\u89E3\u7801\u80FD\u529B\u4E0D\u652F\u6301\u3002\n\n\u53EF\u4EE5\u5728\u624B\u673A\u3001\u5E73\u677F\u6216\u652F\u6301 H.265 \u7684\u64AD\u653E\u8BBE\u5907\u4E0A\u89C2\u770B\u3002")
                        .setPositiveButton("\u77E5\u9053\u4E86", null).show(); return;
            case 8: activity.dramaGrid.setSelection(0); activity.dramaGrid.requestFocus(); return;
            // Any mode not listed above lands here. It posts the panel close at 1200 ms and, if
            // present, the cleared pendingAction at 1400 ms.
            default: // 刷新激活状态，再执行挂起的操作
                activity.updateActivationButton();
                activity.refreshLicenseUi();
                {
                    Runnable pa = activity.pendingAction;
                    if (pa != null) { activity.pendingAction = null; activity.handler.postDelayed(new DelayedTask(activity, 4), 1200); activity.handler.postDelayed(pa, 1400); }
                    else activity.handler.postDelayed(new DelayedTask(activity, 4), 1200);
                }
                break;
        }
    }
}
