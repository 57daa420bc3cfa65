/*
 * Turns touch gestures on the player into MainActivity actions. A vertical swipe steps through the
 * current content, and playMode picks short items (2), episodes (1) or live channels (any other
 * value). A double tap toggles play/pause, and a single tap toggles the overlays or the channel
 * page. onDown clears controlsHidden and a handled swipe sets it again, so one touch sequence
 * steps at most once.
 */
package app.player;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brivetor.live.MainActivity;

/**
 * Touch handling for the player, branching on listMode and playMode.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final MainActivity activity;

    public GestureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // While the channel list or search panel is showing, a double tap is consumed without
        // changing playback.
        if (activity.listMode || (activity.searchPanel != null && activity.searchPanel.getVisibility() == View.VISIBLE)) return true;
        activity.togglePlayPause();
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        activity.controlsHidden = false;
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        // A scroll with no start event, or one after a step in the same touch, is left unhandled.
        if (activity.listMode || activity.controlsHidden || e1 == null) return false;
        float totalY = e2.getY() - e1.getY();
        // A step needs more than 110 px of vertical travel that also exceeds horizontal travel;
        // e.g. dy −150 with dx 40 counts as an upward swipe.
        if (Math.abs(totalY) > 110.0f && Math.abs(totalY) > Math.abs(e2.getX() - e1.getX())) {
            activity.controlsHidden = true;
            if (activity.playMode == 2) {
                // Swiping up (negative totalY) moves forward and swiping down moves back, in every
                // play mode.
                if (totalY < 0) activity.nextShortItem(); else activity.previousShortItem();
                activity.showShortControls();
            } else if (activity.playMode == 1) {
                if (totalY < 0) activity.nextEpisode(); else activity.previousEpisode();
            } else {
                java.util.ArrayList<Channel> ch = activity.channels;
                // Channel stepping wraps at both ends: with 5 channels, up from index 4 goes to 0
                // and down from 0 goes to 4.
                if (totalY < 0) activity.playChannel(activity.channelIndex + 1 < ch.size() ? activity.channelIndex + 1 : 0);
                else activity.playChannel(activity.channelIndex - 1 < 0 ? ch.size() - 1 : activity.channelIndex - 1);
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // In play modes 1 and 2 a tap toggles the overlay. Otherwise it toggles the channel page.
        if ((activity.playMode == 1 || activity.playMode == 2) && activity.controlBar != null) {
            if (activity.controlBar.getVisibility() == View.VISIBLE) {
                activity.hideOverlays();
            } else {
                activity.showShortControls();
            }
            return true;
        }
        if (activity.listMode) {
            activity.hideChannelPage();
        } else {
            activity.showChannelPage();
        }
        return true;
    }
}
