/*
 * Background loaders post this with the exception they caught. It shows a short toast whose prefix
 * names the failed load (short videos, episodes, search or drama list), followed by the exception
 * message.
 */
package app.player;

import com.brivetor.live.MainActivity;

/**
 * Runs on the UI thread after a failed load. Mode 0 clears shortLoading, mode 2 clears
 * searchSubmitted, mode 1 clears nothing, and any other value clears dramaLoading.
 */
public final class LoadErrorToast implements Runnable {
    public final int mode;

    public final MainActivity activity;
    public final Exception error;

    public LoadErrorToast(MainActivity activity, Exception error, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
        activity.shortLoading = false;
        // If the exception has no message, string concatenation puts the text "null" after the
        // prefix.
        android.widget.Toast.makeText(activity, "短视频加载失败：" + error.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                break;
            case 1:
        android.widget.Toast.makeText(activity, "分集加载失败：" + error.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                break;
            case 2:
        activity.searchSubmitted = false;
        android.widget.Toast.makeText(activity, "搜索失败：" + error.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                break;
            default:
        // PageLoader posts mode 3 for a failed drama-list page, and that failure is handled here.
        activity.dramaLoading = false;
        android.widget.Toast.makeText(activity, "短剧列表加载失败：" + error.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
