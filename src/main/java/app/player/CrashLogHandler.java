/*
 * Writes the crash record before delegating, so the entry exists even if the previous handler ends
 * the process. Any failure while writing the log is swallowed so that delegation still happens.
 */
package app.player;

import android.util.Log;

import com.brivetor.live.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

// 全局未捕获异常处理：追加写到 app 私有目录的 crash.log，
// 然后交给原默认处理器继续处理。
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    public final MainActivity activity;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLogHandler(MainActivity act, Thread.UncaughtExceptionHandler def) { activity = act; defaultHandler = def; }

    public void uncaughtException(Thread t, Throwable e) {
        try {
            File f = new File(activity.getFilesDir(), "crash.log");
            // Opens the file in append mode, so entries from earlier crashes are kept.
            FileWriter fw = new FileWriter(f, true);
            fw.write(new Date() + " [" + t.getName() + "] " + Log.getStackTraceString(e) + "\n\n");
            fw.close();
        } catch (Exception ignored) {}
        // With no previous handler, the exception goes no further than the log.
        if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
    }
}
