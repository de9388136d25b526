package tw.com.quariren.QUAVIVEL.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import tw.com.quariren.QUAVIVEL.R;

import unnamed.ClassRefs;
import unnamed.Failures;
import unnamed.KClassRef;
import unnamed.ModelExtras;
import unnamed.ModelFactory;
import unnamed.ModelProvider;
import unnamed.ModelStore;

public class HppPayFragment extends Fragment {

    private HppPayViewModel mViewModel;

    public static HppPayFragment newInstance() {
        return new HppPayFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.hpp_pay_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gets the view model the same way ViewModelProvider does by default, from this fragment's
        // store, factory and creation extras.
        ModelStore viewModelStore = getViewModelStore();
        ModelFactory factory = getDefaultViewModelProviderFactory();
        ModelExtras extras = getDefaultViewModelCreationExtras();
        ModelProvider provider = new ModelProvider(viewModelStore, factory, extras);
        KClassRef modelClass = ClassRefs.classRefOf(HppPayViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        // The key is the default provider prefix plus the qualified class name, so any other
        // lookup of the same class in this store returns the same instance.
        if (qualifiedName != null) {
            mViewModel = (HppPayViewModel) provider.getViewModel(modelClass,
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName));
            return;
        }
        // Local and anonymous classes have no qualified name and cannot be keyed, so they are
        // rejected.
        Failures.illegalArgument("Local and anonymous classes can not be ViewModels");
    }

}
