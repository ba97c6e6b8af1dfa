/*
 * Opens the app up to the player with storage mounted and prints the playing clip's path, nick,
 * description and whether an avatar is shown, for a person to read. It asserts nothing beyond the
 * checks inside startPlayer's waits.
 */
package net.almeto.vinedir;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the app from its launcher to the player's first clip, with external
 * storage mounted. Kept out of the test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity02_Vine player = startPlayer(true).get();
        System.out.println("video:       " + shadowOf(player.videoView).getVideoPath());
        System.out.println("nick:        " + text(player, R.id.textViewNick));
        System.out.println("description: " + text(player, R.id.textViewDesc));
        System.out.println("avatar set:  " + (bitmap(player, R.id.imageViewAvatar) != null));
    }

}
