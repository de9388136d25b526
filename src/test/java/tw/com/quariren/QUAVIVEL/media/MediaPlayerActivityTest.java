package tw.com.quariren.QUAVIVEL.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.quariren.QUAVIVEL.R;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    @Test
    public void aViewIntentPlaysItsUri() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://media.hospital.example/edu/handwash.mp4"));
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        Player player = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        assertEquals(Uri.parse("https://media.hospital.example/edu/handwash.mp4"), player.getCurrentMediaItem().localConfiguration.uri);
        MenuItem cast = shadowOf(activity).getOptionsMenu().findItem(R.id.media_route_menu_item);
        assertTrue(MenuItemCompat.getActionProvider(cast) instanceof MediaRouteActionProvider);
    }
}
