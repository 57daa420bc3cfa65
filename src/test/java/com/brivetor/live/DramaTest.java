/*
 * Covers the drama page: category loading with paging, the category picker, keyword search, the
 * episode list and BACK, episode playback with preloading, unplayable streams, the retry stages
 * after player errors, episode stepping by key and button, and cover images. Most steps load on
 * background threads, so tests wait with until for flags such as dramaLoading, searchSubmitted and
 * showingEpisodes to settle. openPage and openDrama build on each other to reach a drama's episode
 * list through a search. playBehindTheGate then starts a ChannelLoader directly with the same
 * height rule the app uses, because the licence check would otherwise hold the play request.
 */
package com.brivetor.live;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import app.compat.ContentRepository;
import app.player.ChannelLoader;
import app.player.DelayedTask;
import app.player.DispatchTask;
import app.player.DramaInfo;
import app.player.EpisodeStream;
import app.player.PlayEpisodeTask;
import app.player.ScrollListener;
import app.player.SearchLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.brivetor.live.TestSupport.playing;
import static com.brivetor.live.TestSupport.toasted;
import static com.brivetor.live.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drama page sits behind the licence check, which stays in force under Robolectric; after
 * showing that, the tests call what the check would have let run.
 */
@RunWith(RobolectricTestRunner.class)
public class DramaTest extends AppTest {
    void openPage() {
        // showDramaPage loads in the background; the wait ends when loading is over and at least
        // one drama is listed.
        a.showDramaPage();
        assertTrue(until(() -> !a.dramaLoading && a.dramaList.size() > 0));
    }

    /** Opens drama `title` from a search, as a pick in the grid does. */
    void openDrama(String title) {
        openPage();
        // If an earlier drama's episodes are still listed, handleBack first steps out to the
        // results grid.
        if (a.showingEpisodes) a.handleBack();
        a.searchInput.setText(title);
        // On this page, qualityButton submits the keyword typed in searchInput; searchSubmitted
        // clears once the results arrive.
        a.qualityButton.performClick();
        assertTrue(until(() -> !a.searchSubmitted));
        // Clicking position 0 picks the first match, and the wait checks that the episodes now
        // shown belong to the drama with that title.
        a.dramaGrid.performItemClick(null, 0, 0);
        assertTrue(until(() -> a.showingEpisodes && a.currentDramaInfo != null && title.equals(a.currentDramaInfo.title)));
    }

    /** What loadEpisode starts once past the licence check. */
    void playBehindTheGate(int index) {
        a.closeLicensePanel();
        a.playMode = 1;
        a.dramaIndex = index;
        // From the second retry on, the stream is asked for at no more than 360p. For example,
        // episodeRetryCount 2 gives 360, while 0 or 1 give ContentRepository.maxResolution.
        int maxHeight = a.episodeRetryCount >= 2 ? 360 : ContentRepository.maxResolution;
        // The loader runs on its own thread with the episode key, height cap, title and index, and
        // the test does not wait for it here.
        new Thread(new ChannelLoader(a, (String) a.currentDrama.episodes.get(index), maxHeight, a.currentDramaInfo.title, index)).start();
    }

