/*
 * Exercises the player's controls and app-wide behaviour under Robolectric: the control bar,
 * play/pause and speed, picture mode and pinch zoom, listen mode, the sleep timer, the decoder
 * switch, BACK handling, the update prompt, kiosk lock, and crash and action logging. Each test
 * drives the UI through clicks, key presses or direct listener calls. It then checks visible
 * state, the Media3 player and the values stored in the "MainActivity" preferences. Tests that
 * depend on settings read at start-up first call TestSupport.finish, change the preferences, then
 * launch again. openEpisode sets up drama-episode state so controls that act differently for
 * episodes can be checked.
 */
package com.brivetor.live;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;

import app.player.CrashLogHandler;
import app.player.DramaInfo;
import app.player.GestureListener;
import app.player.ItemHolder;
import app.player.PinchZoomListener;
import app.player.PlayEpisodeTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.brivetor.live.TestSupport.toasted;
import static com.brivetor.live.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends AppTest {
    /**
     * Opens the same private preferences file the app writes its settings to, so tests can check
     * what a control stored and can seed values before a relaunch.
     */
    SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    /** An open drama episode, as DispatchTask 4 and loadEpisode leave it. */
    void openEpisode() {
        // Two episode keys are enough for index 0 to have a following episode. playChannel later
        // in a test is what moves playback back to a live channel.
        a.currentDrama = new ItemHolder(new ArrayList<>(Arrays.asList("r1-1", "r1-2")));
        a.currentDramaInfo = new DramaInfo("r1", "\u9006\u88ad\u4eba\u751f", "", "");
        a.dramaIndex = 0;
        a.playMode = 1;
    }

    @Test
    public void controlBarShowsHidesAndDrivesPlayPauseAndSpeed() {
        openEpisode();
        // The confirmed single tap is sent straight to a fresh GestureListener with no
        // MotionEvent, so it bypasses touch dispatch.
        new GestureListener(a).onSingleTapConfirmed(null);
        assertEquals(View.VISIBLE, a.controlBar.getVisibility());
        // 5.2 s with no further input is past the bar's hide delay, so it is gone again.
        TestSupport.run(5200);
        assertEquals(View.GONE, a.controlBar.getVisibility());
        // The click pauses and DPAD_CENTER resumes, and the label changes to match each state. The
        // double tap below then pauses once more.
        a.playPauseButton.performClick();
        assertFalse(a.player.getPlayWhenReady());
        assertEquals("\u25b6\u7ee7\u7eed", a.playPauseButton.getText().toString());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.player.getPlayWhenReady());
        assertEquals("\u23f8\u6682\u505c", a.playPauseButton.getText().toString());
        new GestureListener(a).onDoubleTap(null);
        assertFalse(a.player.getPlayWhenReady());
        // From the default speed, one click steps up to 1.25x, and the change reaches the player's
        // playback parameters, not just the field.
        a.speedButton.performClick();
        assertEquals(1.25f, a.player.getPlaybackParameters().speed, 0.001f);
        // Starting from the top step, 2.0x, a click wraps to the lowest, 0.5x, and that value is
        // stored under "speed".
        a.playbackSpeed = 2.0f;
        a.speedButton.performClick();
        assertEquals(0.5f, a.playbackSpeed, 0.001f);
        assertEquals(0.5f, prefs().getFloat("speed", 0), 0.001f);
        // DPAD_LEFT steps down and wraps the other way, from 0.5x back to 2.0x, and the button
        // text follows.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(2.0f, a.playbackSpeed, 0.001f);
        assertEquals("2.0x", a.speedButton.getText().toString());
        // Once a channel is playing, changeSpeed(1) changes nothing: playbackSpeed keeps 2.0 while
        // the player stays at 1.0x.
        a.playChannel(0);
        a.changeSpeed(1);
        assertEquals(2.0f, a.playbackSpeed, 0.001f);
        assertEquals(1.0f, a.player.getPlaybackParameters().speed, 0.001f);
    }

    @Test
    public void pictureModeCyclesAndZoomSnapsBack() {
        // Each click moves resizeMode one step and stores it as "resize_mode": from 0 to 1 (FILL),
        // then 2 (ZOOM), then back to 0, with the button label following.
        a.resizeButton.performClick();
        assertEquals(1, prefs().getInt("resize_mode", -1));
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, a.playerView.getResizeMode());
        assertEquals("\u88c1\u5207", a.resizeButton.getText().toString());
        a.resizeButton.performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, a.playerView.getResizeMode());
        a.resizeButton.performClick();
        assertEquals(0, a.resizeMode);
        assertEquals("\u62c9\u4f38", a.resizeButton.getText().toString());
        PinchZoomListener pinch = new PinchZoomListener(a);
        // Beginning a pinch switches resizeMode to 1 even though it was 0.
        pinch.onScaleBegin(a.scaleDetector);
        assertEquals(1, a.resizeMode);
        // A factor of 6 from scale 1.0 would give 6.0, but scaleX stops at 5.0.
        shadowOf(a.scaleDetector).setScaleFactor(6f);
        pinch.onScale(a.scaleDetector);
        assertEquals(5.0f, a.playerView.getScaleX(), 0.001f);
        // 5.0 × 0.21 is 1.05, yet playbackScale reads back as 1.0, so a scale just above 1 snaps
        // to 1 during the pinch.
        shadowOf(a.scaleDetector).setScaleFactor(0.21f);
        pinch.onScale(a.scaleDetector);
        assertEquals(1.0f, a.playbackScale, 0.001f);
        // Ending the pinch at 1.05 also snaps to 1.0 and puts resizeMode back to 0, the mode it
        // had before the pinch began.
        a.playbackScale = 1.05f;
        pinch.onScaleEnd(a.scaleDetector);
        assertEquals(1.0f, a.playbackScale, 0.001f);
        assertEquals(0, a.resizeMode);
    }

    @Test
    public void olderVideoFillIsReadWhenNoResizeModeIsStored() {
        // The running instance is finished first so the next launch reads the edited preferences
        // from the start.
        TestSupport.finish();
        // Only the older boolean "video_fill" is left; start-up maps it to resizeMode 1, the FILL
        // mode.
        prefs().edit().clear().putBoolean("video_fill", true).commit();
        a = TestSupport.launch();
        assertEquals(1, a.resizeMode);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, a.playerView.getResizeMode());
    }

    @Test
    public void listenModeKeepsSoundWithTheScreenOffAndUndoesEachStep() {
        openEpisode();
        // Turning listen mode on is checked in three parts: a held wake lock, a started
        // PlayListenService, and a registered receiver for ACTION_SCREEN_OFF.
        a.listenButton.performClick();
        assertTrue(a.listenMode);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayListenService.class.getName(), service.getComponent().getClassName());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        // Robolectric records the start intent but does not run the service, so it is built from
        // that intent to check that it posts a foreground notification.
        Service started = Robolectric.buildService(PlayListenService.class, service).create().startCommand(0, 1).get();
        assertTrue(shadowOf(started).getLastForegroundNotification() != null);
        // Playing a channel undoes each of the three parts: the lock is released, the service is
        // stopped and the screen-off receiver is gone.
        a.playChannel(0);
        assertFalse(a.listenMode);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(PlayListenService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
    }

    @Test
    public void sleepTimerCountsDownAndClosesTheApp() {
        // Switching the timer on stores "sleep_timer" as true and changes the button text.
        a.sleepButton.performClick();
        assertTrue(prefs().getBoolean("sleep_timer", false));
        assertEquals("\u7761\u7720:\u5f00", a.sleepButton.getText().toString());
        // After 30 minutes a dialog shows. Pressing center dismisses it and starts the wait over:
        // 29 minutes later nothing shows, but 70 s after that the dialog is back.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        AlertDialog dialog = a.activeDialog;
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper(29, TimeUnit.MINUTES);
        assertFalse(a.activeDialog != null && a.activeDialog.isShowing());
        ShadowLooper.idleMainLooper(70, TimeUnit.SECONDS);
        assertTrue(a.activeDialog.isShowing());
        // Advancing one second at a time lets a per-second countdown in the dialog run; within 31
        // steps it ends and the app is finishing.
        for (int s = 0; s < 31; s++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
    }

    @Test
    public void sleepTimerOffRemovesBothCallbacks() {
        // Switching the timer off while its dialog shows closes the dialog and removes both the
        // 30-minute callback and the countdown. That is why 61 more minutes bring neither a dialog
        // nor a finish.
        a.sleepButton.performClick();
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        AlertDialog dialog = a.activeDialog;
        a.sleepButton.performClick();
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES);
        assertNull(a.activeDialog);
        assertFalse(a.isFinishing());
    }

    @Test
    public void decoderSwitchIsStoredAndReplaysTheEpisodeOnTheNewKindOfPlayer() {
        openEpisode();
        Player before = a.player;
        // The click stores "soft_decoder", sets compatMode, builds a new player instance, and
        // queues the current episode (dramaIndex 0) again as a PlayEpisodeTask.
        a.compatButton.performClick();
        assertEquals("\u517c\u5bb9\u6a21\u5f0f:\u5f00", a.compatButton.getText().toString());
        assertTrue(prefs().getBoolean("soft_decoder", false));
        assertTrue(a.compatMode);
        assertNotSame(before, a.player);
        assertEquals(0, ((PlayEpisodeTask) a.pendingAction).index);
        // After a relaunch the stored flag comes back into both softDecoder and compatMode, and
        // the button label shows it.
        TestSupport.finish();
        a = TestSupport.launch();
        assertTrue(a.softDecoder && a.compatMode);
        assertEquals("\u517c\u5bb9\u6a21\u5f0f:\u5f00", a.compatButton.getText().toString());
    }

    @Test
    public void backAsksBeforeExitAndTheDramaBackOpensTheList() {
        // With nothing open, BACK shows the exit dialog. Its positive button leaves the app
        // finishing once 100 ms have run.
        key(KeyEvent.KEYCODE_BACK);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\u9000\u51fa\u5e94\u7528", shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.run(100);
        assertTrue(a.isFinishing());
        TestSupport.finish();
        a = TestSupport.launch();
        openEpisode();
        // the 5 s watchdog has just ticked: BACK still opens the list
        TestSupport.run(6000);
        // During an episode, the first BACK opens the list and shows a hint toast, the second
        // closes the list, and the third reaches the exit dialog.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(a.listMode);
        assertTrue(toasted("\u6309\u8fd4\u56de\u952e\u9000\u51fa\u5e94\u7528"));
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(a.listMode);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals("\u9000\u51fa\u5e94\u7528", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void updateCheckOffersANewerVersionOnly() {
        // The check runs on a thread named "update-check" at launch, so until polls for its dialog
        // to appear.
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\u53d1\u73b0\u65b0\u7248\u672c 7.5", shadowOf(update).getTitle().toString());
        assertEquals("\u77ed\u5267\u64ad\u653e\u66f4\u6d41\u7545", shadowOf(update).getMessage().toString());
        // Accepting starts an activity whose data string is the release's download address.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.run(100);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("https://app-updates.example/download/live-7.5.apk", view.getDataString());
        // Removing the entry at index 1 leaves no newer release. After relaunch the test waits for
        // the check thread to end plus 200 ms; the latest dialog is still the earlier one, so no
        // prompt was shown. The finally block restores the entry even if an assertion fails.
        Object[] newest = standIns.updates.releases.remove(1);
        try {
            TestSupport.finish();
            a = TestSupport.launch();
            assertTrue(until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "update-check".equals(t.getName()))));
            TestSupport.run(200);
            assertEquals(update, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            standIns.updates.releases.add(newest);
        }
    }

    @Test
    public void kioskModeLocksTheTaskAndFiveBacksUnlockIt() {
        TestSupport.finish();
        // With KioskAdmin as device owner before launch, start-up allows lock task for the app's
        // own package, enters LOCKED state and shows the licence panel.
        ComponentName admin = new ComponentName(RuntimeEnvironment.getApplication(), KioskAdmin.class);
        DevicePolicyManager dpm = (DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setDeviceOwner(admin);
        a = TestSupport.launch();
        assertTrue(a.kioskMode);
        assertEquals(Arrays.asList("com.brivetor.live"), Arrays.asList(dpm.getLockTaskPackages(admin)));
        ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.getLockTaskModeState());
        assertEquals(View.VISIBLE, a.licensePanel.getVisibility());
        // The second BACK is refused with a toast. The fifth BACK unlocks the task, so the lock
        // state drops to NONE.
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(toasted("\u5bb6\u7535\u6a21\u5f0f\u8fd0\u884c\u4e2d\uff0c\u4e0d\u53ef\u9000\u51fa"));
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(toasted("\u5df2\u4e34\u65f6\u89e3\u9501"));
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, am.getLockTaskModeState());
    }

    @Test
    public void shellHidesBarsLogsCrashesAndTheLastAction() throws Exception {
        // System bars are hidden, and can be shown only for a moment by a swipe.
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
                a.getWindow().getInsetsController().getSystemBarsBehavior());
        // last_action.txt is written at start; it holds the label for playing a live channel and
        // the default channel's name, the same name LiveTest expects at start.
        File last = new File(a.getFilesDir(), "last_action.txt");
        assertTrue(new String(Files.readAllBytes(last.toPath()), "UTF-8").contains("\u76f4\u64ad\u9891\u9053 \u6e56\u5dde\u65b0\u95fb\u7efc\u5408"));
        // Launch installs a CrashLogHandler as the default handler. A second instance, given null
        // as its second argument, is called directly, and crash.log must then contain the
        // exception's message.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogHandler);
        new CrashLogHandler(a, null).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(new String(Files.readAllBytes(new File(a.getFilesDir(), "crash.log").toPath()), "UTF-8").contains("boom"));
    }
}
