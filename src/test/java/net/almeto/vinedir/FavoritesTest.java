/*
 * Exercises favourites in the player and in the favourites grid. Adding a favourite writes the
 * clip's line to favList in the external cache directory and a 240x240 thumbnail under fav/, named
 * by clip id; removing it empties the file and deletes the thumbnail. Without external storage,
 * the toggle and the grid button only show a toast. The grid test saves clips 1 to 3, deletes one
 * thumbnail, then checks the grid's contents and the player that a tap opens in MODE02_FAV.
 */
package net.almeto.vinedir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;

import net.almeto.vinedir.util.CacheMode;
import net.almeto.vinedir.util.ResizedDownloader;
import net.almeto.vinedir.util.VideoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTestBase {

    private static File thumb(Activity02_Vine player, int id) {
        // Thumbnails are named by clip id, so clip 1's thumbnail is fav/1.thumb.
        return new File(player.getExternalCacheDir(), "fav/" + id + ".thumb");
    }

    private static String favList(Activity02_Vine player) throws Exception {
        // The file is read as UTF-8 so the comparison sees exactly the characters the app wrote.
        return new String(Files.readAllBytes(new File(player.getExternalCacheDir(), "favList").toPath()), "UTF-8");
    }

    /** Marks the current clip as a favourite and waits until its thumbnail is stored. */
    private static void addFavorite(Activity02_Vine player) throws Exception {
        click(player, R.id.imageAddFav);
        // The thumbnail is written by a ResizedDownloader thread. Waiting until no such thread
        // runs makes the file checks that follow reliable.
        waitForThreads(ResizedDownloader.class::isInstance);
    }

    @Test
    public void theToggleAddsAndRemovesTheClip() throws Exception {
        Activity02_Vine player = startPlayer(true).get();
        // The line is captured before the toggle; it is what favList is expected to contain
        // afterwards.
        String line = VideoCache.currentItem(CacheMode.MODE01_NORMAL).toLine();

        addFavorite(player);
        assertEquals("Vine added to favorites", ShadowToast.getTextOfLatestToast());
        // With one favourite, favList equals that clip's line exactly, with no trailing line
        // break.
        assertEquals(line, favList(player));
        Bitmap thumb = BitmapFactory.decodeFile(thumb(player, 1).getPath());
        assertEquals(240, thumb.getWidth());
        assertEquals(240, thumb.getHeight());
        assertEquals("Unfavorite", text(player, R.id.textViewAddFav));
        assertEquals(R.drawable.btn_addfav2, art(player, R.id.imageAddFav));

        click(player, R.id.imageAddFav);
        assertEquals("Vine removed from favorites", ShadowToast.getTextOfLatestToast());
        // Removal rewrites favList to empty instead of deleting it.
        assertEquals("", favList(player));
        assertFalse(thumb(player, 1).exists());
        assertEquals("Favorite", text(player, R.id.textViewAddFav));
        assertEquals(R.drawable.btn_addfav1, art(player, R.id.imageAddFav));
    }

    @Test
    public void withoutStorageFavoritesAreDisabled() throws Exception {
        Activity02_Vine player = startPlayer(false).get();
        String disabled = "Favorites disabled! Please insert sdcard or get more free space.";

        click(player, R.id.imageAddFav);
        assertEquals(disabled, ShadowToast.getTextOfLatestToast());
        // The missing file shows that the toggle did nothing beyond the toast.
        assertFalse(new File(player.getExternalCacheDir(), "favList").exists());

        // The reset keeps the next assertion from passing on the toast left by the first click.
        ShadowToast.reset();
        click(player, R.id.imageViewTopAction1);
        assertEquals(disabled, ShadowToast.getTextOfLatestToast());
        // No started intent means the grid did not open.
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void aTapOnTheGridPlaysTheFavoritesFromThere() throws Exception {
        Activity02_Vine player = startPlayer(true).get();
        addFavorite(player);
        // Stepping right after each add makes the three favourites clips 1, 2 and 3.
        click(player, R.id.imageViewRight);
        // the separator and a line break in a description survive the favourites file
        VideoCache.currentItem(CacheMode.MODE01_NORMAL).description = "Skateboard | fail\n100%";
        addFavorite(player);
        click(player, R.id.imageViewRight);
        // a favourite whose thumbnail is not cached is left out of the grid
        addFavorite(player);
        new File(player.getExternalCacheDir(), "fav/3.thumb").delete();

        click(player, R.id.imageViewTopAction1);
        ActivityController<Activity03_Favorites> controller = follow(player);
        Activity03_Favorites favorites = controller.get();
        GridView grid = (GridView) favorites.findViewById(R.id.gridView1);
        // Only clips 1 and 2 have thumbnails, so the grid shows two entries.
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 1, 1);
        // After the first tap the grid shows its loading logo.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.imageViewLogo).getVisibility());
        grid.performItemClick(null, 0, 0);
        // The tap at position 0 selects index 1 of the favourites list, clip 2, as the player
        // opened below confirms.
        assertEquals(1, VideoCache.currentIndex(CacheMode.MODE02_FAV));

        waitFor(() -> shadowOf(favorites).peekNextStartedActivity() != null);
        Activity02_Vine favPlayer = this.<Activity02_Vine>follow(favorites).get();
        // The explore extra tells the new player which list to browse, and in that mode the grid
        // button is hidden.
        assertEquals("MODE02_FAV", favPlayer.getIntent().getStringExtra("explore"));
        assertEquals(View.INVISIBLE, favPlayer.findViewById(R.id.imageViewTopAction1).getVisibility());
        assertEquals("ben", text(favPlayer, R.id.textViewNick));
        assertEquals("Skateboard | fail\n100%", text(favPlayer, R.id.textViewDesc));
        // Favourites play from the video2 folder, separate from the video1 folder used in normal
        // browsing.
        assertEquals(favPlayer.getExternalCacheDir() + "/video2/2.video", shadowOf(favPlayer.videoView).getVideoPath());
        // Opening the player also finishes the grid.
        assertTrue(favorites.isFinishing());
    }

}