    @Test
    public void pageLoadsByCategoryAndPagesUntilTheApiHasNoMore() {
        // Opening the page first shows the licence panel and keeps a DelayedTask to run once the
        // check lets it.
        a.switchPage(1);
        assertEquals(View.VISIBLE, a.licensePanel.getVisibility());
        assertTrue(a.pendingAction instanceof DelayedTask);
        a.closeLicensePanel();
        openPage();
        // The first row shows its title with the group label hidden; the second row shows its
        // group label.
        View row = a.dramaAdapter.getView(0, null, a.dramaGrid);
        assertEquals("\u9006\u88ad\u4eba\u751f", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.group).getVisibility());
        assertEquals(View.VISIBLE, a.dramaAdapter.getView(1, null, a.dramaGrid).findViewById(R.id.group).getVisibility());
        // the grid's scroll listener asks for page 2 (4 more) near the end, and then no more
        assertTrue(until(() -> !a.dramaLoading && a.dramaList.size() == 12));
        assertTrue(a.dramaNoMore);
        // With dramaNoMore set, a scroll near the end (items 6 to 11 of 12) starts no load, and
        // dramaPage stays at 2.
        new ScrollListener(0, a).onScroll(a.dramaGrid, 6, 6, 12);
        assertFalse(a.dramaLoading);
        assertEquals(2, a.dramaPage);
    }

    @Test
    public void categoryChoiceIsStoredAndReloadsThePage() {
        openPage();
        a.categoryButton.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\u6f2b\u5267", shadowOf(picker).getItems()[1].toString());
        // Picking item 1 reloads the list with 3 dramas, stores "COMIC" under "drama_category",
        // and relabels the button.
        shadowOf(picker).clickOnItem(1);
        assertTrue(until(() -> !a.dramaLoading && a.dramaList.size() == 3));
        assertEquals("\u4fee\u4ed9\u5c0f\u5e08\u5f1f", ((DramaInfo) a.dramaList.get(0)).title);
        assertEquals("COMIC", a.getPreferences(Context.MODE_PRIVATE).getString("drama_category", null));
        assertEquals("\u6f2b\u5267 \u25be", a.categoryButton.getText().toString());
        TestSupport.finish();
        // Category is set to 1 before relaunch, yet it comes back as 2, so the stored choice wins
        // at start-up.
        ContentRepository.category = 1;
        a = TestSupport.launch();
        assertEquals(2, ContentRepository.category);
        assertEquals("\u6f2b\u5267 \u25be", a.categoryButton.getText().toString());
    }

    @Test
    public void searchListsMatchesAndRefusesAnEmptyKeyword() {
        openPage();
        a.searchInput.setText("\u603b\u88c1");
        a.qualityButton.performClick();
        assertTrue(until(() -> !a.searchSubmitted));
        // A search switches to searchMode, and the adapter then lists only the matches, here one.
        assertTrue(a.searchMode);
        assertEquals(1, a.dramaAdapter.getCount());
        assertEquals("\u9738\u9053\u603b\u88c1", ((DramaInfo) a.dramaAdapter.getItem(0)).title);
        // page 1 of a repeated search replaces the results
        new SearchLoader(a, "\u603b\u88c1", 1, 0).run();
        assertEquals(1, a.dramaAdapter.getCount());
        // A keyword with no match shows a toast instead of a list.
        a.searchInput.setText("\u4e0d\u5b58\u5728\u7684\u5267");
        a.qualityButton.performClick();
        assertTrue(until(() -> toasted("\u6ca1\u6709\u627e\u5230\u76f8\u5173\u77ed\u5267")));
        // A whitespace-only keyword is refused on the click itself: the toast is checked without
        // until.
        a.searchInput.setText("  ");
        a.qualityButton.performClick();
        assertTrue(toasted("\u8bf7\u8f93\u5165\u641c\u7d22\u5173\u952e\u8bcd"));
    }

    @Test
    public void pickingADramaListsItsEpisodesAndBackStepsOut() {
        openDrama("\u9738\u9053\u603b\u88c1");
        // This drama has 4 episodes, each a numbered row. Setting dramaIndex to 1 adds a trailing
        // marker to row 1 only.
        assertEquals(4, a.dramaAdapter.getCount());
        assertEquals("\u7b2c 1 \u96c6", ((TextView) a.dramaAdapter.getView(0, null, a.dramaGrid)).getText().toString());
        a.dramaIndex = 1;
        assertEquals("\u7b2c 2 \u96c6  \u25b6", ((TextView) a.dramaAdapter.getView(1, null, a.dramaGrid)).getText().toString());
        // BACK steps out one level at a time: from episodes to the search results, then from
        // results back to the grid with the panel still open, and finally it closes the panel.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(a.showingEpisodes);
        assertTrue(a.searchMode);
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(a.searchMode);
        assertEquals(View.VISIBLE, a.searchPanel.getVisibility());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, a.searchPanel.getVisibility());
    }

    @Test
    public void episodePlaysThroughItsSessionAndPreloadsTheNext() {
        openDrama("\u9006\u88ad\u4eba\u751f");
        // a picked episode is watched with the drama page closed
        a.dramaGrid.performItemClick(null, 0, 0);
        assertEquals(View.GONE, a.searchPanel.getVisibility());
        assertEquals(View.VISIBLE, a.licensePanel.getVisibility());
        assertEquals(0, ((PlayEpisodeTask) a.pendingAction).index);
        playBehindTheGate(0);
        // The expected address ends with the episode key and the maxResolution height, which
        // playBehindTheGate used because episodeRetryCount is still below 2.
        String first = "http://tv-stream.example/drama/r1-1/" + ContentRepository.maxResolution + "p";
        assertTrue(until(() -> first.equals(playing(a)) && a.player.getPlaybackState() >= Player.STATE_READY));
        // While episode 0 plays, episode 1 (key r1-2) is preloaded at the same height.
        assertTrue(until(() -> a.preloadedDrama != null));
        assertEquals("r1-2", a.preloadedDrama.key);
        assertTrue(((EpisodeStream) a.preloadedDrama.stream).url.endsWith("/drama/r1-2/" + ContentRepository.maxResolution + "p"));
        // the end of an episode asks for the next one, which the licence check holds
        assertTrue(until(() -> a.pendingAction instanceof PlayEpisodeTask && ((PlayEpisodeTask) a.pendingAction).index == 1));
        assertEquals(View.VISIBLE, a.licensePanel.getVisibility());
    }

    @Test
    public void hevcOnlyAndMissingStreamsAreReported() {
        openDrama("\u5c71\u6d77\u4e4b\u95f4");
        // Episode 0 of this drama ends in an error dialog, and nothing from the drama stream path
        // is played.
        playBehindTheGate(0);
        assertTrue(until(() -> "\u65e0\u6cd5\u64ad\u653e".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        assertFalse(playing(a).contains("/drama/"));
        a.handleBack();
        openDrama("\u9738\u9053\u603b\u88c1");
        // Episode 2 of the other drama has no stream address, which is reported with a toast
        // naming that episode.
        playBehindTheGate(1);
        assertTrue(until(() -> toasted("\u7b2c 2 \u96c6\u6682\u65e0\u64ad\u653e\u5730\u5740")));
    }

    @Test
    public void playerErrorsStepThroughTheFallbackStages() {
        openDrama("\u9006\u88ad\u4eba\u751f");
        a.playMode = 1;
        a.dramaIndex = 0;
        Player first = a.player;
        // Preparing an address that cannot play drives the error path. The first error sets
        // episodeRetryCount to 1, turns compatMode on and replaces the player. The second error
        // sets it to 2, and the third reports that the episode failed.
        a.player.setMediaItem(MediaItem.fromUri("http://tv-stream.example/drama/none"));
        a.player.prepare();
        assertTrue(until(() -> toasted("\u786c\u89e3\u5931\u8d25\uff0c\u6539\u7528\u8f6f\u4ef6\u89e3\u7801\u91cd\u8bd5\u2026")));
        assertEquals(1, a.episodeRetryCount);
        assertTrue(a.compatMode);
        assertNotSame(first, a.player);
        a.player.setMediaItem(MediaItem.fromUri("http://tv-stream.example/drama/none"));
        a.player.prepare();
        assertTrue(until(() -> toasted("\u964d\u4e3a\u517c\u5bb9\u753b\u8d28\u91cd\u8bd5\u2026")));
        assertEquals(2, a.episodeRetryCount);
        // from stage 2 on the stream is asked for at 360p, the preload too
        playBehindTheGate(0);
        assertTrue(until(() -> a.preloadedDrama != null));
        assertEquals("360p", ((EpisodeStream) a.preloadedDrama.stream).label);
        a.player.setMediaItem(MediaItem.fromUri("http://tv-stream.example/drama/none"));
        a.player.prepare();
        assertTrue(until(() -> toasted("\u672c\u96c6\u64ad\u653e\u5931\u8d25")));
    }

    @Test
    public void nextAndPreviousEpisodeByKeysButtonsAndSwipes() {
        openDrama("\u9006\u88ad\u4eba\u751f");
        a.closeLicensePanel();
        a.hideSearchPanel();
        a.playMode = 1;
        // dramaIndex 3 is treated as the last episode here, so UP only toasts. At index 0, DOWN
        // queues nothing; at index 1, DOWN queues index 0. So UP moves forward and DOWN moves
        // back.
        a.dramaIndex = 3;
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(toasted("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u96c6\u4e86"));
        a.dramaIndex = 0;
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertNull(a.pendingAction);
        a.dramaIndex = 1;
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, ((PlayEpisodeTask) a.pendingAction).index);
        // The panel is closed before the next click so the new pending task can be read. From
        // index 1, nextButton queues index 2.
        a.closeLicensePanel();
        a.nextButton.performClick();
        assertEquals(2, ((PlayEpisodeTask) a.pendingAction).index);
    }

    @Test
    public void coversLoadOffTheUiThreadOntoTheRowThatWantsThem() {
        openPage();
        assertTrue(until(() -> a.dramaGrid.getChildCount() > 0));
        // Each row's thumbnail is tagged with the cover address it wants, and the bitmap arrives
        // later from a background load.
        ImageView thumb = a.dramaGrid.getChildAt(0).findViewById(R.id.thumb);
        assertEquals("https://drama-api.example/cover/r1.png", thumb.getTag());
        assertTrue(until(() -> thumb.getDrawable() != null));
        // This view is tagged for a different cover, as a recycled row would be. Delivering r1's
        // bitmap to it must leave it empty, while the bitmap stays readable from ImageCache.
        ImageView recycled = new ImageView(a);
        recycled.setTag("https://drama-api.example/cover/r2.png");
        new DispatchTask("https://drama-api.example/cover/r1.png", recycled,
                app.player.ImageCache.memoryCache.get("https://drama-api.example/cover/r1.png"), 0).run();
        assertNull(recycled.getDrawable());
        assertNotNull(app.player.ImageCache.readCachedBitmap("https://drama-api.example/cover/r1.png"));
    }
}
