package app.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.video.CompositingVideoSinkProvider;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.MappedByteBuffer;

import app.runtime.BackgroundTask;
import fonts.FontResult;
import graphics.TypefaceFactory;
import media.PlayerReleaser;
import storage.FileMapper;
import tasks.LifecycleTask;

// One Runnable for several posted jobs; "kind" selects which one "target" belongs to.
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Accept loop of the license HTTP server: one thread per connection
                LicenseServer server = (LicenseServer) target;
                // The loop re-reads running on every pass. stop() clears it before closing the
                // socket, so the accept() that then throws sees false and exits.
                while (server.running) {
                    Socket socket;
                    try {
                        socket = server.serverSocket.accept();
                    } catch (IOException e) {
                        // This exits only when the exception comes from stop(). While running is
                        // still true, an IOException is treated as passing and accepting goes on.
                        if (!server.running) break;
                        continue;
                    } catch (Throwable t) {
                        continue;
                    }
                    try {
                        // Each connection gets its own thread, so the accept loop never waits on a
                        // slow client.
                        new Thread(new BackgroundTask(server, 3, socket), "license-http").start();
                    } catch (Throwable ignored) { /* ignored */ }
                }
                return;
            }
            case 1:
                ((GridView) target).requestFocus();
                return;
            case 2: {
                PlaybackController controller = (PlaybackController) target;
                try {
                    // The player may be null here. Any exception from stop() is swallowed, so this
                    // job never throws.
                    Player player = controller.holder.player;
                    if (player != null) {
                        player.stop();
                    }
                } catch (Throwable ignored) { /* ignored */ }
                return;
            }
            case 3:
                PlayerReleaser.release((PlayerReleaser) target);
                return;
            case 4: {
                Activity activity = (Activity) target;
                // A finishing activity is never recreated, on any API level.
                if (!activity.isFinishing()) {
                    int sdk = Build.VERSION.SDK_INT;
                    // On API 28 and above, plain recreate() is used with no reflection.
                    if (sdk >= 28) {
                        activity.recreate();
                    } else {
                        // Reflective relaunch through the ActivityThread, plain recreate() as fallback
                        boolean needsRelaunch = sdk == 26 || sdk == 27;
                        Method relaunchMethod = androidx.core.app.b_2.f;
                        // On 26 and 27 the reflected method must exist. On every older level, e or
                        // d must be non-null. Otherwise the code goes straight to recreate() at
                        // the end.
                        if ((!needsRelaunch || relaunchMethod != null)
                                && (androidx.core.app.b_2.e != null || androidx.core.app.b_2.d != null)) {
                            try {
                                Object token = androidx.core.app.b_2.c.get(activity);
                                if (token != null) {
                                    Object activityThread = androidx.core.app.b_2.b.get(activity);
                                    if (activityThread != null) {
                                        Application application = activity.getApplication();
                                        androidx.core.app.a_2 callbacks = new androidx.core.app.a_2(activity);
                                        // Callbacks are registered before the relaunch. Their
                                        // removal is posted in the finally block, so it is queued
                                        // even when invoke throws.
                                        application.registerActivityLifecycleCallbacks(callbacks);
                                        Handler handler = androidx.core.app.b_2.g;
                                        handler.post(new LifecycleTask(callbacks, 1, token));
                                        try {
                                            if (needsRelaunch) {
                                                Boolean no = Boolean.FALSE;
                                                // Nine arguments in this exact order. A mismatch
                                                // throws from invoke, which is caught below and
                                                // falls back to recreate().
                                                relaunchMethod.invoke(activityThread, new Object[]{
                                                        token, null, null, 0, no, null, null, no, no});
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                            handler.post(new LifecycleTask(application, 2, callbacks));
                                        }
                                        // Returning here skips the fallback, so the activity is
                                        // recreated once only.
                                        return;
                                    }
                                }
                            } catch (Throwable ignored) { /* falls back to recreate() */ }
                        }
                        // Reached when a reflected field is missing, the token or thread is null,
                        // or any step threw.
                        activity.recreate();
                    }
                }
                return;
            }
            case 5: {
                // Loads the emoji font and hands the metadata to the waiting callback
                androidx.emoji2.text.p_2 loader = (androidx.emoji2.text.p_2) target;
                // h is read under lock d. When it is null nothing is waiting, so no font is
                // loaded.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    FontResult font = loader.d();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.d) {}
                    }
                    if (resultCode != 0) {
                        // Any nonzero result code becomes an exception and goes to the failure
                        // callback below.
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    androidx.emoji2.text.s_2 repo;
                    try {
                        // Both sections end in finally blocks, so begin and end stay paired even
                        // when creation throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.a;
                        FontResult[] fonts = {font};
                        Typeface typeface = TypefaceFactory.impl.create(context, fonts, 0);
                        MappedByteBuffer buffer = FileMapper.map(loader.a, font.uri);
                        // Both the typeface and the mapped file are required. Either one missing
                        // counts as a failure.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repo = new androidx.emoji2.text.s_2(typeface,
                                    android.support.v4.media.session.b_2.U(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock and null-checked, because it is
                    // not assumed to still be set.
                    synchronized (loader.d) {
                        android.support.v4.media.session.b_2 callback = loader.h;
                        if (callback != null) {
                            callback.Q(repo);
                        }
                    }
                    // a() runs after success and after failure alike.
                    loader.a();
                } catch (Throwable t) {
                    synchronized (loader.d) {
                        android.support.v4.media.session.b_2 callback = loader.h;
                        if (callback != null) {
                            callback.P(t);
                        }
                    }
                    loader.a();
                }
                return;
            }
            case 6: {
                androidx.lifecycle.w_2 owner = (androidx.lifecycle.w_2) target;
                int resumed = owner.b;
                androidx.lifecycle.r_2 registry = owner.f;
                // ON_PAUSE is sent only when b is 0, and c is set then. ON_STOP below also needs
                // c, so a stop is never sent before a pause.
                if (resumed == 0) {
                    owner.c = true;
                    registry.d(androidx.lifecycle.j_2.ON_PAUSE);
                }
                if (owner.a == 0 && owner.c) {
                    registry.d(androidx.lifecycle.j_2.ON_STOP);
                    owner.d = true;
                }
                return;
            }
            case 7:
                DefaultAnalyticsCollector.Q((DefaultAnalyticsCollector) target);
                return;
            case 8:
                CompositingVideoSinkProvider.a((CompositingVideoSinkProvider) target);
                return;
            case 9:
                ((Toolbar) target).collapseActionView();
                return;
            // Unknown kinds are ignored.
            default:
                // nothing to run
                return;
        }
    }
}
