package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.session.b_2;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.emoji2.text.g_2;
import androidx.emoji2.text.j_2;
import androidx.emoji2.text.l_2;
import androidx.emoji2.text.p_2;
import androidx.media3.common.Format;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import app.compat.ContentRepository;
import app.media.MediaSource2;
import app.media.PlayerHandle;
import app.media.TrackSelection;

import com.brivetor.live.MainActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

public final class DispatchTask implements Runnable {
    public final int kind;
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
                ArrayList<String> urlsCopy2 = new ArrayList<String>((ArrayList<String>) arg1);
                self.pendingUrls = urlsCopy2;
                String first = urlsCopy2.remove(0);
                self.playUrl(first);
                Toast.makeText(self, ((Channel) arg2).name, Toast.LENGTH_SHORT).show();
                return;
            case 4:
                MainActivity ma = (MainActivity) arg0;
                ChannelInfo2 newChannel = (ChannelInfo2) arg1;
                EpisodeList newList = (EpisodeList) arg2;
                try {
                    ChannelInfo2 prev = ma.currentChannel;
                    boolean sameDrama = prev != null && prev.id.equals(newChannel.id);
                    ma.dramaList = newList;
                    ma.currentChannel = newChannel;
                    ma.dramaMode = true;
                    if (!sameDrama) ma.selectedIndex = -1;
                    ma.shortAdapter.notifyDataSetChanged();
                    ma.shortGrid.setSelection(0);
                    ma.shortGrid.requestFocus();
                } catch (Throwable t) {
                    Toast.makeText(ma, "分集渲染异常: " + t.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
                }
                return;
            case 1:
                LicenseManager lm = (LicenseManager) arg0;
                boolean restored = false;
                boolean restoreFailed = false;
                try {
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
                            if (serverStart > 0 && serverStart < lm.getTrialStart()) {
                                lm.saveTrialStart(serverStart);
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
                ((MainActivity) arg2).runOnUiThread(new ActivationRunnable(0, (ActivityHolder) arg1, restored));
                return;
            case 8:
                AudioRendererEventListener.EventDispatcher.h(
                        (AudioRendererEventListener.EventDispatcher) arg0,
                        (Format) arg1,
                        (DecoderReuseEvaluation) arg2);
                return;
            case 9:
                DrmSessionEventListener.EventDispatcher.e(
                        (DrmSessionEventListener.EventDispatcher) arg0,
                        (DrmSessionEventListener) arg1,
                        (Exception) arg2);
                return;
            case 5:
                ContentRepository rg = (ContentRepository) arg0;
                b_2 requestGroup = (b_2) arg1;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) arg2;
                try {
                    g_2 initRequest = b_2.w((Context) rg.context);
                    if (initRequest == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    p_2 emojiCompatBase = (p_2) initRequest.b;
                    synchronized (emojiCompatBase.d) {
                        emojiCompatBase.f = threadPoolExecutor;
                    }
                    ((j_2) initRequest.b).b(new l_2(requestGroup, threadPoolExecutor));
                    return;
                } catch (Throwable e) {
                    requestGroup.P(e);
                    threadPoolExecutor.shutdown();
                    return;
                }
            case 6:
                Util.c(
                        (MediaSource2) arg0,
                        (PlayerHandle) arg1,
                        (TrackSelection) arg2);
                return;
            case 7:
                Util.a(
                        (PlayerHandle) arg0,
                        (Runnable) arg1,
                        arg2);
                return;
            case 0:
                String expectUrl = (String) arg0;
                try {
                    if (expectUrl.equals(((ImageView) arg1).getTag()))
                        ((ImageView) arg1).setImageBitmap((Bitmap) arg2);
                } catch (Throwable ignored) {
                }
                return;
            default:
                MediaSourceEventListener.EventDispatcher.e((MediaSourceEventListener.EventDispatcher) arg0, (MediaSourceEventListener) arg1, (MediaLoadData) arg2);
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
