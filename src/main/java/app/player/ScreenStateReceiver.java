/*
 * A broadcast receiver whose behaviour depends on kind, and only kind 0 does anything. For that
 * kind it treats target as the MainActivity and acts only in listen mode. When the screen goes off
 * it detaches the video surface, and when the screen comes on it attaches the TextureView again.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.TextureView;

import com.brivetor.live.MainActivity;

/** 广播接收器：kind 为 0 时随亮屏/灭屏挂接或解除播放器画面。 */
public final class ScreenStateReceiver extends BroadcastReceiver {
    public final int kind;
    /**
     * For kind 0 this must be a MainActivity, because the cast happens outside the try blocks.
     */
    public final Object target;

    public ScreenStateReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // Broadcasts outside listen mode, or with no player, are ignored.
                if (!activity.listenMode || activity.player == null) return;
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    // Errors while attaching are swallowed, so onReceive does not throw; without a
                    // TextureView nothing is attached.
                    try {
                        TextureView view = MainActivity.findTextureView(activity.playerView);
                        if (view != null) {
                            activity.player.setVideoTextureView(view);
                        }
                    } catch (Throwable ignored) {}
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    try {
                        activity.player.clearVideoSurface();
                    } catch (Throwable ignored) {}
                }
                return;
            }
        }
    }
}
