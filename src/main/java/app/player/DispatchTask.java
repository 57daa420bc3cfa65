/*
 * Runs one of several small jobs, chosen by an integer kind and three untyped argument slots whose
 * meaning differs per kind. Kind 0 binds a loaded bitmap to an image view. Kind 1 restores a
 * license and syncs the trial start over the network, then posts an ActivationRunnable to the UI
 * thread. Kind 2 starts live playback with backup URLs, kind 3 plays or skips a short video, and
 * kind 4 swaps in a drama's episode list. The casts in run assume each slot holds the type its
 * kind expects.
 */
package app.player;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivetor.live.MainActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

public final class DispatchTask implements Runnable {
    public final int kind;
    /**
     * Always builds a kind-3 task, and the slot order differs from the general constructor: the
     * activity goes in arg1 and the URL in arg0.
     */
    public DispatchTask(MainActivity activity, String url, String detail) {
        this.kind = 3;
        this.arg1 = activity;
        this.arg0 = url;
        this.arg2 = detail;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                MainActivity activity = (MainActivity) arg1;
                String url = (String) arg0;
                // A null URL means no play address was found, and the optional detail is added in
                // parentheses to the failure message.
                if (url != null) {
                    activity.playShortUrl(url);
                    activity.preloadNextShort();
                } else {
                    String detail = (String) arg2;
                    activity.onShortPlayFailed("这条取不到播放地址" + (detail != null ? "（" + detail + "）" : "") + "，换下一条");
                }
                return;
            case 2:
                MainActivity self = (MainActivity) arg0;
                // Copies the list before removing its head, so the caller's list is untouched and
                // backupUrls keeps only the fallbacks. For example, [a, b, c] plays a and leaves
                // [b, c]. An empty list throws here.
                ArrayList<String> urlsCopy2 = new ArrayList<String>((ArrayList<String>) arg1);
                self.backupUrls = urlsCopy2;
                String first = urlsCopy2.remove(0);
                self.playLiveUrl(first);
                Toast.makeText(self, ((Channel) arg2).name, Toast.LENGTH_SHORT).show();
                return;
            case 4:
                MainActivity ma = (MainActivity) arg0;
                DramaInfo newChannel = (DramaInfo) arg1;
                ItemHolder newList = (ItemHolder) arg2;
                try {
                    DramaInfo prev = ma.currentDramaInfo;
                    // Only a switch to a different drama resets dramaIndex to -1, so reopening the
                    // same drama keeps the episode position.
                    boolean sameDrama = prev != null && prev.id.equals(newChannel.id);
                    ma.currentDrama = newList;
                    ma.currentDramaInfo = newChannel;
                    ma.showingEpisodes = true;
                    if (!sameDrama) ma.dramaIndex = -1;
                    ma.dramaAdapter.notifyDataSetChanged();
                    ma.dramaGrid.setSelection(0);
                    ma.dramaGrid.requestFocus();
                } catch (Throwable t) {
                    Toast.makeText(ma, "分集渲染异常: " + t.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
                }
                return;
            case 1:
                LicenseManager lm = (LicenseManager) arg0;
                boolean restored = false;
                boolean restoreFailed = false;
                try {
                    // The server is asked only when no valid local license exists, and its code is
                    // saved only after signature and device checks pass.
                    if (!lm.isLicensed()) {
                        String resp = LicenseManager.httpGet("https://license-api.example/restore?device="
                                + URLEncoder.encode(LicenseManager.deviceId(), "UTF-8"));
                        String code = LicenseManager.extractJsonValue(resp, "code");
                        if (code != null && LicenseManager.verifySignedLicense(code)) {
                            lm.saveLicenseCode(code);
                            restored = true;
                        }
                    }
                } catch (Throwable ignored) {
                    restoreFailed = true;
                }
                // 恢复出错时不同步试用
                if (!restoreFailed) {
                    // 同步试用开始：服务器记录的试用开始更早时以其为准
                    try {
                        String tr = LicenseManager.httpGet("https://license-api.example/trial?device="
                                + URLEncoder.encode(LicenseManager.deviceId(), "UTF-8"));
                        String startStr = LicenseManager.extractJsonValue(tr, "start");
                        if (startStr != null) {
                            long serverStart = Long.parseLong(startStr);
                            // Only a positive, earlier server value is taken, so syncing can
                            // shorten the trial but never extend it.
                            if (serverStart > 0 && serverStart < lm.getTrialStart()) {
                                lm.saveTrialStart(serverStart);
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
                ((MainActivity) arg2).runOnUiThread(new ActivationRunnable(0, (ActivityHolder) arg1, restored));
                return;
            case 0:
                String expectUrl = (String) arg0;
                try {
                    // The tag check drops the bitmap if the view has since been bound to another
                    // URL.
                    if (expectUrl.equals(((ImageView) arg1).getTag()))
                        ((ImageView) arg1).setImageBitmap((Bitmap) arg2);
                } catch (Throwable ignored) {
                }
                return;
        }
    }

    public DispatchTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.arg0 = first;
        this.arg1 = second;
        this.arg2 = third;
    }

    public final Object arg1;

    public final Object arg0, arg2;
}
