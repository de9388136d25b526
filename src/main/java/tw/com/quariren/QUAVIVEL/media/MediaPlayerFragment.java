/*
 * Plays one or more media URIs in an ExoPlayer shown in a PlayerView, and adds a Cast route button
 * to the host activity's menu. onCreateView builds the URI list from saved state first, or else
 * from the arguments, where a "uris" string array takes precedence over a single "uri". It then
 * loads that list as a playlist that starts as soon as it is ready. The screen is kept on only
 * while media is playing. onSaveInstanceState records the current item index and position,
 * onCreateView reads them back, and onResume seeks to them. The player is created when the field
 * is null, only stopped when the view goes away, and released in onDestroy.
 */
package tw.com.quariren.QUAVIVEL.media;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;

public class MediaPlayerFragment extends Fragment {

    private MediaViewModel mViewModel;

    private PlayerView playerView;
    private OAuthParcelable oauthParcelable;
    private String hospital = "quavivel";
    private ExoPlayer player;
    private CastContext mCastContext;

    /**
     * Resume point in milliseconds within the item at index mCurrentWindow; a value of 0 means
     * onResume does not seek.
     */
    private long mPlaybackPosition = 0;
    private int mCurrentWindow = 0;
    /**
     * Playlist source: it stays null until saved state or arguments fill it, and once it is set
     * the arguments are no longer read for URIs.
     */
    private Uri[] uris;
    public static MediaPlayerFragment newInstance() {
        return new MediaPlayerFragment();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(MediaViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_media_player_main, container, false);

        // Saved state is read before the arguments, so after a recreation the restored list wins
        // and the later uris == null check skips the arguments.
        if (savedInstanceState != null) {
            mPlaybackPosition = savedInstanceState.getLong("playbackPosition", 0);
            mCurrentWindow = savedInstanceState.getInt("currentWindow", 0);
            if (savedInstanceState.getStringArray("uris") != null) {
                String[] uriStringArray = savedInstanceState.getStringArray("uris");
                uris = new Uri[uriStringArray.length];
                for (int i=0;i<uriStringArray.length;i++) {
                    uris[i] = Uri.parse(uriStringArray[i]);
                }
            }
        }

        playerView = root.findViewById(R.id.player_view);
        // onDestroyView only stops the player, so when the fragment's view is recreated this
        // branch is skipped and the existing player and its listener are reused.
        if (player == null) {
            // 1. Create an ExoPlayer
            player = new ExoPlayer.Builder(getContext()).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    // The keep-screen-on flag follows the actual playing state, so buffering,
                    // pausing or an error all let the screen turn off again.
                    if (isPlaying) {
                        // Active playback.
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        // Not playing because playback is paused, ended, suppressed, or the player
                        // is buffering, stopped or failed. Check player.getPlayWhenReady,
                        // player.getPlaybackState, player.getPlaybackSuppressionReason and
                        // player.getPlaybackError for details.
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    Player.Listener.super.onPlaybackStateChanged(state);
                }
            });
        }
        // 2. Detect focus (for audio playback)
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .setUsage(C.USAGE_MEDIA)
                .build();
        // Passing true makes the player handle audio focus itself, pausing or ducking when another
        // app takes focus.
        player.setAudioAttributes(audioAttributes, true);
        // 3. Attach the player to the view
        playerView.setPlayer(player);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // This overwrites the default "quavivel" with null when the argument is absent.
            hospital = arguments.getString("hospital");
            oauthParcelable = arguments.getParcelable("oauthParcelable");
            if (uris == null) {
                // When both keys are present, the array is used and "uri" is ignored; a lone "uri"
                // becomes a one-element array.
                if (arguments.getStringArray("uris") != null ||
                        arguments.getString("uri") != null) {
                    if (arguments.getStringArray("uris") != null) {
                        String[] uriStringArray = arguments.getStringArray("uris");
                        uris = new Uri[uriStringArray.length];
                        for (int i=0;i<uriStringArray.length;i++) {
                            uris[i] = Uri.parse(uriStringArray[i]);
                        }
                    }
                    else if (arguments.getString("uri") != null) {
                        uris = new Uri[]{Uri.parse(arguments.getString("uri"))};
                    }

                }
            }
        }

        // With no URIs, the player stays attached to the view but has nothing to prepare, so
        // nothing plays.
        if (uris != null) {
            ArrayList<MediaItem> mediaItems = new ArrayList<>();
            for (Uri url:uris) {
                mediaItems.add(MediaItem.fromUri(url));
            }


            // setMediaItems replaces any earlier playlist and resets to its first item, which is
            // why onResume's seek is needed to restore the saved position.
            player.setMediaItems(mediaItems);
            player.prepare();
            player.setPlayWhenReady(true);
        }

        // The provider is bound to the view lifecycle and only contributes while RESUMED, so it is
        // removed with the view and not added twice when the view is recreated.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

                menuInflater.inflate(R.menu.media_player, menu);

                // Turns the media_route_menu_item entry into a Cast route button that lists
                // available receivers.
                CastButtonFactory.setUpMediaRouteButton(getContext(), menu, R.id.media_route_menu_item);

                // Show icons of the overflow menu items
                if (menu instanceof MenuBuilder) {
                    ((MenuBuilder) menu).setOptionalIconsVisible(true);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_settings) {
                }
                // Returning true reports every selection as handled, so the activity and other
                // providers do not receive it.
                return true;
            }

            @Override
            public void onMenuClosed(@NonNull Menu menu) {
                MenuProvider.super.onMenuClosed(menu);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        // Gets the shared CastContext instance, which is created on its first request.
        mCastContext = CastContext.getSharedInstance(getContext());
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Releases the decoders and other player resources; setting the field to null
            // afterwards makes the null checks in onResume and onCreateView treat the player as
            // gone.
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is only stopped here, so it survives the destroyed view and is released only
        // in onDestroy.
        player.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved position of exactly 0 is treated as nothing to restore; the controller is hidden
        // so the resumed video is not overlaid.
        if (mPlaybackPosition != 0 && player != null) {
            playerView.hideController();
            player.seekTo(mCurrentWindow, mPlaybackPosition);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
            if (outState  != null) {
                outState.putString("hospital", hospital);
                outState.putParcelable("oauthParcelable", oauthParcelable);
                // Reads the live position at save time, e.g. the second item at 45 s saves
                // currentWindow 1 and playbackPosition 45000.
                mCurrentWindow = player.getCurrentWindowIndex();
                mPlaybackPosition = player.getCurrentPosition();
                // uris is only non-null when a URI was supplied in the arguments or in saved
                // state, so the array is only saved in that case.
                if (uris != null) {
                    // The Uris are stored as strings, which onCreateView parses back with
                    // Uri.parse in the same order.
                    String[] uriStringArray = new String[uris.length];
                    for (int i=0;i<uris.length;i++) {
                        uriStringArray[i] = uris[i].toString();
                    }
                    outState.putStringArray("uris", uriStringArray);
                }
                outState.putInt("currentWindow", mCurrentWindow);
                outState.putLong("playbackPosition", mPlaybackPosition);
            }
    }
}
