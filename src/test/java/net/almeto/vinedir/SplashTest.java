/*
 * Covers the splash screen: the no-network dialog, fetching and caching the first clips before the
 * player opens, a splash destroyed during its fetch, and streaming when external storage is
 * missing. Each test starts from the launcher through AppTestBase. The splash chooses the cache
 * and browse modes and hands them to the player as intent extras.
 */
package net.almeto.vinedir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;

import net.almeto.vinedir.util.HttpRequester;
import net.almeto.vinedir.util.NetworkCacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestBase {

    @Test
    public void withoutNetworkTheDialogsButtonClosesTheSplash() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what isNetworkAvailable reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity splash = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("L\u00fctfen internet ba\u011flant\u0131n\u0131z\u0131 kontrol ediniz !",
            shadowOf(dialog).getMessage().toString());

        // The button's message goes through a handler, so the looper must run before the splash is
        // finishing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withStorageTheFirstClipsAreCachedBeforeThePlayerOpens() throws Exception {
        Activity02_Vine player = startPlayer(true).get();

        // Reading back versionCode 2 shows that the splash stored it in preferences.
        assertEquals(2, NetworkCacheUtil.getPreferenceInt(player, "versionCode"));
        assertEquals("MODE01_EXTERNAL", player.getIntent().getStringExtra("cache"));
        assertEquals("MODE01_NORMAL", player.getIntent().getStringExtra("explore"));
        File folder = new File(player.getExternalCacheDir(), "video1");
        // Clips 1 to 3 each have a video and a 201x200 avatar in video1 before the player starts.
        for (int id = 1; id <= 3; id++) {
            assertTrue(new File(folder, id + ".video").exists());
            Bitmap avatar = BitmapFactory.decodeFile(folder + "/" + id + ".avatar");
            assertEquals(201, avatar.getWidth());
            assertEquals(200, avatar.getHeight());
        }
        // The player plays the cached file by path, not by its remote address.
        assertEquals(folder + "/1.video", shadowOf(player.videoView).getVideoPath());
        assertNotNull(bitmap(player, R.id.imageViewAvatar));
        assertEquals("ada", text(player, R.id.textViewNick));
        assertEquals("Cat meets cucumber", text(player, R.id.textViewDesc));
    }

    @Test
    public void aSplashClosedBeforeTheListArrivesDoesNotStopTheNextStart() throws Exception {
        // create starts the list request, and destroy comes before the request is answered.
        Robolectric.buildActivity(Activity01_Splash.class).create().destroy();
        // Waiting until the request thread ends lets its late result arrive while no splash
        // exists.
        waitForThreads(HttpRequester.class::isInstance);

        // the backend has moved on a page, so the player opens on a later clip
        assertNotNull(shadowOf(startPlayer(true).get().videoView).getVideoPath());
    }

    @Test
    public void withoutStorageThePlayerStreamsTheClipAndLoadsItsAvatar() throws Exception {
        Activity02_Vine player = startPlayer(false).get();

        assertTrue(ShadowToast.showedToast(
            "SD Card not found or not enough free space. Favorites and caching disabled!"));
        assertEquals("MODE03_NONE", player.getIntent().getStringExtra("cache"));
        // Without storage, the video view gets the remote media address instead of a file path.
        assertEquals("http://media.clipindex.example/media/1.mp4", shadowOf(player.videoView).getVideoURIString());
        // The avatar loads in the background, so the test polls until the view holds a bitmap. It
        // is 240 wide, unlike the 201-wide cached avatar.
        waitFor(() -> bitmap(player, R.id.imageViewAvatar) != null);
        assertEquals(240, bitmap(player, R.id.imageViewAvatar).getWidth());
        assertEquals("ada", text(player, R.id.textViewNick));
    }

}
