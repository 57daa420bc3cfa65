/*
 * Runs a full-screen TV and touch player with three modes that share one ExoPlayer at a time: live
 * channels read from bundled assets, paged drama episodes, and a scrollable short-video feed.
 * onCreate builds the channel list, the player, the listeners and an on-screen control bar. Key,
 * touch and button handlers then route into playChannel, loadEpisode or playShortItem, and each of
 * these sets playMode before it starts playback. Worker threads resolve, preload and page stream
 * data, and the results are read back from fields such as preloadedDrama and shortUrlCache under
 * locks. A license check can store drama or short playback in pendingAction behind a license panel
 * that starts a LAN server, and device-owner kiosk mode locks the task and hides the status bar.
 */
package com.brivetor.live;

import app.compat.ContentRepository;
import app.compat.MediaParserHelper;
import app.compat.NotificationHelper;
import app.compat.PermissionHelper;
import app.compat.TextParamsHelper;

import app.insets.Api30InsetsController;
import app.insets.LegacyInsetsController;
import app.insets.MarshmallowInsetsController;
import app.insets.OreoInsetsController;

import app.player.ActivityHolder;
import app.player.BitmapLruCache;
import app.player.ButtonClickListener;
import app.player.Channel;
import app.player.ChannelInfo;
import app.player.ChannelListAdapter;
import app.player.ChannelLoader;
import app.player.ChannelPlayInfo;
import app.player.CodecPreferenceSelector;
import app.player.CrashLogHandler;
import app.player.DelayedTask;
import app.player.DispatchRunnable;
import app.player.DispatchTask;
import app.player.DramaAdapter;
import app.player.DramaInfo;
import app.player.DramaUtils;
import app.player.EmptyCancelListener;
import app.player.EpisodeStream;
import app.player.ExitDialogListener;
import app.player.FocusChangeListener;
import app.player.GestureListener;
import app.player.GroupComparator;
import app.player.ImageCache;
import app.player.ItemClickListener;
import app.player.ItemHolder;
import app.player.LicenseManager;
import app.player.LicenseServer;
import app.player.PageLoader;
import app.player.PinchZoomListener;
import app.player.PlayEpisodeTask;
import app.player.PlaybackRecoveryTask;
import app.player.PlaybackStarter;
import app.player.PlaybackWatchdog;
import app.player.PlayerEventListener;
import app.player.PlayerStateListener;
import app.player.ScreenStateReceiver;
import app.player.ScrollListener;
import app.player.SearchEditorActionListener;
import app.player.SearchLoader;
import app.player.SessionDataSourceFactory;
import app.player.ShortJson;
import app.player.StreamUrlResolver;

import app.preload.PreloadEntry;

import app.runtime.BackgroundTask;

import app.window.InsetsControllerImpl;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state lives in public fields, and many helpers are built with this activity plus an int
 * selector, as in new DelayedTask(this, 5). The selector alone tells instances of one helper class
 * apart.
 */
public class MainActivity extends Activity {

