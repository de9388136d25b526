/*
 * Walks the video flow under Robolectric. MediaMainActivity's play button asks for a video from
 * the device's media store, a result carrying a content Uri is fed back, and the
 * MediaPlayerActivity that then starts is built from that intent. The test checks that the
 * player's current media item has the same Uri and that the options menu offers a cast button
 * backed by MediaRouteActionProvider.
 */
package tw.com.quariren.QUAVIVEL.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.mediarouter.app.MediaRouteActionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.quariren.QUAVIVEL.R;

@RunWith(RobolectricTestRunner.class)
public class MediaMainActivityTest {

    @Test
    public void aChosenVideoStartsThePlayerWithItsUriAndACastButton() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MediaMainActivity.class).putExtra("hospital", "quavivel");
        MediaMainActivity main = Robolectric.buildActivity(MediaMainActivity.class, start).setup().get();
        main.findViewById(R.id.buttonplay).performClick();
        // the list the code asks for: the device's videos
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // Any content Uri will do, since the test only compares it with what the player reports.
        Uri video = Uri.parse("content://media/external/video/media/42");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());

        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, play).setup().get();
        Player exo = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        assertEquals(video, exo.getCurrentMediaItem().localConfiguration.uri);
        // The item is looked up in the options menu Robolectric recorded during setup;
        // MenuItemCompat returns the AndroidX action provider attached to it.
        MenuItem cast = shadowOf(player).getOptionsMenu().findItem(R.id.media_route_menu_item);
        assertTrue(MenuItemCompat.getActionProvider(cast) instanceof MediaRouteActionProvider);
    }
}
