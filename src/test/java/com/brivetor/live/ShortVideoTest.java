/*
 * Tests MainActivity's short-video feed under Robolectric against a served catalogue of 25 items,
 * which the app loads a page at a time, as the list sizes 10 and 20 show. enterFeed is the shared
 * precondition for every test. It shows that switchPage(2) only leaves a DelayedTask pending, then
 * sets the tab and loads page one itself, and waits until item 1 has reached READY and been
 * stopped, so each test starts idle on index 0. The tests then move through the feed by keys,
 * swipes, buttons and direct calls, checking the index, the URL cache, toasts, saved progress and
 * the info line. URL resolution runs on background threads, so results are awaited with until,
 * which polls the main looper.
 */
package com.brivetor.live;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.media3.common.Player;

import app.player.ChannelInfo;
import app.player.DelayedTask;
import app.player.GestureListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brivetor.live.TestSupport.playing;
import static com.brivetor.live.TestSupport.toasted;
import static com.brivetor.live.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Short videos sit behind the licence check, which stays in force under Robolectric; after showing
 * that, the tests start the feed the way switchPage(TAB_SHORT) does past the check.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest extends AppTest {
    static final String SHORT = "http://tv-stream.example/short/";
    void enterFeed() {
        a.switchPage(2);
        assertTrue(a.pendingAction instanceof DelayedTask);
        a.closeLicensePanel();
        a.currentTab = 2;
        // under Robolectric a short item can play out within one poll step, so the player is
        // stopped by its own READY on item 1, and the feed stays there
        a.player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state != Player.STATE_READY || !(SHORT + "BV1st00001").equals(playing(a))) return;
                a.player.stop();
                a.player.removeListener(this);
            }
        });
        // Asks for the first page of the feed, which the rest of enterFeed expects to start item 1
        // playing.
        a.loadMoreShort(1);
        // IDLE together with item 1 as the current media item shows the listener above has fired,
        // so later steps begin from a player that will not advance by itself.
        assertTrue(until(() -> a.player.getPlaybackState() == Player.STATE_IDLE
                && (SHORT + "BV1st00001").equals(playing(a))));
    }

    @Test
    public void firstEntryPlaysItemOneWithItsInfoAndPrefetchesTheNextThree() {
        enterFeed();
        // Item 1 has duration 60 * (1 % 4) + 1 = 61 s in the catalogue, shown as 1:01, and author
        // AUTHORS[1 % 3]. The line gives position, author and duration, then the title.
        assertEquals("\u7b2c 1 / 10 \u6761 \u00b7 \u5c0f\u53a8\u623f \u00b7 1:01\n\u77ed\u89c6\u9891 1", a.shortInfoView.getText().toString());
        // Entering the feed fetches the URLs of the next three items, 2 to 4, ahead of time.
        assertTrue(until(() -> a.shortUrlCache.size() == 3));
        assertTrue(a.shortUrlCache.containsKey("BV1st00004"));
        // the end of an item plays the next one, taken from the cache
        a.player.prepare();
        // prepare restarts item 1, and when it ends the feed moves to index 1 and the stream for
        // item 2 is requested.
        assertTrue(until(() -> a.shortIndex >= 1 && standIns.streams.referers.containsKey("/short/BV1st00002")));
        assertEquals("https://www.bilibili.com", standIns.streams.referers.get("/short/BV1st00001"));
        // Playing item 2 takes its URL out of the cache.
        assertFalse(a.shortUrlCache.containsKey("BV1st00002"));
        // and the end of item 2 goes on to item 3
        assertTrue(until(() -> a.shortIndex >= 2));
    }

    @Test
    public void keysSwipesAndButtonsMoveThroughTheFeedAndPastItsEnd() {
        enterFeed();
        key(KeyEvent.KEYCODE_DPAD_UP);
        // Up on the first item only shows a toast and leaves the index at 0.
        assertTrue(toasted("\u5df2\u7ecf\u662f\u7b2c\u4e00\u6761\u4e86"));
        assertEquals(0, a.shortIndex);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, a.shortIndex);
        GestureListener gestures = new GestureListener(a);
        gestures.onDown(null);
        // A drag from y 400 to y 100, 300 px upward, counts as a swipe to the next item, taking
        // the index from 1 to 2. onDown is called first so the gesture has a start.
        gestures.onScroll(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0),
                MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 100, 0), 0, 300);
        assertEquals(2, a.shortIndex);
        a.prevButton.performClick();
        assertEquals(1, a.shortIndex);
        // Index 9 is the last of the ten loaded items, so next has nothing to play yet.
        a.playShortItem(9);
        a.nextButton.performClick();
        // The wanted index waits in pendingShortIndex while page 2 loads, after which the list
        // holds 20 and item 11 is requested.
        assertEquals(10, a.pendingShortIndex);
        assertTrue(until(() -> a.shortList.size() == 20 && a.shortIndex >= 10 && standIns.streams.referers.containsKey("/short/BV1st00011")));
    }

    @Test
    public void prefetchKeepsAtMostSixResolvedUrls() {
        enterFeed();
        for (int index : new int[] {3, 6}) {
            // Each round waits for the previous prefetch thread to end, so two prefetches never
            // run at once.
            assertTrue(until(() -> !a.shortPreloadThread.isAlive()));
            a.shortIndex = index;
            a.preloadNextShort();
        }
        assertTrue(until(() -> !a.shortPreloadThread.isAlive() && a.shortUrlCache.containsKey("BV1st00010")));
        // Prefetches from indices 0, 3 and 6 cover items 2 to 10, nine ids, but the cache is
        // expected to hold six, with item 10 kept and item 2 dropped.
        assertEquals(6, a.shortUrlCache.size());
        assertFalse(a.shortUrlCache.containsKey("BV1st00002"));
    }

    @Test
    public void failedItemsAreSkippedFiveInARowAtMost() {
        enterFeed();
        // Waits for the prefetch to finish before the list is replaced, so nothing still reads the
        // old items.
        assertTrue(until(() -> !a.shortPreloadThread.isAlive()));
        a.shortList.clear();
        for (int i = 0; i < 8; i++) {
            ChannelInfo bad = new ChannelInfo();
            // The catalogue has no such ids, so playurl answers each of them with code -404.
            bad.id = "BVgone" + i;
            a.shortList.add(bad);
        }
        a.playShortItem(0);
        assertTrue(until(() -> toasted("\u77ed\u89c6\u9891\u8fde\u7eed\u64ad\u653e\u5931\u8d25")));
        // The per-item toast carries the message the API sends with that error.
        assertTrue(toasted("\u8fd9\u6761\u53d6\u4e0d\u5230\u64ad\u653e\u5730\u5740\uff08\u5565\u90fd\u6728\u6709\uff09\uff0c\u6362\u4e0b\u4e00\u6761"));
        TestSupport.run(1000);
        // After the run of failures the feed is expected to rest at index 5 with shortFailCount
        // back at 0, rather than go on to the last index, 7.
        assertEquals(5, a.shortIndex);
        assertEquals(0, a.shortFailCount);
    }

    @Test
    public void leavingSavesTheFeedAndBackReturnsToLive() throws Exception {
        enterFeed();
        a.nextShortItem();
        // Stopping the player keeps the end of item 2 from moving the index past 1 before the
        // save.
        a.player.stop();
        assertEquals(1, a.shortIndex);
        // Stopping the activity is expected to write the feed as JSON under short_progress in its
        // preferences.
        TestSupport.controller.pause().stop();
        JSONObject saved = new JSONObject(a.getPreferences(Context.MODE_PRIVATE).getString("short_progress", ""));
        assertEquals(1, saved.getInt("idx"));
        // fresh is 2 after only the first page has been loaded.
        assertEquals(2, saved.getInt("fresh"));
        assertEquals(10, saved.getJSONArray("list").length());
        assertEquals("BV1st00002", saved.getJSONArray("list").getJSONObject(1).getString("id"));
        TestSupport.controller.start().resume();
        // Back from the feed returns to live mode and tab 0, and the live channel plays again.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(0, a.playMode);
        assertEquals(0, a.currentTab);
        assertTrue(until(() -> "http://tv-stream.example/live/hzxw".equals(playing(a))
                && a.player.getPlaybackState() == Player.STATE_READY));
    }

    @Test
    public void infoLineFormatsDurations() {
        enterFeed();
        ChannelInfo item = a.shortList.get(0);
        // An empty author leaves its field out of the line.
        item.author = "";
        // 3725 s is 1 h, 2 min and 5 s, so the hours are shown: 1:02:05.
        item.duration = 3725;
        a.updateShortInfo(item);
        assertEquals("\u7b2c 1 / 10 \u6761 \u00b7 1:02:05\n\u77ed\u89c6\u9891 1", a.shortInfoView.getText().toString());
        // Duration 0 leaves the duration out too, so only the position remains on the first line.
        item.duration = 0;
        a.updateShortInfo(item);
        assertEquals("\u7b2c 1 / 10 \u6761\n\u77ed\u89c6\u9891 1", a.shortInfoView.getText().toString());
    }
}
