/*
 * Lets the user start video playback. The play button either opens the system picker for an
 * external video or, when a URI arrived in the arguments, feeds that URI straight into the same
 * result path. onActivityResult then launches MediaPlayerActivity with the hospital, OAuth parcel
 * and URI. The fragment also adds a Cast route button to the host activity's menu while its view
 * is resumed.
 */
package tw.com.quariren.QUAVIVEL.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;

import unnamed.LabelFormatUtils;

public class MediaMainFragment extends Fragment {

    private Uri uri;
    /**
     * onCreateView overwrites this from the arguments, so the default only holds when there are no
     * arguments.
     */
    private String hospital = "quavivel";
    private OAuthParcelable oauthParcelable;
    private CastContext mCastContext;
    private MediaViewModel mViewModel;

    public static MediaMainFragment newInstance() {
        return new MediaMainFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment's own ViewModelStore, so it lives as long as
        // the fragment, not the activity.
        mViewModel = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras()).get(MediaViewModel.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 17 is the request code the play button uses for both the picker and the direct replay,
        // so both paths reach this branch.
        if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                this.uri = data.getData();
                Intent intent = new Intent(this.getActivity(), MediaPlayerActivity.class);
                Bundle bundle = new Bundle();
                // Falls back to "quavivel" when the arguments carried no hospital.
                bundle.putString("hospital", this.hospital!=null?this.hospital:"quavivel");
                if (this.oauthParcelable!=null) {
                    bundle.putParcelable("oauthParcelable", this.oauthParcelable);
                }
                if (this.uri != null) {
                    // The URI travels both as intent data and as the "uri" extra;
                    // MediaPlayerActivity reads the data first and falls back to the extras.
                    intent.setData(this.uri);
                    bundle.putString("uri", this.uri.toString());
                }
                LabelFormatUtils.setupIntent(intent, bundle, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.fragment_media_main, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            hospital = bundle.getString("hospital");
            oauthParcelable = bundle.getParcelable("oauthParcelable");
            if(bundle.getString("uri")!=null)
                uri = Uri.parse(bundle.getString("uri"));
        }

        Button buttonPlay = (Button) rootView.findViewById(R.id.buttonplay);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uri==null) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 17);
                }
                else{
                    //Make an Intent
                    Intent intent = new Intent();
                    intent.setData(uri);
                    // Calling onActivityResult directly with RESULT_OK reuses the launch code, so
                    // an argument URI plays without showing the picker.
                    onActivityResult(17, Activity.RESULT_OK, intent);
                }
            }
        });
        // Bound to the view lifecycle at RESUMED, so the items are added on resume and removed
        // when the view is paused or destroyed.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.media_main, menu);
                // Turns the media_route_menu_item entry into the Cast route button.
                CastButtonFactory.setUpMediaRouteButton(getContext(), menu, R.id.media_route_menu_item);
                if (menu instanceof MenuBuilder) {
                    final MenuBuilder m = (MenuBuilder) menu;
                    // Need to set this to create and show the overflow items in action bar as icons. (Example: Settings item.)
                    m.setOptionalIconsVisible(true);
                }
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                if (menuItem.getItemId() != R.id.action_settings) {
                    menuItem.getItemId();
                }
                // Every item, settings included, is reported as handled, so no other menu handler
                // receives it.
                return true;
            }

            @Override
            public void onMenuClosed(Menu menu) {

            }

            @Override
            public void onPrepareMenu(Menu menu) {

            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        // getSharedInstance returns one process-wide CastContext and creates it on the first call.
        mCastContext = CastContext.getSharedInstance(getContext());
        return rootView;
    }
}
