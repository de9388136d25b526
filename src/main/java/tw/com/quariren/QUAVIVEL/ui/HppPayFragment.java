/*
 * Fragment that inflates the hpp_pay_fragment layout and, once its host activity has been created,
 * obtains an HppPayViewModel. The view model is scoped to this fragment's own ViewModelStore, so
 * it outlives configuration changes of this fragment but is not shared with the activity.
 */
package tw.com.quariren.QUAVIVEL.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import tw.com.quariren.QUAVIVEL.R;


public class HppPayFragment extends Fragment {

    private HppPayViewModel mViewModel;

    /**
     * No arguments are put in a Bundle, so the fragment needs no saved state to be recreated.
     */
    public static HppPayFragment newInstance() {
        return new HppPayFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.hpp_pay_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Using the fragment's own store, default factory and default creation extras makes
        // provider.get return the same instance for as long as this fragment's store lives.
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, extras);
        mViewModel = provider.get(HppPayViewModel.class);
    }

}
