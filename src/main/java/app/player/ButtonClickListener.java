/*
 * Performs one button action, chosen by the mode fixed at construction, against the shared
 * MainActivity. The actions are page switches, back, search, a category picker, the decoder,
 * sleep, resize and listen toggles, license activation, opening and restarting the local
 * activation service, live and drama tab switching, and stepping through episodes or short items.
 * The decoder, sleep and resize toggles flip a field on the activity, store it in the activity's
 * private preferences, and then refresh the matching button. After a successful activation, a
 * DelayedTask in mode 4 closes the license panel on the handler, and any saved pendingAction runs
 * shortly after.
 */
package app.player;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.runtime.IndexHelper;

import com.brivetor.live.MainActivity;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Fixed per instance, so each listener object performs just one action.
     */
    public final int mode;
    public final MainActivity activity;

    public ButtonClickListener(MainActivity act, int m) { mode = m; activity = act; }

    /**
     * mode picks the action. Unlisted values (8 and 21) fall to the default and close the license
     * panel.
     */
    public void onClick(View v) {
        switch (mode) {
            case 0: activity.switchPage(1); return;
            case 1: activity.switchPage(2); return;
            case 13: activity.switchPage(0); return;
            case 2: activity.handleBack(); return;
            // Clears any deferred action before showing the overlay, so a later activation only
            // posts the panel close.
            case 6: activity.pendingAction = null; activity.showLicenseOverlay(); return;
            case 7: {
                // Copies the first three entries of IndexHelper.offsets into an array owned by the
                // dialog listener. offsets must hold at least three values, or arraycopy throws.
                final int[] catOffsets = new int[3];
                System.arraycopy(IndexHelper.offsets, 0, catOffsets, 0, 3);
                String[] catLabels = new String[catOffsets.length];
                // Labels are built in offset order, so dialog item i corresponds to catOffsets[i]
                // when ChoiceClickListener receives the tap.
                for (int i = 0; i < catOffsets.length; i++) catLabels[i] = DramaUtils.getCategoryName(catOffsets[i]);
                new AlertDialog.Builder(activity)
                        .setTitle("\u9009\u62e9\u5185\u5bb9\u5206\u7c7b")
                        .setItems(catLabels, new ChoiceClickListener(activity, 0, catOffsets))
                        .setNegativeButton("\u53d6\u6d88", null).show();
                return;
            }
            // Hides the keyboard first, then searches with the field's current text, passing 1 as
            // the editor action listener does.
            case 3: activity.hideKeyboard(); activity.search(1, activity.searchInput.getText().toString()); return;
            case 4: {
                // 切换软解模式：true=软件解码（老设备更稳，可能略卡）；false=硬件解码（更流畅）
                activity.compatMode = activity.softDecoder = !activity.softDecoder;
                // Stored under soft_decoder; apply writes the preference asynchronously.
                activity.getPreferences(Context.MODE_PRIVATE).edit()
                        .putBoolean("soft_decoder", activity.softDecoder).apply();
                activity.updateCompatButton();
                Toast.makeText(activity,
                        activity.softDecoder ? "\u5df2\u5f00\u542f\u517c\u5bb9\u6a21\u5f0f\uff1a\u8f6f\u4ef6\u89e3\u7801\uff08\u8001\u8bbe\u5907\u66f4\u7a33\uff0c\u53ef\u80fd\u7565\u5361\uff09" :
                                "\u5df2\u5173\u95ed\u517c\u5bb9\u6a21\u5f0f\uff1a\u786c\u4ef6\u89e3\u7801\uff08\u66f4\u6d41\u7545\uff09",
                        Toast.LENGTH_LONG).show();
                // 正在看短剧时，用新的解码模式重建播放器并重新播放当前集
                if (activity.playMode == 1 && activity.dramaIndex >= 0 && activity.currentDrama != null) {
                    // The player is rebuilt with the new decoder before the current episode is
                    // replayed, so the replay uses the new mode.
                    activity.createPlayer(activity.softDecoder);
                    activity.playEpisode(activity.dramaIndex, false);
                }
                return;
            }
            case 5: {
                activity.sleepTimerEnabled = !activity.sleepTimerEnabled;
                activity.getPreferences(Context.MODE_PRIVATE).edit()
                        .putBoolean("sleep_timer", activity.sleepTimerEnabled).apply();
                activity.updateSleepButton();
                if (activity.sleepTimerEnabled) {
                    // Turning the timer on restarts the idle countdown at once.
                    activity.resetIdleTimer();
                    Toast.makeText(activity, "\u7761\u7720\u6a21\u5f0f\u5df2\u5f00\u542f\uff1a30 \u5206\u949f\u65e0\u64cd\u4f5c\u5c06\u63d0\u793a\u540e\u81ea\u52a8\u9000\u51fa", Toast.LENGTH_LONG).show();
                } else {
                    // Turning it off removes both the pending idle task and the watchdog from the
                    // handler, and closes any sleep prompt still showing, so neither fires after
                    // the mode is off.
                    activity.handler.removeCallbacks(activity.idleTask);
                    activity.handler.removeCallbacks(activity.watchdogTask);
                    if (activity.activeDialog != null && activity.activeDialog.isShowing()) activity.activeDialog.dismiss();
                    Toast.makeText(activity, "\u7761\u7720\u6a21\u5f0f\u5df2\u5173\u95ed", Toast.LENGTH_SHORT).show();
                }
            } return;
            case 9: // 复制设备码到剪贴板
                try {
                    String deviceCode = LicenseManager.deviceId();
                    // The clipboard is looked up by its service name, and the null check skips the
                    // copy if none is returned. The toast still shows the code.
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
                    if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("device", deviceCode));
                    Toast.makeText(activity, "\u8bbe\u5907\u7801\u5df2\u590d\u5236\uff1a\n" + deviceCode
                            + "\n\n\u53d1\u7ed9\u5356\u5bb6\u6362\u53d6\u6fc0\u6d3b\u7801", Toast.LENGTH_LONG).show();
                } catch (Throwable e) {
                    Toast.makeText(activity, "\u590d\u5236\u5931\u8d25\uff1a" + LicenseManager.deviceId(), Toast.LENGTH_LONG).show();
                }
                return;
            case 10: { // 提交输入框里的激活码
                EditText input = activity.licenseInput;
                if (input != null) {
                    // The code is trimmed, so pasted surrounding spaces are ignored; an empty
                    // result only shows a hint toast.
                    String code = input.getText().toString().trim();
                    if (code.isEmpty()) {
                        Toast.makeText(activity, "\u8bf7\u5148\u7c98\u8d34\u6fc0\u6d3b\u7801", Toast.LENGTH_SHORT).show();
                    } else {
                        activity.hideKeyboard();
                        // A null return from activate means the code was rejected. Any non-null
                        // result counts as success.
                        if (activity.licenseManager.activate(code) == null) {
                            Toast.makeText(activity, "\u6fc0\u6d3b\u7801\u65e0\u6548\uff0c\u8bf7\u786e\u8ba4\u662f\u672c\u673a\u8bbe\u5907\u7801\u5bf9\u5e94\u7684\u6fc0\u6d3b\u7801", Toast.LENGTH_LONG).show();
                        } else {
                            activity.licenseInput.setText("");
                            activity.updateActivationButton();
                            activity.refreshLicenseUi();
                            Toast.makeText(activity, "\u6fc0\u6d3b\u6210\u529f\uff01\u5df2\u89e3\u9501\u5168\u90e8\u529f\u80fd", Toast.LENGTH_LONG).show();
                            // With a pending action, the panel close runs at 900 ms and the action
                            // at 1100 ms. pendingAction is cleared first so it runs only once.
                            // Without one, only the close runs, at 1200 ms.
                            Runnable pa = activity.pendingAction;
                            Handler handler = activity.handler;
                            if (pa != null) {
                                activity.pendingAction = null;
                                handler.postDelayed(new DelayedTask(activity, 4), 900);
                                handler.postDelayed(pa, 1100);
                            } else {
                                handler.postDelayed(new DelayedTask(activity, 4), 1200);
                            }
                        }
                    }
                }
                return;
            }
            case 11: // 用本机浏览器打开本地激活服务
                // A null lanServer means the local service is not running, so the user is pointed
                // to the recheck button.
                if (activity.lanServer == null) {
                    Toast.makeText(activity, "\u670d\u52a1\u672a\u542f\u52a8\uff0c\u8bf7\u70b9\u300c\u91cd\u65b0\u68c0\u6d4b\u7f51\u7edc\u300d", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Opens the loopback address on the server's port with ACTION_VIEW. If no
                        // app can handle it, startActivity throws, and that is caught.
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://127.0.0.1:" + activity.lanServer.port)));
                    } catch (Throwable e) {
                        Toast.makeText(activity, "\u672c\u673a\u6d4f\u89c8\u5668\u6253\u5f00\u5931\u8d25\uff0c\u8bf7\u6539\u7528\u4e0a\u65b9\u76f4\u63a5\u7c98\u8d34\u6fc0\u6d3b\u7801", Toast.LENGTH_LONG).show();
                    }
                }
                return;
            case 12: { // 停掉本地激活服务后重新显示激活界面
                // Stops the server and drops the reference before the overlay is shown again.
                LicenseServer server = activity.lanServer;
                if (server != null) {
                    server.stop();
                    activity.lanServer = null;
                }
                activity.showLicenseOverlay();
                Toast.makeText(activity, "\u5df2\u91cd\u65b0\u68c0\u6d4b\u7f51\u7edc", Toast.LENGTH_SHORT).show();
                return;
            }
            case 14:
                // From tab 2 this resets the short failure count and the tab and replays the
                // current live channel. From any other tab it opens the drama page.
                if (activity.currentTab == 2) { activity.hideOverlays(); activity.cancelShortFetch(); activity.shortFailCount = 0; activity.currentTab = 0; activity.updateTabColors(); activity.currentTab = 0; activity.playChannel(activity.channelIndex); }
                else { activity.hideOverlays(); activity.showDramaPage(); }
                return;
            // On tab 2, modes 15 and 17 step through short items. Elsewhere, 15 and 17 go to the
            // previous and next episode.
            case 15: if (activity.currentTab == 2) activity.previousShortItem(); else activity.previousEpisode(); activity.showShortControls(); return;
            case 16: activity.togglePlayPause(); activity.showShortControls(); return;
            case 17: if (activity.currentTab == 2) activity.nextShortItem(); else activity.nextEpisode(); activity.showShortControls(); return;
            case 18: activity.changeSpeed(1); activity.showShortControls(); return;
            case 19: // 切画面模式 + 持久化
                // Cycles 0 to 1 to 2 and back to 0; any other stored value also goes to 0. For
                // example, 2 becomes 0.
                activity.resizeMode = activity.resizeMode == 0 ? 1 : activity.resizeMode == 1 ? 2 : 0;
                activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("resize_mode", activity.resizeMode).apply();
                activity.applyResizeMode();
                activity.playbackScale = 1.0f;  // 切模式时把临时放大倍数归 1.0
                activity.applyVideoScale();
                // The button label is refreshed after the mode changes so it reflects the new
                // value.
                activity.resizeButton.setText(activity.resizeModeLabel());
                Toast.makeText(activity, activity.resizeMode == 1 ? "\u753b\u9762\u5df2\u62c9\u4f38\u94fa\u6ee1\uff08\u65e0\u9ed1\u8fb9\uff0c\u6bd4\u4f8b\u53d8\u5f62\uff09" : activity.resizeMode == 2 ? "\u753b\u9762\u5df2\u88c1\u5207\u94fa\u6ee1\uff08\u65e0\u9ed1\u8fb9\uff0c\u88c1\u6389\u4e24\u8fb9\uff09" : "\u753b\u9762\u5df2\u6062\u590d\u5b8c\u6574\uff08\u53ef\u80fd\u6709\u9ed1\u8fb9\uff09", Toast.LENGTH_SHORT).show();
                activity.showShortControls();
                return;
            // Listen mode is flipped through its setter rather than by assigning the field.
            case 20: activity.setListenMode(!activity.listenMode); activity.showShortControls(); return;
            default:
                activity.closeLicensePanel(); return;
        }
    }
}
