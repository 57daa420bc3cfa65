/*
 * Covers live channels: the default channel and its start-up bitrate cap, the grouped channel list
 * with its header rows, wrap-around switching by key and swipe, backup streams on failure,
 * watchdog reconnects, and live rooms that must be resolved. Tests change entries in the streams
 * map to make a stream fail or end. restoreStreams puts those entries back after each test, and
 * index finds a channel's position by name so tests don't rely on the list order. Playback is
 * checked through the address that playing reports and the player's state.
 */
package com.brivetor.live;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Player;

import app.player.Channel;
import app.player.GestureListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brivetor.live.TestSupport.playing;
import static com.brivetor.live.TestSupport.toasted;
import static com.brivetor.live.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveTest extends AppTest {
    @After
    public void restoreStreams() {
        standIns.streams.streams.put("/live/cctv1", 0);
        standIns.streams.streams.put("/live/cctv1-b1", 0);
        standIns.streams.streams.put("/live/hnws", 0);
    }

    int index(String name) {
        // A linear search over channels by name; a missing name fails the test with that name as
        // the message.
        for (int i = 0; i < a.channels.size(); i++) if (a.channels.get(i).name.equals(name)) return i;
        throw new AssertionError(name);
    }

    @Test
    public void startPlaysTheDefaultChannelFromThePlaylist() {
        assertTrue(until(() -> a.player.getPlaybackState() == Player.STATE_READY));
        assertEquals("\u6e56\u5dde\u65b0\u95fb\u7efc\u5408", a.channels.get(a.channelIndex).name);
        assertEquals("http://tv-stream.example/live/hzxw", playing(a));
        // sorted by the fixed group order, rooms after the playlist groups
        assertEquals("\u592e\u89c6\u9891\u9053", a.channels.get(0).group);
        assertEquals("huya", a.channels.get(a.channels.size() - 2).platform);
        // Playback starts with video capped at 900000 bit/s.
        assertEquals(900000, a.player.getTrackSelectionParameters().maxVideoBitrate);
        // the cap is lifted once enough is buffered, or after 8 more checks 2.5 s apart: up to 24 s
        // of the looper's clock, or about 75 s where the watchdog's two reconnects start it over
        for (int s = 0; s < 160 && a.liveLoading; s++) TestSupport.run(500);
        // 160 runs of 500 ms bound the wait at 80 s, just past the 75 s case.
        assertFalse(a.liveLoading);
        assertEquals(Integer.MAX_VALUE, a.player.getTrackSelectionParameters().maxVideoBitrate);
    }

    @Test
    public void channelListShowsHeadersAndPlaysThePickedRow() {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, a.listPanel.getVisibility());
        ListView list = a.channelList;
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("\u2014 \u592e\u89c6\u9891\u9053 \u2014", header.getText().toString());
        // Group headers are disabled, so they cannot be picked.
        assertFalse(list.getAdapter().isEnabled(0));
        int row = a.groupedItems.indexOf(a.channels.get(index("\u6d59\u6c5f\u536b\u89c6")));
        // a header's view reused for a channel row leaves that row's touches to the list
        View reused = list.getAdapter().getView(row, header, list);
        assertTrue(reused.isEnabled());
        assertFalse(reused.isClickable());
        // Picking a row closes the list panel and plays that row's channel.
        list.performItemClick(null, row, row);
        assertEquals(View.GONE, a.listPanel.getVisibility());
        assertEquals("http://tv-stream.example/live/zjws", playing(a));
        // CENTER reopens the list, and BACK closes it with listMode off.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, a.listPanel.getVisibility());
        assertFalse(a.listMode);
    }

    @Test
    public void switchingWrapsAtBothEnds() {
        // From the last index, UP wraps to 0, and DOWN from 0 wraps back to the last.
        a.playChannel(a.channels.size() - 1);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, a.channelIndex);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(a.channels.size() - 1, a.channelIndex);
        a.playChannel(0);
        GestureListener gestures = new GestureListener(a);
        gestures.onDown(null);
        // A downward drag of 300 px (y from 100 to 400, distanceY -300) acts like DOWN: it
        // switches to the previous channel, wrapping from index 0 to the last.
        gestures.onScroll(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0),
                MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 400, 0), 0, -300);
        assertEquals(a.channels.size() - 1, a.channelIndex);
    }

    @Test
    public void failingStreamMovesToItsBackupAndStopsAfterTwoRounds() {
        // Without the main stream, the channel plays its first backup. With both gone, two rounds
        // through the backups end in a player error, and 3 s more starts no third round.
        standIns.streams.streams.remove("/live/cctv1");
        a.playChannel(index("CCTV-1 \u7efc\u5408"));
        assertTrue(until(() -> "http://tv-stream.example/live/cctv1-b1".equals(playing(a))
                && a.player.getPlaybackState() == Player.STATE_READY));
        standIns.streams.streams.remove("/live/cctv1-b1");
        a.playChannel(index("CCTV-1 \u7efc\u5408"));
        assertTrue(until(() -> a.backupRound == 2 && a.backupUrls.isEmpty() && a.player.getPlayerError() != null));
        TestSupport.run(3000);
        assertEquals(2, a.backupRound);
        assertEquals(Player.STATE_IDLE, a.player.getPlaybackState());
    }

    @Test
    public void silentOrEndedLiveStreamReconnectsWithItsToast() {
        // an endless stream completes no load: the 5 s watchdog reconnects after 20 s
        a.playChannel(index("\u6e56\u5357\u536b\u89c6"));
        assertTrue(until(() -> a.player.getPlaybackState() == Player.STATE_READY));
        int round = a.backupRound;
        // 26 s is past the 20 s silence limit, so exactly one reconnect round has started.
        TestSupport.run(26000);
        assertEquals(round + 1, a.backupRound);
        assertTrue(toasted("\u4fe1\u53f7\u4e2d\u65ad\uff0c\u6b63\u5728\u91cd\u8fde\u2026"));
        // an end starts the channel over too
        standIns.streams.streams.put("/live/hnws", 1);
        a.playChannel(index("\u6e56\u5357\u536b\u89c6"));
        assertTrue(until(() -> a.backupRound >= 1));
    }

    @Test
    public void liveRoomsResolveAndPlayAndAnOfflineRoomToasts() {
        a.playChannel(index("\u864e\u7259\u4e00\u8d77\u770b"));
        assertTrue(until(() -> "http://tv-stream.example/huya/880201-al".equals(playing(a))));
        assertEquals(1, a.backupUrls.size());
        a.playChannel(index("B\u7ad9\u76f4\u64ad\u95f4"));
        assertTrue(until(() -> "http://tv-stream.example/bili/7734200".equals(playing(a))));
        // A room built with null as its third argument is resolved from its platform and id. This
        // id resolves to nothing, so a toast naming the room is shown.
        a.channels.add(new Channel("\u79bb\u7ebf\u623f\u95f4", "g", null, "huya", "880202"));
        a.playChannel(a.channels.size() - 1);
        assertTrue(until(() -> toasted("\u79bb\u7ebf\u623f\u95f4 \u89e3\u6790\u5931\u8d25\uff08\u53ef\u80fd\u672a\u5f00\u64ad\uff09")));
    }
}