    // 播放速度档位
    public static final float[] SPEED_VALUES = {0.5F, 0.75F, 1.0F, 1.25F, 1.5F, 2.0F};
    /**
     * Parallel to SPEED_VALUES: index i of one array labels index i of the other. changeSpeed
     * wraps at indexes 0 and 5, and currentSpeedIndex falls back to index 2, so both arrays must
     * keep six entries with 1.0 at index 2.
     */
    public static final String[] SPEED_LABELS = {"0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "2.0x"};
    /**
     * Shared selector that createPlayer hands to the renderers factory only when it is called with
     * compat true.
     */
    public static final CodecPreferenceSelector CODEC_SELECTOR = new CodecPreferenceSelector();

    // 播放模式：直播 / 短剧 / 短视频
    private static final int MODE_LIVE = 0;
    /**
     * Stored in playMode. In live mode applyPlaybackSpeed forces 1.0 and changeSpeed does nothing,
     * and the D-pad and back keys branch on this value in onKeyDown.
     */
    private static final int MODE_DRAMA = 1;
    private static final int MODE_SHORT = 2;

    // 列表页标签
    private static final int TAB_LIVE = 0;
    /**
     * Stored in currentTab, which only drives tab colors and focus. switchPage sets it for the
     * short and live tabs, but its drama branch leaves it unchanged.
     */
    private static final int TAB_DRAMA = 1;
    private static final int TAB_SHORT = 2;

    /**
     * Each time the control bar is shown or play/pause is toggled, hideControlsTask is removed and
     * re-posted with this delay, so the countdown restarts from zero.
     */
    private static final long HIDE_DELAY_MS = 5000L;

    public LicenseManager licenseManager;
    /**
     * Written by hideChannelPage with elapsedRealtime. In drama mode onKeyDown treats a back press
     * within 3000 ms of it as a request to exit.
     */
    public long loadStartTime;           // 频道列表收起时间，用于连按返回键退出
    /**
     * Set by loadEpisode and switchPage when the license blocks an action, and cleared by
     * closeLicensePanel. A blocked action is therefore dropped if the panel is closed.
     */
    public Runnable pendingAction;       // 激活后继续执行的操作
    public LinearLayout controlBar;
    public View licensePanel;            // 开通引导面板
    public TextView playPauseButton;
    public ImageView qrImage;
    public TextView speedButton;
    public TextView qrHint;
    public TextView licenseStatus;
    public TextView deviceCodeText;
    public TextView licenseHint;
    /**
     * Created lazily by showLicenseOverlay. closeLicensePanel and onDestroy stop it and set the
     * field back to null.
     */
    public LicenseServer lanServer;      // 电视内置激活服务
    public boolean liveLoading;
    public EditText searchInput;
    /**
     * Reset to 0 by every playLiveUrl call.
     */
    public int liveRetryCount;
    public DramaAdapter dramaAdapter;
    /**
     * Loaded from the sleep_timer preference. While it is false, resetIdleTimer never schedules
     * idleTask.
     */
    public boolean sleepTimerEnabled;
    public AlertDialog activeDialog;
    /**
     * Set together with dramaRequested in loadDramaList. showDramaPage fetches page 1 only when
     * both flags are false.
     */
    public boolean dramaLoading;
    public int dialogChoice;
    public boolean dramaRequested;
    public boolean dramaNoMore;
    /**
     * elapsedRealtime of the last status-bar reapply, used for the 2000 ms throttle in
     * reapplyKioskStatusBar.
     */
    public long lastKioskCheckTime;
    public boolean searchMode;
    public boolean listenMode;           // 听剧模式：息屏后声音继续播放
    public boolean searchSubmitted;
    public PowerManager.WakeLock wakeLock;
    public boolean updatePrompted;
    public EditText licenseInput;
    public boolean searchNoMore;
    public ItemHolder currentDrama;
    /**
     * backPressCount and lastBackPressTime use uptimeMillis. A gap of more than 3000 ms between
     * back presses restarts the count.
     */
    public int backPressCount;
    public boolean showingEpisodes;      // 短剧页当前显示分集列表
    public long lastBackPressTime;
    public DramaInfo currentDramaInfo;
    public boolean kioskMode;
    public ExoPlayer player;
    /**
     * dramaPreloadThread, dramaPreloadId and preloadedDrama form one preload slot. The id and the
     * entry are changed under the activity monitor, and cancelDramaFetch clears all three.
     */
    public Thread dramaPreloadThread;    // 预加载下一集线程
    public PlayerView playerView;
    /**
     * Kept across retry calls and cleared by any non-retry playEpisode. From a value of 2 on,
     * episode resolution is capped at 360 pixels.
     */
    public int episodeRetryCount;
    public String dramaPreloadId;        // 正在预加载/已缓存的下一集
    public boolean compatMode;
    public PreloadEntry preloadedDrama;
    public TextView resizeButton;
    public boolean softDecoder;
    public TextView listenButton;
    /**
     * Null means HEVC has not been probed yet; isHevcSupported fills it once.
     */
    public Boolean hevcSupported;
    public Thread dramaFetchThread;      // 短剧播放地址解析线程
    public ScaleGestureDetector scaleDetector;
    public View listPanel;
    public ListView channelList;
    public TextView liveTabButton;
    public TextView dramaTabButton;
    public boolean shortLoading;         // 短视频加载更多节流
    public TextView shortTabButton;
    public Thread shortLoadThread;
    public ChannelListAdapter channelAdapter;
    public Thread shortFetchThread;      // 短视频换取真实流线程
    public int shortFailCount;           // 短视频连续失败次数，避免无限自动跳过
    public TextView shortInfoView;       // 第N/总数 · 作者 · 时长 + 标题
    public TextView backButton;
    public Thread fetchThread;           // 直播间地址解析线程
    public TextView prevButton;
    public View searchPanel;
    public TextView nextButton;
    public GridView dramaGrid;
    public Thread shortPreloadThread;
    public TextView searchButton;
    public TextView qualityButton;
    public TextView compatButton;
    /**
     * Number of full passes over the backup list that retryLiveSource has restarted. It runs from
     * 0 to 2 and playChannel resets it to 0.
     */
    public int backupRound;
    public TextView sleepButton;
    public long livePlayStartTime;
    public TextView activationButton;
    public GestureDetector gestureDetector;
    public TextView categoryButton;
    public boolean controlsHidden;
    /**
     * Also persisted under the resize_mode preference, which onCreate reads back.
     */
    public int resizeMode = 0;           // 0 适应 1 拉伸 2 裁切
    /**
     * applyVideoScale applies this factor to the player view on both axes.
     */
    public float playbackScale = 1.0F;
    public final ArrayList<Channel> channels = new ArrayList<>();
    /**
     * Mixed list of String group headers and Channel entries. It is the data behind
     * channelAdapter, and rebuildChannelGroups rebuilds it.
     */
    public final ArrayList<Object> groupedItems = new ArrayList<>();
    public int channelIndex = 0;
    public boolean listMode = false;
    public final ContentRepository repository = new ContentRepository(8);
    public final ArrayList dramaList = new ArrayList<>();
    public int dramaPage = 1;
    public final ArrayList searchResults = new ArrayList<>();
    public String searchQuery = "";
    public int searchPage = 1;
    /**
     * -1 means no episode has been chosen, and showDramaPage then opens the grid instead of the
     * episode list.
     */
    public int dramaIndex = -1;          // 当前短剧集号
    public int playMode = MODE_LIVE;
    public final ArrayList<ChannelInfo> shortList = new ArrayList<>();
    public int shortIndex = -1;
    /**
     * Page mode handed to loadMoreShort. A fresh load sets it back to 1, and restored progress
     * raises it to at least 2.
     */
    public int shortFresh = 1;
    /**
     * Index requested past the end of shortList while more items were being loaded.
     */
    public int pendingShortIndex = -1;
    // 短视频：已解析真实流的 id → url 缓存
    public final LinkedHashMap<String, String> shortUrlCache = new LinkedHashMap<>();
    /**
     * Queue of URLs still to try for the current direct channel. It is consumed from the front.
     */
    public ArrayList<String> backupUrls = new ArrayList<>();
    /**
     * Main-looper handler, so every task posted to it runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Two DelayedTask and two PlaybackWatchdog instances differ only by selector.
     * handler.removeCallbacks matches by instance, so these final fields must be reused rather
     * than recreated, or pending runs could not be cancelled.
     */
    public final DelayedTask hideControlsTask = new DelayedTask(this, 0);
    public final PlaybackWatchdog startupTask = new PlaybackWatchdog(this, 0);
    public float playbackSpeed = 1.0F;
    public final PlaybackRecoveryTask liveRecoveryTask = new PlaybackRecoveryTask(this);
    public final DelayedTask idleTask = new DelayedTask(this, 1);
    public final PlaybackWatchdog watchdogTask = new PlaybackWatchdog(this, 1);
    /**
     * Registered for screen on/off by setListenMode(true) and unregistered by
     * setListenMode(false).
     */
    public final ScreenStateReceiver screenReceiver = new ScreenStateReceiver(0, this);
    public int currentTab = TAB_LIVE;
    public boolean licenseRechecked;     // 签名复查只安排一次

    // 直播源失败：换同名备用源，备用源用完后最多整轮重试两次
    public static void retryLiveSource(MainActivity activity, String message) {
        // Runs only in live mode for the current direct channel, meaning one whose platform is
        // null. It pops the next queued backup URL. When the queue is empty and fewer than two
        // passes have been restarted, it rebuilds the queue and plays its first entry again; after
        // that it only shows a toast.
        if (activity.playMode == MODE_LIVE) {
            int index = activity.channelIndex;
            if (index >= 0) {
                ArrayList<Channel> channels = activity.channels;
                if (index < channels.size() && channels.get(activity.channelIndex).platform == null) {
                    if (!activity.backupUrls.isEmpty()) {
                        activity.playLiveUrl(activity.backupUrls.remove(0));
                    } else {
                        // Trace for a channel with one backup B and main URL M: playChannel plays
                        // M and leaves [B]. Failure 1 plays B. Failure 2 starts pass 1 and plays
                        // M. Failure 3 plays B. Failure 4 starts pass 2 and plays M. Failure 5
                        // plays B. Failure 6 only shows the toast.
                        int round = activity.backupRound;
                        if (round < 2) {
                            round++;
                            activity.backupRound = round;
                            // collectBackupUrls always puts the channel's own URL first, so the
                            // rebuilt list is never empty and each pass restarts from the primary
                            // source.
                            String url = (activity.backupUrls = activity.collectBackupUrls(channels.get(activity.channelIndex))).remove(0);
                            if (message != null) {
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            }
                            activity.playLiveUrl(url);
                        } else if (message != null) {
                            Toast.makeText(activity,
                                    "\u8be5\u9891\u9053\u6682\u65f6\u65e0\u6cd5\u64ad\u653e\uff0c\u6ed1\u52a8\u6216\u6309\u65b9\u5411\u952e\u6362\u53f0",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    // 在 PlayerView 子树里找 TextureView
    public static TextureView findTextureView(ViewGroup group) {
        // Depth-first search in child order that returns the first TextureView it finds. A null
        // group yields null, and setListenMode uses it to rebind video to the player.
        if (group == null) return null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextureView) return (TextureView) child;
            if (child instanceof ViewGroup) {
                TextureView view = findTextureView((ViewGroup) child);
                if (view != null) return view;
            }
        }
        return null;
    }

    /**
     * Blocking GET with 10 s connect and read timeouts and fixed User-Agent and Referer headers.
     * It must run off the main thread. The body is decoded as UTF-8 and each line gets a trailing
     * newline. A bad URL, an I/O error or a status other than 200 all give null.
     */
    public static String fetchText(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 9)");
            connection.setRequestProperty("Referer", "https://live.bilibili.com/");
            // Any code other than 200, including 204 or an unfollowed redirect, returns null
            // rather than an empty string.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append('\n');
                }
                return builder.toString();
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs after the early null return and after exceptions as well, so the connection is
            // always disconnected.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Moves forward through playEpisode with retry false, which resets the retry counter. At the
     * last episode it only shows a toast, and with no current drama it does nothing.
     */
    public final void nextEpisode() {
        ItemHolder drama = currentDrama;
        if (drama != null && dramaIndex + 1 < drama.episodes.size()) {
            playEpisode(dramaIndex + 1, false);
        } else if (currentDrama != null) {
            Toast.makeText(this, "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u96c6\u4e86", Toast.LENGTH_SHORT).show();
        }
    }

    // 按钮文字显示点击后将切换到的画面模式
    public final String resizeModeLabel() {
        // Values other than 0 and 1 all take the last label.
        if (resizeMode == 0) return "\u62c9\u4f38";
        if (resizeMode == 1) return "\u88c1\u5207";
        return "\u9002\u5e94";
    }

    /**
     * No bounds check here. playShortItem turns an index past the end into a request for more
     * items.
     */
    public final void nextShortItem() {
        playShortItem(shortIndex + 1);
    }

    /**
     * Backs out one level per call: the episode list goes back to the drama grid, search results
     * go back to the grid, and only then is the search panel closed. After each flag change the
     * adapter is notified and the grid jumps to its first item.
     */
    public final void handleBack() {
        if (showingEpisodes) {
            showingEpisodes = false;
            dramaAdapter.notifyDataSetChanged();
            dramaGrid.setSelection(0);
        } else if (searchMode) {
            searchMode = false;
            dramaAdapter.notifyDataSetChanged();
            dramaGrid.setSelection(0);
        } else {
            hideSearchPanel();
        }
    }

    /**
     * retry true keeps episodeRetryCount, so repeated automatic attempts can reach the 360-pixel
     * cap in loadEpisode. User-triggered calls pass false and start counting again.
     */
    public final void playEpisode(int index, boolean retry) {
        if (!retry) episodeRetryCount = 0;
        loadEpisode(index, retry);
    }

    /**
     * Out-of-range indexes, including any index on an empty list, return silently. Switching to
     * live leaves listen mode and cancels drama preloading. A player built with the compat
     * selector is rebuilt without it unless the soft-decoder preference is on.
     */
    public final void playChannel(int index) {
        if (index < 0 || index >= channels.size()) return;
        if (listenMode) setListenMode(false);
        playMode = MODE_LIVE;
        cancelDramaFetch();
        hideOverlays();
        if (compatMode && !softDecoder) createPlayer(false);
        channelIndex = index;
        Channel channel = channels.get(index);
        logAction("\u76f4\u64ad\u9891\u9053 " + channel.name);
        if (channelAdapter != null) channelAdapter.notifyDataSetChanged();
        String name = channel.name;
        // Direct channels play a stored URL at once. Room channels need StreamUrlResolver to find
        // the real stream first.
        if (channel.platform == null) {
            ArrayList<String> urls = backupUrls = collectBackupUrls(channel);
            backupRound = 0;
            // Starts a fresh queue at pass 0 and removes the primary URL to play it, so only the
            // backups remain queued.
            playLiveUrl(urls.remove(0));
            Toast.makeText(this, name, Toast.LENGTH_SHORT).show();
        } else {
            // 直播间需先解析真实流地址
            Toast.makeText(this, name + "\uff08\u89e3\u6790\u4e2d...\uff09", Toast.LENGTH_SHORT).show();
            // Keeps one resolver thread at a time. The old thread is only interrupted and ends
            // when it checks that flag, so the replaced runnable may still be running briefly.
            if (fetchThread != null && fetchThread.isAlive()) fetchThread.interrupt();
            (fetchThread = new Thread(new StreamUrlResolver(this, channel, 0))).start();
        }
    }

    /**
     * Clamps negative indexes to 0. Past the end, it records pendingShortIndex and starts one
     * load, or plays the last item if a load is already running. Example: with 20 items and no
     * load running, index 20 stores 20, shows a toast and calls loadMoreShort(shortFresh) without
     * playing anything.
     */
    public final void playShortItem(int index) {
        if (shortList.isEmpty()) return;
        if (index < 0) index = 0;
        if (index >= shortList.size()) {
            if (!shortLoading) {
                pendingShortIndex = index;
                Toast.makeText(this, "\u6b63\u5728\u52a0\u8f7d\u66f4\u591a\u2026", Toast.LENGTH_SHORT).show();
                loadMoreShort(shortFresh);
                return;
            }
            index = shortList.size() - 1;
        }
        shortIndex = index;
        ChannelInfo item = shortList.get(index);
        playMode = MODE_SHORT;
        logAction("\u77ed\u89c6\u9891 " + item.id + " " + item.title);
        updateShortInfo(item);
        // Progress is saved each time the current item changes, not only on stop.
        saveShortProgress();
        showShortControls();
        String key = item.id;
        String cachedUrl;
        // Both the activity monitor and the cache monitor are held while a cached URL is removed.
        // Removing it means each resolved URL is used at most once.
        synchronized (this) {
            if (key == null) {
                cachedUrl = null;
            } else {
                synchronized (shortUrlCache) {
                    cachedUrl = shortUrlCache.remove(key);
                }
            }
        }
        // On a cache hit it plays at once and starts preloading the next item. On a miss it falls
        // through to resolve on a new thread.
        if (cachedUrl != null) {
            playShortUrl(cachedUrl);
            preloadNextShort();
            return;
        }
        // The older resolver is interrupted before a BackgroundTask with selector 4 resolves this
        // item.
        if (shortFetchThread != null && shortFetchThread.isAlive()) shortFetchThread.interrupt();
        (shortFetchThread = new Thread(new BackgroundTask(this, 4, item))).start();
    }

    /**
     * Does nothing when the list is empty or no item is selected. While an earlier preload thread
     * is alive, the call is dropped rather than queued. The thread is a daemon and gets the
     * current index with selector 0.
     */
    public final void preloadNextShort() {
        if (!shortList.isEmpty()) {
            int index = shortIndex;
            if (index >= 0) {
                if (shortPreloadThread != null && shortPreloadThread.isAlive()) return;
                (shortPreloadThread = new Thread(new PageLoader(this, index, 0), "short-preload")).setDaemon(true);
                shortPreloadThread.start();
            }
        }
    }

    /**
     * Does nothing at episode 0 or with no drama, and unlike nextEpisode shows no toast.
     */
    public final void previousEpisode() {
        if (currentDrama != null) {
            int index = dramaIndex;
            if (index > 0) {
                index--;
                playEpisode(index, false);
            }
        }
    }

    /**
     * At index 0, or -1 when nothing is selected, it only shows a toast.
     */
    public final void previousShortItem() {
        int index = shortIndex;
        if (index <= 0) {
            Toast.makeText(this, "\u5df2\u7ecf\u662f\u7b2c\u4e00\u6761\u4e86", Toast.LENGTH_SHORT).show();
            return;
        }
        index--;
        playShortItem(index);
    }

    /**
     * Runs only while the license panel is visible. It writes one of three states: licensed, trial
     * with days left, or expired. It then builds a LAN address by asking the server for its Wi-Fi
     * IP, then the active network's IP, then an interface scan, and draws that address as a QR
     * code. Without an address, or if encoding throws, the QR is hidden and the hint shows
     * diagnostics instead.
     */
    public final void refreshLicenseUi() {
        if (licensePanel == null || licensePanel.getVisibility() != View.VISIBLE) return;
        boolean licensed = licenseManager.isLicensed();
        int daysLeft = licenseManager.trialDaysLeft();
        if (licensed) {
            licenseHint.setText("\u5df2\u6fc0\u6d3b\uff0c\u611f\u8c22\u652f\u6301\uff01");
            licenseStatus.setText("\u2705 \u5df2\u6fc0\u6d3b");
            licenseStatus.setTextColor(-8664721);
        } else if (daysLeft > 0) {
            licenseHint.setText("\u8bf7\u7528\u300c\u5fae\u4fe1\u626b\u4e00\u626b\u300d\u5b8c\u6210\u6fc0\u6d3b");
            licenseStatus.setText("\u8bd5\u7528\u4e2d\uff0c\u5269\u4f59 " + daysLeft
                    + " \u5929\uff08\u8bd5\u7528\u7ed3\u675f\u9700\u6fc0\u6d3b\uff09");
            licenseStatus.setTextColor(-24765);
        } else {
            licenseHint.setText("\u8bd5\u7528\u5df2\u7ed3\u675f\uff0c\u8bf7\u626b\u7801\u6fc0\u6d3b");
            licenseStatus.setText("\u672a\u6fc0\u6d3b");
            licenseStatus.setTextColor(-42406);
        }
        deviceCodeText.setText("\u8bbe\u5907\u7801\uff1a" + LicenseManager.deviceId());
        LicenseServer server = lanServer;
        Bitmap qr = null;
        String address = null;
        if (server != null) {
            String ip = server.ipFromWifi();
            if (ip == null) {
                ip = server.ipFromConnectivity();
                if (ip == null) ip = LicenseServer.ipFromInterfaces();
            }
            // The address uses the port the server actually bound in showLicenseOverlay, which
            // lies between 8899 and 8919.
            if (ip != null) address = "http://" + ip + ":" + server.port;
        }
        boolean serverRunning = lanServer != null;
        boolean foundIpv4 = false;
        if (address != null) {
            // Requested QR side in pixels, 210 dp converted with dp. QRCodeWriter returns a matrix
            // at least this large.
            int size = dp(210.0F);
            try {
                Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
                hints.put(EncodeHintType.MARGIN, 1);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                BitMatrix matrix = new QRCodeWriter().encode(address, BarcodeFormat.QR_CODE, size, size, hints);
                int width = matrix.getWidth();
                int height = matrix.getHeight();
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Each matrix cell becomes one ARGB pixel: opaque black (0xFF000000) for
                        // set cells and white (-1) for clear ones.
                        pixels[y * width + x] = matrix.get(x, y) ? -16777216 : -1;
                    }
                }
                qr = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            } catch (Throwable e) {}
        }
        if (address != null && qr != null) {
            qrHint.setText("\u624b\u673a\u626b\u7801\u6253\u5f00\uff1a".concat(address));
            qrImage.setImageBitmap(qr);
            qrImage.setVisibility(View.VISIBLE);
            qrHint.setVisibility(View.VISIBLE);
        } else {
            qrImage.setVisibility(View.GONE);
            qrHint.setVisibility(View.VISIBLE);
            // Checks only that a server object exists, not that its socket is bound. It decides
            // between the diagnostic hint and the service-not-started hint.
            if (serverRunning) {
                // 拿不到局域网地址：列出各途径的检测结果，便于排查
                LicenseServer srv = lanServer;
                StringBuilder builder = new StringBuilder("WifiManager: ");
                String wifiIp = srv.ipFromWifi();
                builder.append(wifiIp == null ? "\u65e0" : wifiIp);
                builder.append(" | \u6d3b\u52a8\u7f51\u7edc: ");
                String activeIp = srv.ipFromConnectivity();
                builder.append(activeIp == null ? "\u65e0" : activeIp);
                builder.append(" | \u7f51\u5361: ");
                String interfaceIp = LicenseServer.ipFromInterfaces();
                builder.append(interfaceIp != null ? interfaceIp : "\u65e0");
                try {
                    builder.append("\n\u7f51\u5361\u660e\u7ec6\uff1a");
                    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                    if (interfaces != null) {
                        for (NetworkInterface ni : Collections.list(interfaces)) {
                            if (ni.isLoopback()) continue;
                            for (InetAddress inet : Collections.list(ni.getInetAddresses())) {
                                String hostAddress = inet.getHostAddress();
                                // Only IPv4 addresses are listed, and scoped forms containing '%'
                                // are excluded.
                                if (hostAddress != null && !hostAddress.contains("%") && inet instanceof Inet4Address) {
                                    builder.append("\n\u00b7 ");
                                    builder.append(ni.getName());
                                    builder.append(" ");
                                    builder.append(hostAddress);
                                    builder.append(" up=");
                                    builder.append(ni.isUp());
                                    foundIpv4 = true;
                                }
                            }
                        }
                    }
                    // Marks the case where a scan completed without finding any IPv4 address.
                    if (!foundIpv4) {
                        builder.append(" \u672a\u68c0\u6d4b\u5230\u4efb\u4f55 IPv4\uff08\u7535\u89c6\u53ef\u80fd\u672a\u8054\u7f51\uff09");
                    }
                } catch (Throwable e) {
                    builder.append(" \u8bfb\u53d6\u5931\u8d25:");
                    builder.append(e);
                }
                String diagnostics = builder.toString();
                qrHint.setText("\u672a\u83b7\u53d6\u5230\u5c40\u57df\u7f51\u5730\u5740\uff0c\u4e8c\u7ef4\u7801\u4e0d\u53ef\u7528\n"
                        + diagnostics
                        + "\n\n\u2705 \u672c\u673a\u81ea\u7528\uff1a\u76f4\u63a5\u70b9\u4e0b\u65b9\u300c\u2460 \u590d\u5236\u8bbe\u5907\u7801\u300d\uff0c\u628a\u8bbe\u5907\u7801\u53d1\u5356\u5bb6\u6362\u6fc0\u6d3b\u7801\uff0c\u518d\u7c98\u8d34\u5230\u300c\u2461 \u300d\u8f93\u5165\u6846\u70b9\u6fc0\u6d3b\u5373\u53ef\n\u2460 \u7535\u89c6\u7aef\uff1a\u8bf7\u786e\u8ba4\u5df2\u8fde WiFi\uff08\u624b\u673a\u8fde\u540c\u4e00\u4e2a WiFi\uff09\u540e\u70b9\u300c\u91cd\u65b0\u68c0\u6d4b\u7f51\u7edc\u300d\n\u2461 \u82e5\u7535\u89c6\u7528\u7f51\u7ebf\u4e14\u4ecd\u65e0\u6548\uff0c\u628a\u4e0a\u9762\u7684\u8bbe\u5907\u7801\u62cd\u7167\u53d1\u7ed9\u5356\u5bb6");
            } else {
                qrHint.setText("\u5c40\u57df\u7f51\u670d\u52a1\u672a\u542f\u52a8\n\u70b9\u4e0b\u65b9\u300c\u91cd\u65b0\u68c0\u6d4b\u7f51\u7edc\u300d\u91cd\u8bd5\uff0c\u6216\u76f4\u63a5\u7528\u300c\u2460 \u590d\u5236\u8bbe\u5907\u7801\u300d\u81ea\u52a9\u6fc0\u6d3b");
            }
        }
    }

    // 按分组重建列表：组名标题 + 该组频道
    public final void rebuildChannelGroups() {
        // Adds a String header whenever the group differs from the previous channel's group.
        // Example: groups A, A, B give [A, ch1, ch2, B, ch3]. A group that appears in two separate
        // runs gets two headers, and onCreate sorts channels before the first build. Null groups
        // use a fixed fallback name, which is also the last entry of onCreate's order array.
        groupedItems.clear();
        String lastGroup = null;
        for (Channel channel : channels) {
            String group = channel.group;
            if (group == null) group = "\u5176\u4ed6";
            if (!group.equals(lastGroup)) {
                groupedItems.add(group);
                lastGroup = group;
            }
            groupedItems.add(channel);
        }
        if (channelAdapter != null) channelAdapter.notifyDataSetChanged();
        updateTabColors();
    }

    /**
     * Called on every touch and key press. With the sleep timer on, it re-posts idleTask 1,800,000
     * ms (30 minutes) ahead, so the task only runs after 30 minutes without input.
     */
    public final void resetIdleTimer() {
        reapplyKioskStatusBar();
        if (!sleepTimerEnabled) return;
        handler.removeCallbacks(idleTask);
        handler.postDelayed(idleTask, 1800000L);
    }

    // 保存最近 300 条短视频及当前位置
    public final void saveShortProgress() {
        // Keeps only the last 300 items and rebases idx onto that window. Example: 450 items with
        // shortIndex 420 store items 150 to 449 with idx 270. If shortIndex falls before the
        // window, for instance 100, idx is stored as -50, which switchPage clamps to 0. A JSON
        // error keeps the earlier saved value.
        if (!shortList.isEmpty() && shortIndex >= 0) {
            try {
                int start = Math.max(0, shortList.size() - 300);
                JSONArray array = new JSONArray();
                for (int i = start; i < shortList.size(); i++) {
                    array.put(ShortJson.toJson(shortList.get(i)));
                }
                JSONObject object = new JSONObject();
                object.put("idx", shortIndex - start);
                object.put("fresh", shortFresh);
                object.put("list", array);
                getPreferences(MODE_PRIVATE).edit().putString("short_progress", object.toString()).apply();
            } catch (Throwable e) {}
        }
    }

    /**
     * Returns when the requested state already holds. Turning on clears keep-screen-on, holds a
     * partial wake lock, starts PlayListenService, and registers screenReceiver for screen on/off.
     * Turning off releases each of these and rebinds the TextureView so the picture returns. Most
     * steps have their own catch, so one failure does not stop the others.
     */
    public final void setListenMode(boolean on) {
        if (listenMode == on) return;
        listenMode = on;
        ScreenStateReceiver receiver = screenReceiver;
        try {
            if (on) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // 息屏后保持 CPU 运行，解码和音频继续
                (wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IptvLive:listen"))
                        .setReferenceCounted(false);
                // Non-reference-counted, so the single release in the off branch frees it. The
                // 6-hour timeout also frees it if listen mode is never turned off.
                wakeLock.acquire(6 * 60 * 60 * 1000L); // 最多6小时
                try {
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    // The video surface is detached only when the screen is already off at the
                    // moment listen mode starts.
                    if (player != null && pm != null && !pm.isInteractive()) {
                        player.clearVideoSurface();
                    }
                } catch (Throwable sd) {}
                try {
                    Intent svc = new Intent(this, PlayListenService.class);
                    // On API 26 and above the service is started through the foreground-playback
                    // helper; older versions use a plain startService.
                    if (Build.VERSION.SDK_INT >= 26) {
                        NotificationHelper.startForegroundPlayback(this, svc);
                    } else {
                        startService(svc);
                    }
                } catch (Throwable ign0) {}
                // 注册亮屏/息屏监听
                try {
                    IntentFilter sf = new IntentFilter();
                    sf.addAction(Intent.ACTION_SCREEN_ON);
                    sf.addAction(Intent.ACTION_SCREEN_OFF);
                    if (Build.VERSION.SDK_INT >= 33) {
                        NotificationHelper.registerPlaybackReceiver(this, receiver, sf);
                    } else {
                        registerReceiver(receiver, sf);
                    }
                } catch (Throwable sre) {}
                Toast.makeText(this,
                        "\u542c\u5267\u6a21\u5f0f\u5df2\u5f00\u542f\uff1a\u6309\u7535\u6e90\u952e\u606f\u5c4f\uff0c\u58f0\u97f3\u7ee7\u7eed\u64ad\u653e",
                        Toast.LENGTH_LONG).show();
            } else {
                PowerManager.WakeLock lock = wakeLock;
                if (lock != null) {
                    try { lock.release(); } catch (Throwable ig) {}
                    wakeLock = null;
                }
                try { stopService(new Intent(this, PlayListenService.class)); } catch (Throwable ign) {}
                // unregisterReceiver throws when the receiver was never registered, for example
                // after a failed registration, and that error is ignored.
                try { unregisterReceiver(receiver); } catch (Throwable ignU) {}
                try {
                    // 把 TextureView 重新绑定回播放器，恢复画面
                    TextureView restoreTv = findTextureView(playerView);
                    Player curP = player;
                    if (curP != null && restoreTv != null) curP.setVideoTextureView(restoreTv);
                } catch (Throwable ignRestore) {}
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Toast.makeText(this, "\u542c\u5267\u6a21\u5f0f\u5df2\u5173\u95ed", Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable ignL) {}
        // The button reflects the final listenMode even when a step above threw.
        if (listenButton != null) {
            // 按钮高亮：听剧中变橙
            if (listenMode) listenButton.setBackgroundColor(-24765);
            else listenButton.setBackgroundResource(R.drawable.control_button_bg);
        }
    }

    /**
     * Closes the channel list and overlays, cancels drama preloading, shows the search panel and
     * pauses playback. It reopens the episode list only when a drama and an episode index are both
     * set. Any exception becomes a toast with the exception's class name.
     */
    public final void showDramaPage() {
        try {
            hideChannelPage();
            hideOverlays();
            cancelDramaFetch();
            searchPanel.setVisibility(View.VISIBLE);
            Player p = player;
            if (p != null) p.pause();
            showingEpisodes = currentDrama != null && dramaIndex >= 0;
            dramaAdapter.notifyDataSetChanged();
            // Posted to the grid so selector 8 runs on the main thread after the grid's pending
            // updates.
            dramaGrid.post(new DelayedTask(this, 8));
            // Page 1 is requested only on the first visit. After that, dramaRequested stays set by
            // loadDramaList.
            if (!dramaLoading && !dramaRequested) loadDramaList(1);
        } catch (Throwable e) {
            Toast.makeText(this, "\u77ed\u5267\u9875\u9762\u5f02\u5e38: ".concat(e.getClass().getSimpleName()), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Shows the panel, scrolls it to the top and makes sure a LAN server is running.
     * refreshLicenseUi runs before the failure check, so the can't-start message overwrites the
     * status text it wrote.
     */
    public final void showLicenseOverlay() {
        if (licensePanel == null) return;
        hideChannelPage();
        hideOverlays();
        hideKeyboard();
        licensePanel.setVisibility(View.VISIBLE);
        updateActivationButton();
        if (licensePanel instanceof ScrollView) {
            ((ScrollView) licensePanel).scrollTo(0, 0);
        }
        if (lanServer == null) {
            lanServer = new LicenseServer(this, licenseManager, new ActivityHolder(this));
        }
        // 启动局域网激活服务：在 8899~8919 中找可用端口
        LicenseServer server = lanServer;
        boolean started = false;
        if (!server.running) {
            // Tries ports 8899 through 8919 in order. A port in use throws IOException and the
            // loop moves on; break keeps the first socket that binds.
            for (int port = 8899; port < 8920; port++) {
                try {
                    server.serverSocket = new ServerSocket(port);
                    server.port = port;
                    break;
                } catch (IOException e) {}
            }
            if (server.serverSocket != null) {
                // running is set before the accept thread starts. The thread is a daemon named
                // license-accept and runs DispatchRunnable with selector 0.
                server.running = true;
                (server.serverThread = new Thread(new DispatchRunnable(0, server), "license-accept")).setDaemon(true);
                server.serverThread.start();
                started = true;
            }
        } else {
            started = true;
        }
        refreshLicenseUi();
        if (!started) {
            licenseStatus.setText("\u65e0\u6cd5\u542f\u52a8\u5c40\u57df\u7f51\u670d\u52a1\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
            licenseStatus.setTextColor(-42406);
        }
        // Clicks on the panel itself, outside its buttons, go to selector 21.
        licensePanel.setOnClickListener(new ButtonClickListener(this, 21));
    }

    public final void showChannelPage() {
        // listMode must be set before touches arrive, because dispatchTouchEvent then only passes
        // gestures from the right of the list. Groups are rebuilt on every opening.
        listMode = true;
        hideOverlays();
        listPanel.setVisibility(View.VISIBLE);
        rebuildChannelGroups();
        channelList.post(new DelayedTask(this, 2));
    }

    /**
     * Does nothing in live mode. It refreshes the labels, shows the bar, shows the info line only
     * in short mode, and restarts the hide countdown.
     */
    public final void showShortControls() {
        if (controlBar != null && playMode != MODE_LIVE) {
            updateShortControls();
            controlBar.setVisibility(View.VISIBLE);
            if (shortInfoView != null) {
                shortInfoView.setVisibility(playMode != MODE_SHORT ? View.GONE : View.VISIBLE);
            }
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, HIDE_DELAY_MS);
        }
    }

    /**
     * Skips to the next item after each failure, up to five in a row. Example: counts 0 to 4 each
     * advance and become 1 to 5. The call at count 5 resets the counter to 0 and shows a long
     * toast without advancing. playShortUrl clears the count when a new URL starts.
     */
    public final void onShortPlayFailed(String message) {
        int failures = shortFailCount;
        if (failures >= 5) {
            shortFailCount = 0;
            Toast.makeText(this,
                    "\u77ed\u89c6\u9891\u8fde\u7eed\u64ad\u653e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5",
                    Toast.LENGTH_LONG).show();
            return;
        }
        shortFailCount = failures + 1;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        nextShortItem();
    }

    /**
     * Matches with a 0.001 tolerance rather than exact float equality. Any speed not in the table
     * maps to index 2, the 1.0x slot.
     */
    public final int currentSpeedIndex() {
        for (int i = 0; i < SPEED_VALUES.length; i++) {
            if (Math.abs(SPEED_VALUES[i] - playbackSpeed) < 0.001F) return i;
        }
        return 2;
    }

    /**
     * Returns silently with no drama or with an out-of-range index. If the license blocks use, it
     * stores a PlayEpisodeTask in pendingAction and shows the panel. Otherwise it enters drama
     * mode and creates a player if none exists. It then plays a matching preload immediately, or
     * interrupts older preload and fetch threads and starts ChannelLoader to resolve the episode.
     */
    public final void loadEpisode(int index, boolean retry) {
        ItemHolder drama = currentDrama;
        if (drama != null && index >= 0 && index < drama.episodes.size()) {
            if (!licenseManager.canUseApp()) {
                pendingAction = new PlayEpisodeTask(this, index, retry);
                showLicenseOverlay();
                return;
            }
            playMode = MODE_DRAMA;
            hideChannelPage();
            if (player == null) createPlayer(compatMode);
            dramaIndex = index;
            showingEpisodes = true;
            dramaAdapter.notifyDataSetChanged();
            // Controls are shown only for user-triggered calls, not for retries.
            if (!retry) showShortControls();
            String episodeId = (String) currentDrama.episodes.get(index);
            String title = currentDramaInfo != null ? currentDramaInfo.title : "\u77ed\u5267";
            PreloadEntry preloaded;
            // The preload is checked and consumed under the same lock that startEpisodePlayback
            // uses to set dramaPreloadId and preloadedDrama. This keeps a preload from being
            // half-taken.
            synchronized (this) {
                PreloadEntry entry = preloadedDrama;
                preloaded = null;
                // The preload is used only when its key equals this episode's id. A preload for
                // another episode stays in place.
                if (entry != null && ((String) entry.key).equals(episodeId)) {
                    preloaded = preloadedDrama;
                    preloadedDrama = null;
                    dramaPreloadId = null;
                }
            }
            // 命中预加载：直接播放
            if (preloaded != null) {
                EpisodeStream stream = (EpisodeStream) preloaded.stream;
                ChannelPlayInfo session = (ChannelPlayInfo) preloaded.session;
                runOnUiThread(new PlaybackStarter(this, stream, session));
                return;
            }
            // Example for the resolution cap below: with maxResolution 1080, the first two
            // attempts ask for 1080, and once episodeRetryCount reaches 2 they ask for 360.
            if (dramaPreloadThread != null && dramaPreloadThread.isAlive()) dramaPreloadThread.interrupt();
            if (dramaFetchThread != null && dramaFetchThread.isAlive()) dramaFetchThread.interrupt();
            // 连续失败两次后降到 360p
            int maxHeight = episodeRetryCount >= 2 ? 360 : ContentRepository.maxResolution;
            (dramaFetchThread = new Thread(new ChannelLoader(this, episodeId, maxHeight, title, index))).start();
        }
    }

    /**
     * Needs a non-null player. It builds a progressive source whose data source factory carries
     * the session, starts playback and reapplies the saved speed. In drama mode with a next
     * episode, it claims that id in dramaPreloadId under the activity lock and starts SearchLoader
     * with selector 1 to preload it.
     */
    public final void startEpisodePlayback(ChannelPlayInfo session, EpisodeStream stream) {
        logAction(new StringBuilder("\u77ed\u5267\u64ad\u653e \u7b2c").append(dramaIndex + 1).append("\u96c6 ").append(stream.label)
                .append(currentDramaInfo != null ? " \u300a" + currentDramaInfo.title + "\u300b" : "").toString());
        SessionDataSourceFactory factory = new SessionDataSourceFactory(session);
        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(factory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(stream.url)));
        player.setMediaSource(source);
        player.prepare();
        player.setPlayWhenReady(true);
        applyPlaybackSpeed();
        // 预加载下一集
        ItemHolder drama = currentDrama;
        if (drama != null && playMode == MODE_DRAMA && dramaIndex + 1 < drama.episodes.size()) {
            String nextId = (String) currentDrama.episodes.get(dramaIndex + 1);
            synchronized (this) {
                // Returns when the next episode is already claimed, so the same id is never
                // preloaded twice in a row.
                if (nextId.equals(dramaPreloadId)) return;
                dramaPreloadId = nextId;
                preloadedDrama = null;
            }
            // Any earlier preload thread is interrupted before a new one replaces it.
            if (dramaPreloadThread != null) dramaPreloadThread.interrupt();
            // Uses the same retry-based cap as loadEpisode, so a preloaded stream matches the
            // resolution a fresh fetch would request.
            int maxHeight = episodeRetryCount >= 2 ? 360 : ContentRepository.maxResolution;
            (dramaPreloadThread = new Thread(new SearchLoader(this, nextId, maxHeight, 1), "drama-preload")).start();
        }
    }

    /**
     * Needs a non-null player. It resets live retry state and cancels a pending recovery, then
     * caps video bitrate at 900,000 bps through track selection parameters, skipping the cap if
     * that throws. DefaultMediaSourceFactory picks the format from the URL, while drama and short
     * playback force a progressive source.
     */
    public final void playLiveUrl(String url) {
        livePlayStartTime = SystemClock.elapsedRealtime();
        liveLoading = true;
        liveRetryCount = 0;
        handler.removeCallbacks(liveRecoveryTask);
        try {
            Player p = player;
            p.setTrackSelectionParameters(p.getTrackSelectionParameters().buildUpon().setMaxVideoBitrate(900000)
                    .build());
        } catch (Throwable e) {}
        // The HTTP source allows cross-protocol redirects and uses 10 s connect and read timeouts
        // with a fixed player user agent.
        player.setMediaSource(new DefaultMediaSourceFactory(new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(10000).setReadTimeoutMs(10000)
                .setUserAgent("Mozilla/5.0 (Linux; Android 9) VLC/3.0"))
                .createMediaSource(MediaItem.fromUri(Uri.parse(url))));
        player.prepare();
        player.setPlayWhenReady(true);
        applyPlaybackSpeed();
    }

    /**
     * Logs at most the first 90 characters of the URL and sends a fixed desktop user agent and
     * Referer with a 15 s read timeout. It reads shortList.get(shortIndex), so shortIndex must be
     * valid. The failure count is cleared once playback is requested, not when a frame appears.
     */
    public final void playShortUrl(String url) {
        logAction("\u77ed\u89c6\u9891\u64ad\u653e " + url.substring(0, Math.min(90, url.length())));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Referer", "https://www.bilibili.com");
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory()
                .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
                .setDefaultRequestProperties(headers).setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(10000)
                .setReadTimeoutMs(15000);
        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(factory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        player.setMediaSource(source);
        player.prepare();
        player.setPlayWhenReady(true);
        applyPlaybackSpeed();
        shortFailCount = 0;
        updateShortInfo(shortList.get(shortIndex));
        showShortControls();
    }

    /**
     * Probes once and caches the result. It starts from true and becomes false only when no
     * decoder is found for video/hevc, or when the probe throws on API below 24. Example: an
     * exception on API 28 keeps true.
     */
    public final boolean isHevcSupported() {
        Boolean cached = hevcSupported;
        if (cached != null) return cached;
        boolean supported = true;
        try {
            MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, "video/hevc");
            if (list.findDecoderForFormat(format) == null) supported = false;
        } catch (Throwable e) {
            if (Build.VERSION.SDK_INT < 24) supported = false;
        }
        hevcSupported = supported;
        return supported;
    }

    /**
     * The drama and short tabs check the license. When blocked, a DelayedTask with selector 5 or 6
     * waits in pendingAction. The short tab leaves listen mode, sets short mode, and then resumes
     * the current item, restores saved progress, or loads a fresh first page. Any other value only
     * switches the live tab's colors and groups and leaves playback alone.
     */
    public final void switchPage(int page) {
        if (page == TAB_DRAMA) {
            if (!licenseManager.canUseApp()) {
                pendingAction = new DelayedTask(this, 5);
                showLicenseOverlay();
                return;
            }
            showDramaPage();
            return;
        }
        if (page == TAB_SHORT) {
            if (!licenseManager.canUseApp()) {
                pendingAction = new DelayedTask(this, 6);
                showLicenseOverlay();
                return;
            }
            if (listenMode) setListenMode(false);
            currentTab = TAB_SHORT;
            hideChannelPage();
            if (searchPanel != null) searchPanel.setVisibility(View.GONE);
            playMode = MODE_SHORT;
            cancelDramaFetch();
            // Same rebuild rule as playChannel: the compat selector is dropped unless the
            // soft-decoder preference is on.
            if (compatMode && !softDecoder) createPlayer(false);
            updateTabColors();
            if (shortList.isEmpty()) {
                // 恢复上次保存的短视频进度
                boolean restored = false;
                try {
                    String saved = getPreferences(MODE_PRIVATE).getString("short_progress", null);
                    // Saved strings shorter than 20 characters count as absent.
                    if (saved != null && saved.length() >= 20) {
                        JSONObject object = new JSONObject(saved);
                        JSONArray array = object.optJSONArray("list");
                        if (array != null && array.length() != 0) {
                            ArrayList<ChannelInfo> items = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                ChannelInfo item = ShortJson.fromJson(array.optJSONObject(i));
                                if (item != null) items.add(item);
                            }
                            if (!items.isEmpty()) {
                                shortList.clear();
                                shortList.addAll(items);
                                // Clamps the saved position into range. Example: idx 350 with 300
                                // restored items becomes 299, and a missing or low fresh value
                                // becomes 2.
                                int idx = object.optInt("idx", 0);
                                if (idx < 0) idx = 0;
                                shortIndex = idx >= shortList.size() ? shortList.size() - 1 : idx;
                                shortFresh = Math.max(2, object.optInt("fresh", 2));
                                restored = true;
                            }
                        }
                    }
                } catch (Throwable e) {}
                if (restored) {
                    Toast.makeText(this,
                            "\u7ee7\u7eed\u4e0a\u6b21\u8fdb\u5ea6\uff1a\u7b2c " + (shortIndex + 1) + " / " + shortList.size()
                            + " \u6761", Toast.LENGTH_SHORT).show();
                    playShortItem(shortIndex);
                    return;
                }
                Toast.makeText(this, "\u6b63\u5728\u52a0\u8f7d\u77ed\u89c6\u9891\u63a8\u8350\u2026", Toast.LENGTH_SHORT).show();
                loadMoreShort(1);
            } else {
                // With items already loaded it resumes the current one, or the first if none was
                // selected.
                playShortItem(shortIndex >= 0 ? shortIndex : 0);
            }
            return;
        }
        currentTab = TAB_LIVE;
        updateTabColors();
        rebuildChannelGroups();
    }

    /**
     * Reapplies the kiosk status-bar block first, then hides the system bars. On API 30 and above
     * it stops the decor from fitting system windows and uses an insets controller. Older versions
     * get the immersive-sticky fullscreen flags. Every error is ignored, so devices without
     * support keep their normal bars.
     */
    @SuppressWarnings("deprecation")
    public final void hideSystemUi() {
        hideStatusBar((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE), new ComponentName(this, KioskAdmin.class));
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                MediaParserHelper.disableDecorFit(getWindow());
                Window window = getWindow();
                View decorView = getWindow().getDecorView();
                ContentRepository keyboardController = new ContentRepository(decorView);
                int sdk = Build.VERSION.SDK_INT;
                InsetsControllerImpl controller;
                if (sdk >= 30) {
                    controller = new Api30InsetsController(window, keyboardController);
                } else if (sdk >= 26) {
                    controller = new OreoInsetsController(window, keyboardController);
                } else if (sdk >= 23) {
                    controller = new MarshmallowInsetsController(window, keyboardController);
                } else {
                    controller = new LegacyInsetsController(window, keyboardController);
                }
                controller.hideBars();
                controller.applyBehavior();
                return;
            }
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } catch (Throwable t) {}
    }

    /**
     * Returns when there is no player. It toggles on playWhenReady rather than on actual playing,
     * so a buffering player counts as playing and gets paused. The hide countdown restarts only
     * when the bar is already visible.
     */
    public final void togglePlayPause() {
        Player p = player;
        if (p == null) return;
        if (p.getPlayWhenReady()) {
            player.pause();
            Toast.makeText(this, "\u5df2\u6682\u505c\uff08\u6309 OK \u6216\u53cc\u51fb\u5c4f\u5e55\u7ee7\u7eed\uff09",
                    Toast.LENGTH_SHORT).show();
        } else {
            player.play();
            Toast.makeText(this, "\u7ee7\u7eed\u64ad\u653e", Toast.LENGTH_SHORT).show();
        }
        updateShortControls();
        // 暂停/播放后重置自动隐藏计时
        if (controlBar != null && controlBar.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, HIDE_DELAY_MS);
        }
    }

    public final void applyResizeMode() {
        if (playerView == null) return;
        // 0 适应=FIT · 1 拉伸=FILL · 2 裁切=ZOOM
        int rm = resizeMode == 1 ? AspectRatioFrameLayout.RESIZE_MODE_FILL
                 : (resizeMode == 2 ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                                    : AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // Values other than 1 and 2 fall back to FIT.
        playerView.setResizeMode(rm);
    }

    /**
     * Shares its on and off color values with updateSleepButton.
     */
    public final void updateCompatButton() {
        if (compatButton == null) return;
        compatButton.setText(compatMode ? "\u517c\u5bb9\u6a21\u5f0f:\u5f00" : "\u517c\u5bb9\u6a21\u5f0f");
        compatButton.setTextColor(compatMode ? -11688961 : -10063747);
    }

    // 直播固定 1.0 倍速
    public final void applyPlaybackSpeed() {
        // playbackSpeed itself is not changed, so returning to drama or short playback restores
        // the chosen speed. Errors from the player are ignored.
        Player p = player;
        if (p == null) return;
        try {
            p.setPlaybackSpeed(playMode == MODE_LIVE ? 1.0F : playbackSpeed);
        } catch (Throwable e) {}
    }

    /**
     * Same three states as refreshLicenseUi, using the same three color values.
     */
    public final void updateActivationButton() {
        if (activationButton == null) return;
        if (licenseManager.isLicensed()) {
            activationButton.setText("\u5df2\u6fc0\u6d3b");
            activationButton.setTextColor(-8664721);
        } else {
            int d = licenseManager.trialDaysLeft();
            activationButton.setText(d > 0 ? "\u8bd5\u7528:" + d + "\u5929" : "\u672a\u6fc0\u6d3b");
            activationButton.setTextColor(d > 0 ? -24765 : -42406);
        }
    }

    /**
     * Every touch resets the idle timer. While the search panel is visible, or when a touch lands
     * inside the visible control bar, events go straight to the views. Otherwise the scale
     * detector sees the event first and consumes it during a pinch. The gesture detector runs
     * next, and in list mode it only sees touches to the right of the list panel's width, so taps
     * on the list still reach the list.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        resetIdleTimer();
        if (searchPanel != null && searchPanel.getVisibility() == View.VISIBLE) {
            return super.dispatchTouchEvent(event);
        }
        // 触点落在控制条上时交给控制条
        if (controlBar != null && controlBar.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            controlBar.getHitRect(rect);
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return super.dispatchTouchEvent(event);
            }
        }
        if (gestureDetector != null) {
            if (scaleDetector != null) {
                scaleDetector.onTouchEvent(event);
                if (scaleDetector.isInProgress()) return true;
            }
            if (listMode) {
                if (event.getX() > listPanel.getWidth() && gestureDetector.onTouchEvent(event)) return true;
            } else if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Scales the whole view around its pivot without changing its layout size.
     */
    public final void applyVideoScale() {
        if (playerView == null) return;
        playerView.setScaleX(playbackScale);
        playerView.setScaleY(playbackScale);
    }

    /**
     * Button labels switch between short-video and episode wording. The play/pause label follows
     * playWhenReady. The speed button shows the table label, and any speed other than exactly 1.0
     * gets the highlight color.
     */
    public final void updateShortControls() {
        boolean isShort = playMode == MODE_SHORT;
        if (backButton != null) {
            backButton.setText(isShort ? "\u2039\u8fd4\u56de" : "\u2039\u5267\u96c6");
        }
        if (prevButton != null) {
            prevButton.setText(isShort ? "\u23eb\u4e0a\u4e00\u6761" : "\u23ee\u4e0a\u4e00\u96c6");
        }
        if (nextButton != null) {
            nextButton.setText(isShort ? "\u23ec\u4e0b\u4e00\u6761" : "\u23ed\u4e0b\u4e00\u96c6");
        }
        if (playPauseButton != null) {
            Player p = player;
            boolean playing = p != null && p.getPlayWhenReady();
            playPauseButton.setText(playing ? "\u23f8\u6682\u505c" : "\u25b6\u7ee7\u7eed");
        }
        if (speedButton != null) {
            speedButton.setText(SPEED_LABELS[currentSpeedIndex()]);
            speedButton.setTextColor(playbackSpeed == 1.0F ? -1644826 : -24765);
        }
    }

    // 家电模式：每 2 秒最多重新禁用一次状态栏
    public final void reapplyKioskStatusBar() {
        // Called from resetIdleTimer on every input, so without this check the device-policy call
        // would run on every event.
        if (!kioskMode) return;
        long now = SystemClock.elapsedRealtime();
        if (now - lastKioskCheckTime < 2000L) return;
        lastKioskCheckTime = now;
        hideStatusBar((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE), new ComponentName(this, KioskAdmin.class));
    }

    /**
     * The first line holds the position out of the total, the author and the duration; the second
     * holds the title. duration is in seconds: 125 gives 2:05 and 3725 gives 1:02:05, while zero
     * or less omits it.
     */
    public final void updateShortInfo(ChannelInfo item) {
        if (shortInfoView != null && item != null) {
            StringBuilder builder = new StringBuilder("\u7b2c ");
            builder.append(shortIndex + 1);
            builder.append(" / ");
            builder.append(shortList.size());
            builder.append(" \u6761");
            String author = item.author;
            if (author != null && !author.isEmpty()) {
                builder.append(" \u00b7 ");
                builder.append(item.author);
            }
            int duration = item.duration;
            String durationText;
            if (duration <= 0) {
                durationText = "";
            } else {
                int minutes = duration / 60;
                int seconds = duration % 60;
                if (minutes >= 60) {
                    durationText = minutes / 60 + ":" + String.format("%02d", Integer.valueOf(minutes % 60)) + ":"
                            + String.format("%02d", Integer.valueOf(seconds));
                } else {
                    durationText = minutes + ":" + String.format("%02d", Integer.valueOf(seconds));
                }
            }
            if (!durationText.isEmpty()) {
                builder.append(" \u00b7 ");
                builder.append(durationText);
            }
            builder.append('\n');
            String title = item.title;
            builder.append(title != null ? title : "");
            shortInfoView.setText(builder.toString());
        }
    }

    /**
     * Not focusable, so D-pad focus does not move onto the bar, but buttons still respond to
     * clicks. The highlighted style uses bold text and the same accent color value that listen
     * mode uses.
     */
    public final TextView makeControlButton(String text, boolean highlighted) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(14.0F);
        view.setTypeface(null, highlighted ? Typeface.BOLD : Typeface.NORMAL);
        view.setTextColor(highlighted ? -24765 : -1644826);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(13.0F), dp(10.0F), dp(13.0F), dp(10.0F));
        view.setFocusable(false);
        view.setClickable(true);
        view.setBackgroundResource(R.drawable.control_button_bg);
        return view;
    }

    public final void updateSleepButton() {
        if (sleepButton == null) return;
        sleepButton.setText(sleepTimerEnabled ? "\u7761\u7720:\u5f00" : "\u7761\u7720\u6a21\u5f0f");
        sleepButton.setTextColor(sleepTimerEnabled ? -11688961 : -10063747);
    }

    // 记录最后一次操作，便于崩溃后分析
    public final void logAction(String action) {
        // Opens the file with append false, so only the latest action is kept. The write happens
        // on the caller's thread and failures are ignored.
        try (Writer writer = new FileWriter(new File(getFilesDir(), "last_action.txt"), false)) {
            writer.write(new Date() + "  " + action + "\n");
        } catch (Throwable e) {}
    }

    /**
     * The live and drama tab buttons must exist. The short tab button may be null and is then
     * skipped.
     */
    public final void updateTabColors() {
        liveTabButton.setTextColor(currentTab == TAB_LIVE ? -11688961 : -8947849);
        dramaTabButton.setTextColor(currentTab == TAB_DRAMA ? -24765 : -8947849);
        if (shortTabButton != null) {
            shortTabButton.setTextColor(currentTab == TAB_SHORT ? -38006 : -8947849);
        }
        liveTabButton.setTypeface(null, currentTab == TAB_LIVE ? Typeface.BOLD : Typeface.NORMAL);
        dramaTabButton.setTypeface(null, currentTab == TAB_DRAMA ? Typeface.BOLD : Typeface.NORMAL);
        if (shortTabButton != null) {
            shortTabButton.setTypeface(null, currentTab == TAB_SHORT ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    // 收集同名频道（去掉“备N”后缀）的播放地址作为备用源
    public final ArrayList<String> collectBackupUrls(Channel channel) {
        // The primary URL comes first. URLs from other direct channels follow in list order, for
        // channels whose name matches after removing a trailing "备N" suffix and surrounding
        // spaces, with duplicates dropped. Example: "X", "X 备1" and "X备2" all reduce to "X". Room
        // channels, whose platform is set, are never added.
        ArrayList<String> urls = new ArrayList<>();
        urls.add(channel.url);
        String baseName = channel.name.replaceAll("\\s*\u5907\\d+\\s*$", "").trim();
        for (Channel other : channels) {
            if (other != channel && other.platform == null
                    && other.name.replaceAll("\\s*\u5907\\d+\\s*$", "").trim().equals(baseName)) {
                String url = other.url;
                if (!urls.contains(url)) urls.add(url);
            }
        }
        return urls;
    }

    /**
     * Only the preload path is cancelled: the preload thread is interrupted and the slot is
     * cleared. dramaFetchThread, which loads the current episode, keeps running.
     */
    public final void cancelDramaFetch() {
        if (dramaPreloadThread != null) dramaPreloadThread.interrupt();
        dramaPreloadThread = null;
        dramaPreloadId = null;
        preloadedDrama = null;
    }

    // 停止短视频预加载并清空缓存
    public final void cancelShortFetch() {
        // shortFetchThread, which resolves the current item, is not touched.
        if (shortPreloadThread != null) shortPreloadThread.interrupt();
        shortPreloadThread = null;
        synchronized (shortUrlCache) {
            shortUrlCache.clear();
        }
    }

    /**
     * In kiosk mode it only shows a toast. Otherwise it shows a confirm dialog whose positive
     * button runs ExitDialogListener with selector 2, while cancelling does nothing.
     */
    public final void confirmExit() {
        if (kioskMode) {
            Toast.makeText(this, "\u5bb6\u7535\u6a21\u5f0f\u8fd0\u884c\u4e2d\uff0c\u4e0d\u53ef\u9000\u51fa", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this).setTitle("\u9000\u51fa\u5e94\u7528")
                .setMessage("\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f")
                .setPositiveButton("\u786e\u5b9a\u9000\u51fa", new ExitDialogListener(this, 2))
                .setNegativeButton("\u7ee7\u7eed\u89c2\u770b", null).setOnCancelListener(new EmptyCancelListener()).show();
    }

    /**
     * Releases any existing player before building a new one, which is how callers switch codec
     * mode. playerView must already be looked up. Decoder fallback is always on, and compat adds
     * CODEC_SELECTOR. Listeners are attached to each new instance, and compatMode records the mode
     * that was actually built.
     */
    public final void createPlayer(boolean compat) {
        ExoPlayer old = player;
        if (old != null) {
            try { old.release(); } catch (Throwable ig) {}
            player = null;
        }
        DefaultRenderersFactory rf = new DefaultRenderersFactory(this)
                .setEnableDecoderFallback(true);
        if (compat) rf.setMediaCodecSelector(CODEC_SELECTOR);
        // Buffer settings: at least 15 s and at most 50 s buffered, 1 s needed to start, and 2.5 s
        // needed after a rebuffer.
        ExoPlayer created = player = new ExoPlayer.Builder(this, rf)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultHttpDataSource.Factory()
                        .setAllowCrossProtocolRedirects(true).setConnectTimeoutMs(10000).setReadTimeoutMs(10000)
                        .setUserAgent("Mozilla/5.0 (Linux; Android 9) VLC/3.0")))
                .setLoadControl(new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(15000, 50000, 1000, 2500).build())
                .build();
        playerView.setPlayer(created);
        player.addAnalyticsListener(new PlayerEventListener(this));
        player.addListener(new PlayerStateListener(this));
        compatMode = compat;
    }

    /**
     * Ignored in live mode. The index wraps around: one step down from 0.5x gives 2.0x, and one
     * step up from 2.0x gives 0.5x. Example: at 1.0x (index 2), step +1 gives 1.25x. The choice is
     * saved under the speed preference.
     */
    public final void changeSpeed(int step) {
        if (playMode == MODE_LIVE) return;
        int index = currentSpeedIndex() + step;
        if (index < 0) index = 5;
        if (index >= 6) index = 0;
        playbackSpeed = SPEED_VALUES[index];
        applyPlaybackSpeed();
        Toast.makeText(this, "\u500d\u901f " + SPEED_LABELS[index], Toast.LENGTH_SHORT).show();
        try {
            getPreferences(MODE_PRIVATE).edit().putFloat("speed", playbackSpeed).apply();
        } catch (Throwable e) {}
        updateShortControls();
    }

    /**
     * Acts only in kiosk mode on API 28 and above, and only logs a failure.
     */
    public final void hideStatusBar(DevicePolicyManager dpm, ComponentName admin) {
        if (kioskMode && Build.VERSION.SDK_INT >= 28) {
            try {
                PermissionHelper.disableStatusBar(dpm, admin);
            } catch (Throwable t) {
                Log.w("IptvKiosk", "setStatusBarDisabled failed", t);
            }
        }
    }

    /**
     * Order matters. The crash handler is set first, then kiosk setup, then the system UI and
     * memory-based limits. Channels are loaded and sorted before the views are looked up. Compat,
     * sleep and speed preferences are read before createPlayer, and the player exists before
     * playChannel starts the first channel. A 5 s startupTask is posted early, and kiosk mode
     * finally jumps to the drama tab.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全局异常捕获
        Thread.UncaughtExceptionHandler prevHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is passed in, so CrashLogHandler has it available.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(this, prevHandler));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_main);

        // 家电模式：应用为 Device Owner 时锁定任务
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
            // Kiosk mode turns on only when this app is the device owner.
            if (dpm != null && dpm.isDeviceOwnerApp(getPackageName())) {
                kioskMode = true;
                try {
                    Settings.Global.putString(getContentResolver(), "policy_control", "immersive.full=*");
                } catch (Throwable pe) { Log.w("IptvKiosk", "policy_control failed", pe); }
                ComponentName admin = new ComponentName(this, KioskAdmin.class);
                // The package is allowed to lock the task before startLockTask is called, so
                // pinning happens without a user prompt.
                dpm.setLockTaskPackages(admin, new String[]{ getPackageName() });
                if (Build.VERSION.SDK_INT >= 28) {
                    try {
                        TextParamsHelper.enableLockTaskGlobalActions(dpm, admin);
                    } catch (Throwable fe) { Log.w("IptvKiosk", "setLockTaskFeatures failed", fe); }
                }
                startLockTask();
                hideStatusBar(dpm, admin);
                // 关闭系统动画
                for (String anim : new String[]{"window_animation_scale", "transition_animation_scale", "animator_duration_scale"}) {
                    try {
                        dpm.setGlobalSetting(admin, anim, "0");
                    } catch (Throwable e) { Log.w("IptvKiosk", "anim " + anim + " failed", e); }
                }
                Toast.makeText(this,
                        "\u5bb6\u7535\u6a21\u5f0f\u5df2\u542f\u7528\uff083\u79d2\u5185\u8fde\u63095\u6b21\u8fd4\u56de\u53ef\u4e34\u65f6\u89e3\u9501\uff09",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Throwable e) { Log.w("IptvKiosk", "kiosk setup failed", e); }

        hideSystemUi();
        // 家电模式：内容下移状态栏高度
        if (kioskMode) {
            // Panels are padded down by the status bar height, looked up from system resources,
            // only when that resource exists.
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                int sh = getResources().getDimensionPixelSize(id);
                findViewById(R.id.searchPanel).setPadding(0, sh, 0, 0);
                findViewById(R.id.listPanel).setPadding(0, sh, 0, 0);
                findViewById(R.id.licensePanel).setPadding(0, sh, 0, 0);
            }
        }

        // 按内存选择解析分辨率上限
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Low-RAM devices, or devices with a heap class of 96 MB or less, get 720. Others get
            // 1080, and so does the error path.
            ContentRepository.maxResolution = am != null
                    && (am.isLowRamDevice() || am.getMemoryClass() <= 96) ? 720 : 1080;
        } catch (Throwable e) { ContentRepository.maxResolution = 1080; }

        // 封面缓存按内存分级
        {
            int prevMax = ImageCache.maxCacheBytes;
            synchronized (ImageCache.class) {
                try {
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    boolean lowSpec = am != null && (am.isLowRamDevice() || am.getMemoryClass() <= 96);
                    // Cache budget is a quarter of max heap, clamped between 8 MiB and 48 MiB, and
                    // at most 16 MiB on low-spec devices. Example: a 256 MiB heap gives 64 MiB,
                    // clamped to 48 MiB. A 96 MiB heap on a low-spec device gives 24 MiB, capped
                    // to 16 MiB.
                    long limit = Math.min(50331648L, Math.max(8388608L, Runtime.getRuntime().maxMemory() / 4L));
                    int bytes = (int) (lowSpec ? Math.min(limit, 16777216L) : limit);
                    ImageCache.maxDecodeWidth = lowSpec ? 320 : 480;
                    if (!(ImageCache.cacheDir = new File(getFilesDir(), "covers")).exists()) {
                        ImageCache.cacheDir.mkdirs();
                    }
                    // The cache is replaced only when its size changes, and the old one is emptied
                    // first.
                    if (bytes != ImageCache.maxCacheBytes) {
                        ImageCache.maxCacheBytes = bytes;
                        ImageCache.memoryCache.evictAll();
                        ImageCache.memoryCache = new BitmapLruCache(bytes, 1);
                    }
                } catch (Throwable ie) {}
            }
        }

        // 画面模式：优先读取用户上次选择，兼容旧的 video_fill
        {
            SharedPreferences pr = getPreferences(MODE_PRIVATE);
            // resize_mode takes precedence. The older boolean is only read when that key is absent
            // and maps true to mode 1.
            if (pr.contains("resize_mode")) {
                resizeMode = pr.getInt("resize_mode", 0);
            } else if (pr.getBoolean("video_fill", false)) {
                resizeMode = 1;
            }
        }
        applyResizeMode();

        // 读取内置频道源
        try (InputStream is = getAssets().open("channels.m3u");
             BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            // M3U parsing: an #EXTINF line gives the group-title and the name after its last
            // comma. The next non-empty, non-comment line is taken as that channel's URL. A group
            // carries over to later entries that have no group-title, and URL lines with no
            // pending name are skipped.
            String line;
            String name = null;
            String group = "\u5176\u4ed6";
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF")) {
                    Matcher gm = Pattern.compile("group-title=\"([^\"]*)\"").matcher(line);
                    if (gm.find()) group = gm.group(1).trim();
                    int idx = line.lastIndexOf(',');
                    name = idx >= 0 ? line.substring(idx + 1).trim() : "\u9891\u9053";
                } else if (!line.isEmpty() && !line.startsWith("#") && name != null) {
                    channels.add(new Channel(name, group, line, null, null));
                    name = null;
                }
            }
        } catch (Exception e) {
            // Any read error shows a toast, and the channels parsed so far are kept.
            Toast.makeText(this, "\u9891\u9053\u5217\u8868\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_LONG).show();
        }
        // 直播间列表（可选）：名称|平台|房间号[|分组]
        try (InputStream ris = getAssets().open("rooms.txt");
             BufferedReader rbr = new BufferedReader(new InputStreamReader(ris, StandardCharsets.UTF_8))) {
            // Rows are name|platform|room with an optional group. Rows with another platform code
            // are skipped, and an empty or missing group gets a fixed default. A missing file is
            // ignored silently.
            String row;
            while ((row = rbr.readLine()) != null) {
                row = row.trim();
                if (row.isEmpty() || row.startsWith("#")) continue;
                String[] cols = row.split("\\|");
                if (cols.length >= 3 && ("huya".equals(cols[1]) || "bili".equals(cols[1]))) {
                    String g = (cols.length >= 4 && !cols[3].trim().isEmpty()) ? cols[3].trim()
                            : "\u864e\u7259\u00b7\u76f4\u64ad\u95f4";
                    channels.add(new Channel(cols[0], g, null, cols[1], cols[2]));
                }
            }
        } catch (Exception e) {}
        // 按预设分类顺序排序
        HashMap<String, Integer> catOrder = new HashMap<>();
        // Category order used by GroupComparator. The sort runs before the list is first built.
        String[] catOrderArr = {"\u5f71\u89c6\u8f6e\u64ad", "\u592e\u89c6\u9891\u9053", "\u536b\u89c6\u9891\u9053",
                "\u6e2f\u6fb3\u53f0", "\u5730\u65b9\u9891\u9053", "\u5176\u4ed6"};
        for (int i = 0; i < catOrderArr.length; i++) catOrder.put(catOrderArr[i], i);
        Collections.sort(channels, new GroupComparator(catOrder));

        playerView = findViewById(R.id.playerView);
        // Applies the mode read above now that playerView has been looked up.
        applyResizeMode();

        // 起播看门狗
        handler.postDelayed(startupTask, 5000L);

        listPanel = findViewById(R.id.listPanel);
        channelList = findViewById(R.id.channelList);
        liveTabButton = findViewById(R.id.liveTabButton);
        dramaTabButton = findViewById(R.id.dramaTabButton);
        shortTabButton = findViewById(R.id.shortTabButton);
        searchPanel = findViewById(R.id.searchPanel);
        dramaGrid = findViewById(R.id.dramaGrid);
        searchButton = findViewById(R.id.searchButton);
        qualityButton = findViewById(R.id.qualityButton);
        compatButton = findViewById(R.id.compatButton);
        sleepButton = findViewById(R.id.sleepButton);
        activationButton = findViewById(R.id.activationButton);
        categoryButton = findViewById(R.id.categoryButton);
        searchInput = findViewById(R.id.searchInput);
        qrImage = (licensePanel = findViewById(R.id.licensePanel)).findViewById(R.id.qrImage);
        qrHint = licensePanel.findViewById(R.id.qrHint);
        licenseStatus = licensePanel.findViewById(R.id.licenseStatus);
        deviceCodeText = licensePanel.findViewById(R.id.deviceCodeText);
        licenseHint = licensePanel.findViewById(R.id.licenseHint);
        licenseInput = licensePanel.findViewById(R.id.licenseInput);
        // Each license button goes to ButtonClickListener with its own selector.
        licensePanel.findViewById(R.id.btnCopyDeviceCode).setOnClickListener(new ButtonClickListener(this, 9));
        licensePanel.findViewById(R.id.btnLicenseActivate).setOnClickListener(new ButtonClickListener(this, 10));
        licensePanel.findViewById(R.id.btnLicenseRetest).setOnClickListener(new ButtonClickListener(this, 11));
        licensePanel.findViewById(R.id.btnUpdate).setOnClickListener(new ButtonClickListener(this, 8));
        licensePanel.findViewById(R.id.btnRefreshNet).setOnClickListener(new ButtonClickListener(this, 12));
        licenseManager = new LicenseManager(this);
        updateActivationButton();
        // 试用期内提示剩余天数
        if (!licenseManager.isLicensed()) {
            long trialStart = licenseManager.getTrialStart();
            // 259,200,000 ms is three days. The trial toast shows only while less time than that
            // has passed since trial start.
            if (259200000L - (System.currentTimeMillis() - trialStart) > 0L) {
                Toast.makeText(this,
                        "\u5168\u529f\u80fd\u8bd5\u7528\u4e2d\uff0c\u5269\u4f59 " + licenseManager.trialDaysLeft() + " \u5929",
                        Toast.LENGTH_LONG).show();
            }
        }
        // A one-off PlaybackWatchdog with selector 2 runs 15 s after start. Cloud license checks
        // and update checks then start on their own threads.
        handler.postDelayed(new PlaybackWatchdog(this, 2), 15000L);
        // 云端校验
        new Thread(new DispatchTask(licenseManager, new ActivityHolder(this), this, 1), "license-cloud").start();
        // 后台检查更新
        new Thread(new DelayedTask(this, 3), "update-check").start();
        // 短剧分类，持久记忆
        try { SharedPreferences sp = getPreferences(MODE_PRIVATE); String cs = sp.getString("drama_category", null); if (cs != null) ContentRepository.category = DramaUtils.categoryFromName(cs); } catch (Throwable ce) {}
        // The drama category has already been restored from the drama_category preference at this
        // point.
        if (categoryButton != null) categoryButton.setText(DramaUtils.getCategoryName(ContentRepository.category).concat(" \u25be"));

        // 软解开关：开启时使用兼容模式创建播放器
        compatMode = softDecoder = getPreferences(MODE_PRIVATE).getBoolean("soft_decoder", false);
        updateCompatButton();

        // 睡眠模式开关（默认关）
        sleepTimerEnabled = getPreferences(MODE_PRIVATE).getBoolean("sleep_timer", false);
        updateSleepButton();
        // Starts the 30-minute countdown at launch without waiting for input.
        if (sleepTimerEnabled) resetIdleTimer();

        try {
            // The saved speed is only stored here and is applied on each later playback start.
            playbackSpeed = getPreferences(MODE_PRIVATE).getFloat("speed", 1.0F);
        } catch (Throwable ps) { }

        // Built before the adapters and before playChannel, because playLiveUrl uses the player
        // directly.
        createPlayer(compatMode);

        channelAdapter = new ChannelListAdapter(this, this, groupedItems);
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemClickListener(new ItemClickListener(this, 1));
        liveTabButton.setOnClickListener(new ButtonClickListener(this, 13));
        dramaTabButton.setOnClickListener(new ButtonClickListener(this, 0));
        shortTabButton.setOnClickListener(new ButtonClickListener(this, 1));
        // 启动时播放默认频道，找不到取首台
        if (!channels.isEmpty()) {
            int startIdx = 0;
            for (int i = 0; i < channels.size(); i++) {
                if ("\u6e56\u5dde\u65b0\u95fb\u7efc\u5408".equals(channels.get(i).name)) { startIdx = i; break; }
            }
            playChannel(startIdx);
        }

        dramaAdapter = new DramaAdapter(this);
        dramaGrid.setAdapter(dramaAdapter);
        dramaGrid.setOnScrollListener(new ScrollListener(0, this));
        dramaGrid.setOnItemClickListener(new ItemClickListener(this, 0));
        searchButton.setOnClickListener(new ButtonClickListener(this, 2));
        qualityButton.setOnClickListener(new ButtonClickListener(this, 3));
        compatButton.setOnClickListener(new ButtonClickListener(this, 4));
        sleepButton.setOnClickListener(new ButtonClickListener(this, 5));
        activationButton.setOnClickListener(new ButtonClickListener(this, 6));
        categoryButton.setOnClickListener(new ButtonClickListener(this, 7));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchInput.setOnFocusChangeListener(new FocusChangeListener(this));
        scaleDetector = new ScaleGestureDetector(this, new PinchZoomListener(this));
        gestureDetector = new GestureDetector(this, new GestureListener(this));
        // 底部控制条
        if (controlBar == null) {
            (controlBar = new LinearLayout(this)).setOrientation(LinearLayout.HORIZONTAL);
            controlBar.setBackgroundColor(-434627550);
            controlBar.setPadding(dp(6.0F), dp(6.0F), dp(6.0F), dp(6.0F));
            controlBar.setVisibility(View.GONE);
            TextView back = makeControlButton("\u2039\u5267\u96c6", false);
            backButton = back;
            back.setOnClickListener(new ButtonClickListener(this, 14));
            TextView prev = makeControlButton("\u23ee\u4e0a\u4e00\u96c6", false);
            prevButton = prev;
            prev.setOnClickListener(new ButtonClickListener(this, 15));
            (playPauseButton = makeControlButton("\u23f8\u6682\u505c", true)).setOnClickListener(new ButtonClickListener(this, 16));
            TextView next = makeControlButton("\u23ed\u4e0b\u4e00\u96c6", false);
            nextButton = next;
            next.setOnClickListener(new ButtonClickListener(this, 17));
            (speedButton = makeControlButton("1.0x", false)).setOnClickListener(new ButtonClickListener(this, 18));
            (resizeButton = makeControlButton(resizeModeLabel(), false)).setOnClickListener(new ButtonClickListener(this, 19));
            controlBar.addView(back);
            controlBar.addView(prev);
            controlBar.addView(playPauseButton);
            controlBar.addView(next);
            (listenButton = makeControlButton("\ud83c\udfa7", false)).setOnClickListener(new ButtonClickListener(this, 20));
            controlBar.addView(listenButton);
            controlBar.addView(resizeButton);
            controlBar.addView(speedButton);
            // 挂到列表面板的父布局上
            View root = (listPanel.getParent() instanceof ViewGroup) ? (View) listPanel.getParent() : null;
            // The bar is attached to the list panel's parent with FrameLayout parameters. When
            // that parent is not a ViewGroup, the bar stays detached and shortInfoView stays null.
            if (root instanceof ViewGroup) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                lp.bottomMargin = dp(30.0F);
                ViewGroup group = (ViewGroup) root;
                group.addView(controlBar, lp);
                (shortInfoView = new TextView(this)).setTextSize(15.0F);
                shortInfoView.setTextColor(-1644826);
                shortInfoView.setBackgroundColor(-870835166);
                shortInfoView.setPadding(dp(18.0F), dp(12.0F), dp(18.0F), dp(12.0F));
                shortInfoView.setMaxWidth(dp(620.0F));
                shortInfoView.setVisibility(View.GONE);
                // 左下角，位于控制条上方
                FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                ilp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                ilp.bottomMargin = dp(92.0F);
                ilp.leftMargin = dp(26.0F);
                group.addView(shortInfoView, ilp);
            }
        }
        {   // 一次性操作提示
            SharedPreferences hp = getPreferences(MODE_PRIVATE);
            // Shown once per install because the flag is saved right after the toast.
            if (!hp.getBoolean("hint_shown", false)) {
                Toast.makeText(this,
                        "\u89e6\u5c4f\uff1a\u70b9\u6309\u5c4f\u5e55\u547c\u51fa\u63a7\u5236\uff1b\u77ed\u89c6\u9891\u9875\u4e0a\u4e0b\u6ed1\u52a8\u5237\u89c6\u9891\uff0c\u76f4\u64ad\u9875\u4e0a\u4e0b\u6ed1\u52a8\u6362\u53f0",
                        Toast.LENGTH_LONG).show();
                hp.edit().putBoolean("hint_shown", true).apply();
            }
        }

        // 家电模式直接进入短剧页
        if (kioskMode) switchPage(TAB_DRAMA);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (listenMode) setListenMode(false);    // 注销息屏监听，防泄漏
        saveShortProgress();
        try (Writer w = new FileWriter(new File(getFilesDir(), "session_ok.txt"), false)) {
            w.write(String.valueOf(System.currentTimeMillis()));
        } catch (Throwable st) {}
        if (fetchThread != null) fetchThread.interrupt();
        if (dramaFetchThread != null) dramaFetchThread.interrupt();
        if (dramaPreloadThread != null) dramaPreloadThread.interrupt();
        if (lanServer != null) { lanServer.stop(); lanServer = null; }
        if (shortLoadThread != null) shortLoadThread.interrupt();
        if (shortFetchThread != null) shortFetchThread.interrupt();
        cancelShortFetch();
        handler.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(idleTask);
        handler.removeCallbacks(watchdogTask);
        if (player != null) player.release();
        player = null;
    }

    /**
     * Every key resets the idle timer. Back presses are counted in every state, and five presses
     * in a row, each within 3 s of the previous one, leave lock task. The remaining handling
     * follows a fixed priority: license panel, then drama/search panel, then full-screen playback,
     * then the channel list.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        resetIdleTimer();
        // 家电模式：3 秒内连击返回 5 次 → 临时退出锁定任务
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long now = SystemClock.uptimeMillis();
            // Example: presses at 0, 1, 2, 3 and 4 s reach five and unlock. A 3.5 s gap restarts
            // the count at 1.
            if (now - lastBackPressTime > 3000L) backPressCount = 0;
            lastBackPressTime = now;
            backPressCount++;
            if (backPressCount >= 5) {
                backPressCount = 0;
                try {
                    stopLockTask();
                    Toast.makeText(this,
                            "\u5df2\u4e34\u65f6\u89e3\u9501\uff0c\u91cd\u542f\u672c\u5e94\u7528\u540e\u6062\u590d\u5bb6\u7535\u6a21\u5f0f",
                            Toast.LENGTH_LONG).show();
                } catch (Throwable e) { Log.w("IptvKiosk", "stopLockTask failed", e); }
                return true;
            }
            // A hint is shown on the third press of a run.
            if (backPressCount == 3) {
                Toast.makeText(this, "\u518d\u6309 " + (5 - backPressCount) + " \u6b21\u8fd4\u56de\u53ef\u4e34\u65f6\u89e3\u9501",
                        Toast.LENGTH_SHORT).show();
            }
        }
        // 开通引导面板：返回收起，其余按键交还系统
        if (licensePanel != null && licensePanel.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK) { closeLicensePanel(); return true; }
            return super.onKeyDown(keyCode, event);
        }
        // 短剧页：返回逐级后退，搜索框上移把焦点交给网格
        if (searchPanel != null && searchPanel.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK) { handleBack(); return true; }
            // Up from the search box moves focus to the grid and hides the keyboard.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && searchInput != null && searchInput.hasFocus()) {
                dramaGrid.requestFocus();
                hideKeyboard();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        if (!listMode) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up moves to the previous short item, but to the next drama episode. In live
                    // it steps to the next channel index, wrapping to 0.
                    if (playMode == MODE_SHORT) { previousShortItem(); showShortControls(); }
                    else if (playMode == MODE_DRAMA) { nextEpisode(); }
                    else { playChannel(channelIndex + 1 < channels.size() ? channelIndex + 1 : 0); }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down mirrors Up. In live it goes to the previous index, wrapping to the last
                    // channel.
                    if (playMode == MODE_SHORT) { nextShortItem(); showShortControls(); }
                    else if (playMode == MODE_DRAMA) { previousEpisode(); }
                    else { playChannel(channelIndex - 1 >= 0 ? channelIndex - 1 : channels.size() - 1); }
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Enter in live mode opens the channel list. In other modes it toggles
                    // playback.
                    if (playMode == MODE_LIVE) showChannelPage(); // 直播按确认打开频道列表
                    else { togglePlayPause(); if (playMode == MODE_SHORT) showShortControls(); }
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    // Back in short mode returns to live on the same channel. In drama mode, a
                    // press within 3 s of closing the channel list asks to exit; otherwise it
                    // opens the list. Back in live mode asks to exit.
                    if (playMode == MODE_SHORT) {
                        // 短视频：返回直播
                        hideOverlays(); cancelShortFetch(); shortFailCount = 0;
                        currentTab = TAB_LIVE; updateTabColors(); playMode = MODE_LIVE; playChannel(channelIndex);
                    } else if (playMode == MODE_DRAMA) {
                        // 短剧：收起列表后 3 秒内再按返回则确认退出
                        if (SystemClock.elapsedRealtime() - loadStartTime < 3000L) {
                            confirmExit();
                        } else {
                            showChannelPage();
                            if (!kioskMode) Toast.makeText(this, "\u6309\u8fd4\u56de\u952e\u9000\u51fa\u5e94\u7528", Toast.LENGTH_SHORT).show();
                        }
                    } else { confirmExit(); }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    togglePlayPause(); return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (player != null) { player.play(); } return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (player != null) { player.pause(); } return true;
                case KeyEvent.KEYCODE_DPAD_LEFT: // 点播：减倍速
                    // Left and right change speed only for drama and short playback; in live mode
                    // the keys go to the system.
                    if (playMode != MODE_LIVE) { changeSpeed(-1); return true; } break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: // 点播：加倍速
                    if (playMode != MODE_LIVE) { changeSpeed(1); return true; } break;
            }
            return super.onKeyDown(keyCode, event);
        }
        // 频道列表页按键
        boolean tabFocused = liveTabButton.hasFocus() || dramaTabButton.hasFocus() || (shortTabButton != null && shortTabButton.hasFocus());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideChannelPage();
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // 列表顶部上移 → 当前标签
                if (!tabFocused && channelList.getSelectedItemPosition() == 0) {
                    // Up on the first row moves focus to the current tab's button.
                    if (currentTab == TAB_LIVE) {
                        liveTabButton.requestFocus();
                    } else {
                        if (currentTab == TAB_SHORT && shortTabButton != null) {
                            shortTabButton.requestFocus();
                            return true;
                        }
                        dramaTabButton.requestFocus();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // 从标签跳到列表：定位到当前频道附近
                if (tabFocused) {
                    // Finds the current channel in groupedItems by identity and selects two rows
                    // above it so it stays in view.
                    int start = 0;
                    for (int i = 0; i < groupedItems.size(); i++) { if (groupedItems.get(i) == channels.get(channelIndex)) { start = i; break; } }
                    channelList.setSelection(Math.max(0, start - 2));
                    channelList.requestFocus();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right move focus along the tab row in the order live, drama, short.
                if (dramaTabButton.hasFocus()) { liveTabButton.requestFocus(); return true; }
                if (shortTabButton != null && shortTabButton.hasFocus()) { dramaTabButton.requestFocus(); return true; }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (liveTabButton.hasFocus()) { dramaTabButton.requestFocus(); return true; }
                if (dramaTabButton.hasFocus() && shortTabButton != null) { shortTabButton.requestFocus(); return true; }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses on stop unless listen mode should keep the sound playing.
     */
    @Override
    public final void onStop() {
        super.onStop();
        saveShortProgress();
        if (player != null && !listenMode) player.pause();
    }

    /**
     * Regaining focus, for example after a dialog or the keyboard, hides the system bars again.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) hideSystemUi();
    }

    /**
     * The trimmed query must be non-empty or only a toast is shown. Page 1 starts a new search and
     * clears the results and the no-more flag. Any other page keeps the results and loads through
     * SearchLoader with selector 0 on a new thread.
     */
    public final void search(int page, String query) {
        String keyword = query == null ? "" : query.trim();
        if (keyword.isEmpty()) {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u641c\u7d22\u5173\u952e\u8bcd", Toast.LENGTH_SHORT).show();
            return;
        }
        searchSubmitted = true;
        if (page == 1) {
            searchMode = true;
            searchQuery = keyword;
            searchResults.clear();
            searchNoMore = false;
            dramaGrid.setSelection(0);
        }
        Toast.makeText(this, "\u641c\u7d22\u300c" + keyword + "\u300d\u2026", Toast.LENGTH_SHORT).show();
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        } catch (Exception e) {}
        dramaGrid.requestFocus();
        new Thread(new SearchLoader(this, keyword, page, 0)).start();
    }

    /**
     * Rounds to the nearest pixel. Example: 13 dp at density 1.5 is 19.5, plus 0.5 gives 20.
     */
    public final int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Resumes playback only for live and short. A drama episode stays paused after the panel
     * closes.
     */
    public final void hideSearchPanel() {
        searchPanel.setVisibility(View.GONE);
        dramaGrid.clearFocus();
        Player p = player;
        if (p != null) {
            if (playMode == MODE_LIVE || playMode == MODE_SHORT) {
                p.play();
                if (playMode == MODE_SHORT) showShortControls();
            }
        }
    }

    /**
     * Hides the keyboard using the focused view's window, or the search input's when nothing has
     * focus. Errors are ignored.
     */
    public final void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm == null) return;
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            } else if (searchInput != null) {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
            if (searchInput != null) {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        } catch (Throwable e) {}
    }

    /**
     * Stopping the server and dropping pendingAction means a blocked action does not run after the
     * panel is closed.
     */
    public final void closeLicensePanel() {
        if (licensePanel != null) licensePanel.setVisibility(View.GONE);
        if (lanServer != null) {
            lanServer.stop();
            lanServer = null;
        }
        pendingAction = null;
    }

    /**
     * Records the close time that the drama back-press exit window measures from.
     */
    public final void hideChannelPage() {
        listMode = false;
        listPanel.setVisibility(View.GONE);
        channelList.clearFocus();
        loadStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Cancels the pending hide first so an older countdown cannot hide the bar after it is shown
     * again.
     */
    public final void hideOverlays() {
        handler.removeCallbacks(hideControlsTask);
        if (controlBar != null) controlBar.setVisibility(View.GONE);
        if (shortInfoView != null) shortInfoView.setVisibility(View.GONE);
    }

    /**
     * Both flags are set before the thread starts. PageLoader gets the page with selector 2.
     */
    public final void loadDramaList(int page) {
        dramaRequested = true;
        dramaLoading = true;
        new Thread(new PageLoader(this, page, 2)).start();
    }

    /**
     * Ignored while a load is running. Mode 1 restarts from the first page: shortFresh goes back
     * to 1 and the URL cache and preload are cleared. Any older loader is interrupted before
     * PageLoader with selector 1 starts.
     */
    public final void loadMoreShort(int mode) {
        if (shortLoading) return;
        shortLoading = true;
        if (mode == 1) {
            shortFresh = 1;
            cancelShortFetch();
        }
        if (shortLoadThread != null && shortLoadThread.isAlive()) shortLoadThread.interrupt();
        (shortLoadThread = new Thread(new PageLoader(this, mode, 1))).start();
    }
}
