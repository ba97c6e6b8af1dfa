/*
 * Drives the player's controls against the local backend's clip list. It covers browsing to both
 * ends of a list that grows by pages, the prefetch window set by Config.cacheRange, playback
 * control by touch and lifecycle, one rating per clip, sharing, external links and the ad counter.
 * Whenever a step lands on a clip whose files are not ready, the test waits on the player's
 * loading flag. The ids helper snapshots the normal list so tests can check it for repeats and
 * dropped clips.
 */
package net.almeto.vinedir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.almeto.vinedir.util.CacheMode;
import net.almeto.vinedir.util.Config;
import net.almeto.vinedir.util.VideoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestBase {

    private static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        // The list can grow while the test runs, so the count is re-read on every pass and the
        // result is only a snapshot.
        for (int i = 0; i < VideoCache.count(CacheMode.MODE01_NORMAL); i++) {
            ids.add(VideoCache.idAt(CacheMode.MODE01_NORMAL, i));
        }
        return ids;
    }

    @Test
    public void browsingMovesThroughTheListToItsEnds() throws Exception {
        Activity02_Vine player = startPlayer(true).get();

        click(player, R.id.imageViewLeft);
        // At index 0 a left tap only shows a toast, and the left arrow switches to its end art.
        assertTrue(ShadowToast.showedToast("This is the first video !"));
        assertEquals(R.drawable.btn_arrow12, art(player, R.id.imageViewLeft));
        assertEquals(R.drawable.btn_arrow21, art(player, R.id.imageViewRight));

        click(player, R.id.imageViewRight);
        assertEquals("ben", text(player, R.id.textViewNick));
        // Once the player leaves the first clip, the left arrow returns to its normal art.
        assertEquals(R.drawable.btn_arrow11, art(player, R.id.imageViewLeft));
        click(player, R.id.imageViewRight);
        // clip 4 was asked for one step ago and has not reported yet
        click(player, R.id.imageViewRight);
        // Landing on a clip that is not ready sets loading and shows the logo until the clip is
        // ready.
        assertTrue(player.loading);
        assertEquals(View.VISIBLE, player.findViewById(R.id.imageViewLogo).getVisibility());
        waitFor(() -> !player.loading);
        assertEquals("dora", text(player, R.id.textViewNick));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.imageViewLogo).getVisibility());

        // the next page was appended without repeats, and clip 5, whose video is gone, was dropped
        waitFor(() -> VideoCache.count(CacheMode.MODE01_NORMAL) == 13);
        assertFalse(ids().contains(5));
        // A set the same size as the list shows that no id occurs twice.
        assertEquals(13, new HashSet<>(ids()).size());

        // Steps right up to the last index, waiting after each step so that no tap lands while a
        // clip is still loading.
        while (VideoCache.currentIndex(CacheMode.MODE01_NORMAL) + 1 < VideoCache.count(CacheMode.MODE01_NORMAL)) {
            click(player, R.id.imageViewRight);
            waitFor(() -> !player.loading);
        }
        assertEquals("nil", text(player, R.id.textViewNick));
        // On the last clip the right arrow shows its end art, and a further tap only shows a
        // toast.
        assertEquals(R.drawable.btn_arrow22, art(player, R.id.imageViewRight));
        click(player, R.id.imageViewRight);
        assertEquals("This is the last video !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePrefetchWindowFollowsTheIndex() throws Exception {
        Activity02_Vine player = startPlayer(true).get();
        File folder = new File(player.getExternalCacheDir(), "video1");
        // a small card keeps only clips up to three steps away
        Config.cacheRange = 3;

        // The range is set after startup but before any step, so it governs every step. Four steps
        // right reach index 4.
        for (int step = 0; step < 4; step++) {
            click(player, R.id.imageViewRight);
            waitFor(() -> !player.loading);
        }
        // at index 4, clips at index 2..6 are downloaded
        waitFor(() -> VideoCache.itemById(CacheMode.MODE01_NORMAL, VideoCache.idAt(CacheMode.MODE01_NORMAL, 6)).isReady());
        // Indexes 2 to 6, within two steps of index 4, have files, while indexes 1 and 7, three
        // steps away, do not. A clip is therefore kept only while its distance from the current
        // index is below cacheRange.
        for (int i = 2; i <= 6; i++) {
            assertTrue(new File(folder, VideoCache.idAt(CacheMode.MODE01_NORMAL, i) + ".video").exists());
        }
        // Index 6's id is saved to check that stepping back removes its files.
        int ahead = VideoCache.idAt(CacheMode.MODE01_NORMAL, 6);
        assertFalse(new File(folder, VideoCache.idAt(CacheMode.MODE01_NORMAL, 7) + ".video").exists());
        // clip at index 1, three behind, went when index 4 was reached
        assertFalse(new File(folder, VideoCache.idAt(CacheMode.MODE01_NORMAL, 1) + ".video").exists());

        // Back at index 3, index 6 is three steps away and loses both its video and its avatar,
        // while index 0, also three steps away, is never fetched.
        click(player, R.id.imageViewLeft);
        assertFalse(new File(folder, ahead + ".video").exists());
        assertFalse(new File(folder, ahead + ".avatar").exists());
        assertFalse(new File(folder, VideoCache.idAt(CacheMode.MODE01_NORMAL, 0) + ".video").exists());
    }

    @Test
    public void aTouchTogglesPlaybackAndLeavingPausesIt() throws Exception {
        ActivityController<Activity02_Vine> controller = startPlayer(true);
        Activity02_Vine player = controller.get();
        // Playback starts as soon as the player opens on a cached clip.
        assertTrue(player.videoView.isPlaying());

        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN event at (10,10) toggles playback, and the same event object is reused
        // for the second toggle.
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        player.videoView.dispatchTouchEvent(touch);
        assertFalse(player.videoView.isPlaying());
        // A pause and resume while touch-paused leaves the clip paused, so resume restores the
        // user's choice instead of always playing.
        controller.pause().resume();
        assertFalse(player.videoView.isPlaying());
        player.videoView.dispatchTouchEvent(touch);
        assertTrue(player.videoView.isPlaying());

        // While playing, pausing the activity stops the clip and resuming starts it again.
        controller.pause();
        assertFalse(player.videoView.isPlaying());
        controller.resume();
        assertTrue(player.videoView.isPlaying());

        MediaPlayer mediaPlayer = new MediaPlayer();
        // The prepared callback is called directly with a fresh MediaPlayer to check that the
        // player makes clips loop.
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(mediaPlayer);
        assertTrue(mediaPlayer.isLooping());
    }

    @Test
    public void eachClipIsRatedOnceAtTheBackend() throws Exception {
        Activity02_Vine player = startPlayer(true).get();

        click(player, R.id.imageViewLike);
        assertEquals("Vine liked", ShadowToast.getTextOfLatestToast());
        // The backend records a score per clip id. waitFor is needed because the rating request
        // runs in the background.
        waitFor(() -> backend.score(1) == 1);
        // A second rating of the same clip, even the opposite one, is refused in the app; the
        // unchanged score of clip 1 below shows it never reached the backend.
        click(player, R.id.imageViewDislike);
        assertEquals("Already rated !", ShadowToast.getTextOfLatestToast());

        // Rating the next clip is independent of the first clip's rating.
        click(player, R.id.imageViewRight);
        click(player, R.id.imageViewDislike);
        assertEquals("Vine disliked !", ShadowToast.getTextOfLatestToast());
        waitFor(() -> backend.score(2) == -1);
        assertEquals(1, backend.score(1));
    }

    @Test
    public void shareOffersTheClipsLink() throws Exception {
        Activity02_Vine player = startPlayer(true).get();

        click(player, R.id.imageViewShare);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser, and the actual send intent travels inside it as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Cat meets cucumber", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the clip's page link, ending in its id, 1.
        assertEquals("http://www.clipindex.example/clip/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksFallBackToTheWebWhereNoAppTakesTheScheme() throws Exception {
        Activity02_Vine player = startPlayer(true).get();
        // With checkActivities on, startActivity fails for intents that no registered activity can
        // take, so the app's fallback path runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        shadowOf(player.getPackageManager()).addActivityIfNotPresent(browser);
        // At first only http resolves, so each button falls back to its web address.
        shadowOf(player.getPackageManager()).addIntentFilterForActivity(browser, filter(Intent.ACTION_VIEW, "http"));

        click(player, R.id.imageViewTopAction2);
        assertEquals("http://www.facebook.com/clipdirectory", shadowOf(player).getNextStartedActivity().getDataString());
        click(player, R.id.imageViewTopAction3);
        assertEquals("http://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", shadowOf(player).getNextStartedActivity().getDataString());
        click(player, R.id.imageViewTopAction4);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.clipdirectory",
            shadowOf(player).getNextStartedActivity().getDataString());

        // Once the browser also takes fb and market, the app uses those schemes for the same
        // buttons.
        shadowOf(player.getPackageManager()).addIntentFilterForActivity(browser, filter(Intent.ACTION_VIEW, "fb"));
        shadowOf(player.getPackageManager()).addIntentFilterForActivity(browser, filter(Intent.ACTION_VIEW, "market"));
        click(player, R.id.imageViewTopAction2);
        assertEquals("fb://page/000000000000000", shadowOf(player).getNextStartedActivity().getDataString());
        click(player, R.id.imageViewTopAction4);
        assertEquals("market://details?id=com.example.clipdirectory", shadowOf(player).getNextStartedActivity().getDataString());
    }

    private static IntentFilter filter(String action, String scheme) {
        // The DEFAULT category is required because implicit startActivity intents carry it and
        // match only filters that declare it.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        return filter;
    }

    @Test
    public void everyFortiethClipShowsAnAd() throws Exception {
        Activity02_Vine player = startPlayer(true).get();
        // With 38 clips already counted, the first step makes 39 and shows no ad, and the second
        // reaches 40 and shows one.
        Config.clipsSinceAd = 38;

        click(player, R.id.imageViewRight);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(player, R.id.imageViewRight);
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        assertEquals("Ad", shadowOf(ad).getTitle().toString());
        // The counter restarts at 0 once the ad is shown.
        assertEquals(0, Config.clipsSinceAd);
    }

}
