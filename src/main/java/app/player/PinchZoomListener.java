/*
 * Pinch-zoom handler that multiplies activity.playbackScale by each scale step, capping it at 5.0
 * and snapping small values back to 1.0. It also switches resizeMode between 0 and 1 and saves it
 * under "resize_mode". Starting a pinch forces mode 1. Ending below 1.08 restores scale 1.0 and
 * mode 0. Each mode change relabels resizeButton and shows a toast.
 */
package app.player;

import android.content.Context;
import android.view.ScaleGestureDetector;
import android.widget.Toast;

import com.brivetor.live.MainActivity;

public final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final MainActivity activity;

    public PinchZoomListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector d) {
        activity.playbackScale *= d.getScaleFactor();
        if (activity.playbackScale > 5.0f) activity.playbackScale = 5.0f;
        // The snap applies only while shrinking; e.g. 1.1 × 0.95 = 1.045 becomes 1.0, but growing
        // through that band is left alone.
        if (activity.playbackScale < 1.08f && d.getScaleFactor() < 1.0f) activity.playbackScale = 1.0f;
        activity.applyVideoScale();
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector d) {
        if (activity.resizeMode == 0) {
            activity.resizeMode = 1;
            activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("resize_mode", activity.resizeMode).apply();
            activity.applyResizeMode();
            if (activity.resizeButton != null) activity.resizeButton.setText(activity.resizeModeLabel());
            Toast.makeText(activity, "画面已拉伸铺满", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector d) {
        // This uses the same 1.08 threshold as onScale, so a pinch that ends only slightly above
        // 1.0 also resets fully.
        if (activity.playbackScale < 1.08f) {
            activity.playbackScale = 1.0f;
            activity.applyVideoScale();
            if (activity.resizeMode != 0) {
                activity.resizeMode = 0;
                activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("resize_mode", activity.resizeMode).apply();
                activity.applyResizeMode();
                if (activity.resizeButton != null) activity.resizeButton.setText(activity.resizeModeLabel());
                Toast.makeText(activity, "已恢复适应画面", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
