package tw.com.quariren.QUAVIVEL.finance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import tw.com.quariren.QUAVIVEL.PatientInfoMainActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.om.EcpgCardParcelable;

import unnamed.ViewModelExtras;
import unnamed.CommonUtils;
import unnamed.BaseBottomSheetDialog;
import unnamed.BaseBottomSheetDialogFragment;
import unnamed.Logs;
import unnamed.ShowPromptRunnable;
import unnamed.KotlinReflection;
import unnamed.BiometricAuthFragment;
import unnamed.BiometricAvailability;
import unnamed.LabelFormatUtils;
import unnamed.AuthenticatorChecks;
import unnamed.ViewModelProviderImpl;
import unnamed.ViewModelFactory;
import unnamed.BiometricInjector;
import unnamed.BiometricResult;
import unnamed.ViewModelStorage;
import unnamed.BiometricPromptInfo;
import unnamed.BiometricLifecycleObserver;
import unnamed.BiometricCallback;
import unnamed.BiometricAuthPrompt;
import unnamed.KotlinClassReference;
import unnamed.BiometricViewModel;
import unnamed.FingerprintSupport;
import unnamed.FaceIrisSupport;
import unnamed.SnackbarMessage;

/**
 * 標準的 bottomSheet 寫法
 */
public class ModalBottomCardItemListDialogFragment extends BaseBottomSheetDialogFragment {

    private ArrayList<EcpgCardParcelable> ecpgCardParcelables;
    private EcpgCardParcelable ecpgCard;
    private View view;
    private BiometricAuthPrompt biometricPrompt;
    private BiometricPromptInfo promptInfo;
    private boolean isBiometric = false;

    /**
     * Two thirds of the screen height, with integer division: 1920 px gives 1920 - 640 = 1280, and
     * 2000 px gives 2000 - 666 = 1334.
     */
    public int getPeekHeight() {
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        return heightPixels - heightPixels / 3;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state wins over arguments, so a recreated sheet shows the list it was saved with.
        if(savedInstanceState != null){
            ecpgCardParcelables = savedInstanceState.getParcelableArrayList("ecpgCardParcelables");
        }
        else{
            Bundle args = getArguments();
            if (args != null) {
                ecpgCardParcelables = getArguments().getParcelableArrayList("ecpgCardParcelables");
            }
        }
        // Null is replaced with an empty list so the adapter and onSaveInstanceState always get a
        // list.
        if (ecpgCardParcelables == null) {
            ecpgCardParcelables = new ArrayList<>();
        }
        BaseBottomSheetDialog dialog = new BaseBottomSheetDialog(getContext(), 0);

        TypedArray typedArray = dialog.getContext().getTheme().obtainStyledAttributes(new int[]{2130969176});
        // The flag defaults to false when the theme does not define the attribute.
        dialog.themeFlag = typedArray.getBoolean(0, false);
        typedArray.recycle();

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.e("TAG", "onCreateView: ");
        view = inflater.inflate(R.layout.fragment_item_list_dialog_list_dialog, container, false);

        final RecyclerView recyclerView = view.findViewById(R.id.fragment_share_recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter copies this list, so later changes to ecpgCardParcelables do not show in the
        // sheet.
        recyclerView.setAdapter(new FinanceCardInfoRecycleAdapter(ecpgCardParcelables));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null){
            // Same key that onCreateDialog reads back.
            outState.putParcelableArrayList("ecpgCardParcelables", ecpgCardParcelables);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final BaseBottomSheetDialog dialog = (BaseBottomSheetDialog) getDialog();

        // The behavior may not exist yet, and the calls below dereference it.
        if (dialog.behavior == null) {
            dialog.ensureBehavior();
        }

        dialog.behavior.setPeekHeight(getPeekHeight());

        if (dialog.behavior == null) {
            dialog.ensureBehavior();
        }

        // 3: expanded
        dialog.behavior.setState(3);
        // Up to Q this only checks for a secure lock screen. Above Q it asks about the same
        // authenticators the prompt uses. Result codes not listed leave isBiometric at its
        // previous value.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            isBiometric = ((KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
        } else {
            // 33023: BIOMETRIC_WEAK | DEVICE_CREDENTIAL
            final int canAuthenticate = new BiometricAvailability(new BiometricInjector(getContext())).canAuthenticate(33023);
            switch (canAuthenticate) {
                case 0: // success
                    isBiometric = true;
                    break;
                case 12: // no hardware
                    isBiometric = false;
                    break;
                case 1: // hardware unavailable
                    isBiometric = false;
                    break;
                case 11: // none enrolled
                    isBiometric = false;
                    break;
            }
        }
        final Executor executor = getContext().getMainExecutor();
        final BiometricCallback callback = new BiometricCallback() {
            @Override
            public void onAuthenticationError(final int errorCode, final CharSequence errString) {
                // Both error and failure close the sheet without choosing a card.
                final SnackbarMessage snackbar = SnackbarMessage
                        .make(view, "驗證錯誤。", -1);
                snackbar.prepare();
                snackbar.setTextColor(Color.BLUE);
                snackbar.show();
                dismiss();
            }

            @Override
            public void onAuthenticationFailed() {
                final SnackbarMessage snackbar = SnackbarMessage
                        .make(view, "驗證失敗。", -1);
                snackbar.prepare();
                snackbar.setTextColor(Color.BLUE);
                snackbar.show();
                dismiss();
            }

            @Override
            public void onAuthenticationSucceeded(final BiometricResult result) {
                final SnackbarMessage snackbar = SnackbarMessage
                        .make(view, "驗證成功。", -1);
                snackbar.prepare();
                snackbar.setTextColor(Color.BLUE);
                snackbar.show();
                // ecpgCard is the row tapped last, set before the prompt was started. Unlike the
                // direct path, this casts without an instanceof check, so the host must be
                // FinanceMainActivity.
                if (ecpgCard != null) {
                    ((FinanceMainActivity) getActivity()).setEcpgCard(ecpgCard);
                }
                dismiss();
            }
        };
        // The prompt is wired up only when every check below passes. Otherwise promptInfo stays
        // null and row taps select the card without authentication.
        final BiometricAuthPrompt biometricPrompt = new BiometricAuthPrompt();
        if (executor != null) {
            final FragmentManager fm = getChildFragmentManager();
            final ViewModelStorage viewModelStore = getViewModelStore();
            final ViewModelFactory viewModelFactory = getDefaultViewModelProviderFactory();
            final ViewModelExtras creationExtras = getDefaultViewModelCreationExtras();
            final ViewModelProviderImpl provider = new ViewModelProviderImpl(viewModelStore, viewModelFactory, creationExtras);
            final KotlinClassReference modelClass = KotlinReflection.kotlinClass(BiometricViewModel.class);
            final String qualifiedName = modelClass.getQualifiedName();
            if (qualifiedName != null) {
                // The default-key name makes this the same instance as any default-key lookup of
                // BiometricViewModel in this fragment's store.
                final BiometricViewModel viewModel = (BiometricViewModel) provider.getViewModel(modelClass,
                        "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName));
                getLifecycle().addObserver(new BiometricLifecycleObserver(viewModel));
                biometricPrompt.fragmentManager = fm;
                viewModel.executor = executor;
                viewModel.callback = callback;
                // Stored before the checks below, so biometricPrompt can be set while promptInfo
                // is still null.
                this.biometricPrompt = biometricPrompt;
                final String title = "讀取信用卡資訊需要解鎖";
                if (!TextUtils.isEmpty(title)) {
                    if (AuthenticatorChecks.isSupportedCombination(33023)) {
                        final boolean credentialAllowed = AuthenticatorChecks.isDeviceCredentialAllowed(33023);
                        final String negativeText = null;
                        // negativeText is always null here, so promptInfo is created only when
                        // device credential is allowed for this combination.
                        if (TextUtils.isEmpty(negativeText) && !credentialAllowed) {
                            Logs.error("Negative text must be set and non-empty.");
                            return;
                        } else if (!TextUtils.isEmpty(negativeText) && credentialAllowed) {
                            Logs.error("Negative text must not be set if device credential authentication is " + "allowed.");
                            return;
                        } else {
                            final BiometricPromptInfo promptInfo = new BiometricPromptInfo();
                            this.promptInfo = promptInfo;
                            return;
                        }
                    }
                    Logs.error(CommonUtils.join(Build.VERSION.SDK_INT,
                            "Authenticator combination is unsupported on API ",
                            ": BIOMETRIC_WEAK | DEVICE_CREDENTIAL"));
                } else {
                    Logs.error("Title must be set and non-empty.");
                }
            } else {
                Logs.error("Local and anonymous classes can not be ViewModels");
            }
        } else {
            Logs.error("Executor must not be null.");
        }
    }

    public class FinanceCardInfoRecycleAdapter extends RecyclerView.Adapter<FinanceCardInfoRecycleAdapter.ViewHolder> {
        /**
         * Filled with a copy in the constructor. The fragment's list is not shared.
         */
        private List<EcpgCardParcelable> mData = new ArrayList<>();

        public FinanceCardInfoRecycleAdapter(final List<EcpgCardParcelable> mData) {
            this.mData.addAll(mData);
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view;
            final Context context = parent.getContext();
            view = LayoutInflater.from(context).inflate(R.layout.query_finance_cardinfo_itemlayout,
                    parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FinanceCardInfoRecycleAdapter.ViewHolder holder, final int position) {
            // Dates are shown in GMT+8, so a time of 20:00 UTC shows as the next day.
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            final EcpgCardParcelable item = mData.get(position);

            // Shows the first four characters followed by ten dots: "1234567890123456" becomes
            // "1234..........". A card number shorter than four characters throws here.
            holder.financeCardInfoTitle.setText(item.getCardNo().substring(0, 4)+"..........");
            holder.financeCardInfoMsg.setText(item.getCardName());
            holder.financeCardInfoDate.setText(dateFormat.format(item.getCurrenttime()));

            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Recorded before authenticating so the success callback knows which card to
                    // pass on.
                    ecpgCard = item;
                    // All three are needed for the prompt. If any is missing, the direct selection
                    // below is used instead.
                    if (isBiometric && biometricPrompt != null && promptInfo != null) {
                        final BiometricAuthPrompt biometricPrompt = ModalBottomCardItemListDialogFragment.this.biometricPrompt;
                        final BiometricPromptInfo promptInfo = ModalBottomCardItemListDialogFragment.this.promptInfo;
                        if (promptInfo != null) {
                            final FragmentManager fragmentManager = biometricPrompt.fragmentManager;
                            if (fragmentManager == null) {
                                Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
                                return;
                            }
                            // The auth fragment is added by a fragment transaction, which cannot
                            // be committed once state is saved.
                            if (fragmentManager.isStateSaved()) {
                                Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
                                return;
                            }
                            // An existing auth fragment is reused by tag, so repeated taps do not
                            // stack fragments.
                            BiometricAuthFragment biometricFragment = (BiometricAuthFragment) biometricPrompt.fragmentManager
                                    .findFragmentByTag("androidx.biometric.BiometricFragment");
                            if (biometricFragment == null) {
                                biometricFragment = new BiometricAuthFragment();
                                final Bundle arguments = new Bundle();
                                arguments.putBoolean("host_activity", false);
                                biometricFragment.setArguments(arguments);
                                final FragmentManager fm = biometricPrompt.fragmentManager;
                                final BackStackRecord ft = new BackStackRecord(fm);
                                ft.doAddOp(0, biometricFragment, "androidx.biometric.BiometricFragment", 1);
                                ft.commitInternal(true);
                                // Runs the add right away so the fragment is attached before its
                                // viewModel and context are read below.
                                biometricPrompt.fragmentManager.execPendingActions(true);
                                biometricPrompt.fragmentManager.forcePostponedTransactions();
                            }
                            biometricFragment.viewModel.promptInfo = promptInfo;
                            if (biometricFragment.isManagingDeviceCredentialButton()) {
                                biometricFragment.viewModel.negativeButtonTextOverride = biometricFragment.getString(2132082846);
                            } else {
                                biometricFragment.viewModel.negativeButtonTextOverride = null;
                            }
                            final Bundle bundle = biometricFragment.getArguments();
                            final Context context = biometricFragment.getContext();
                            final int sdkInt =
                                    Build.VERSION.SDK_INT;
                            // Only on Q does this route to device credential confirmation when no
                            // fingerprint, face or iris is found. Boolean arguments of the same
                            // names override the package-manager detection. Every other SDK level
                            // goes to the biometric prompt branch.
                            if (sdkInt != Build.VERSION_CODES.Q || bundle
                                    .getBoolean("has_fingerprint",
                                            context != null &&
                                                    context.getPackageManager() != null && FingerprintSupport.hasFingerprint(context.getPackageManager())) ||
                                    bundle
                                            .getBoolean("has_face",
                                                    sdkInt >= Build.VERSION_CODES.Q && context != null &&
                                                            context.getPackageManager() != null && FaceIrisSupport.hasFace(context.getPackageManager())) ||
                                    bundle
                                            .getBoolean("has_iris",
                                                    sdkInt >= Build.VERSION_CODES.Q && context != null &&
                                                            context.getPackageManager() != null && FaceIrisSupport.hasIris(context.getPackageManager()))) {
                                // If the fragment manages the credential button, the prompt is
                                // shown only when canAuthenticate(255) returns 0. Otherwise
                                // credential confirmation is launched.
                                if (!biometricFragment.isManagingDeviceCredentialButton() || new BiometricAvailability(new BiometricInjector(context))
                                        .canAuthenticate(255) == 0) {
                                    // While the view model is delaying the prompt, showing is
                                    // postponed by 600 ms.
                                    if (biometricFragment.viewModel.delayingPrompt) {
                                        biometricFragment.handler
                                                .postDelayed(new ShowPromptRunnable(biometricFragment), 600L);
                                    } else {
                                        biometricFragment.showPrompt();
                                    }

                                } else {
                                    biometricFragment.viewModel.awaitingResult = true;
                                    biometricFragment.launchCredentialConfirmation();
                                }
                            } else {
                                biometricFragment.viewModel.awaitingResult = true;
                                biometricFragment.launchCredentialConfirmation();
                            }
                            return;
                        }
                        Logs.error("PromptInfo cannot be null.");
                        return;
                    }
                    // Without authentication, a card is selected only for a FinanceMainActivity
                    // host. Any other host leaves the sheet open and selects nothing.
                    if (getActivity() instanceof FinanceMainActivity) {
                        ((FinanceMainActivity) getActivity()).setEcpgCard(item);
                        dismiss();
                    }
                }
            });
            holder.btnNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // 彈出一個 Dialog 詢問是否要刪除
                    final AlertDialog alertDialog = LabelFormatUtils.setTitleMessageIcon(new AlertDialog.Builder(getContext()),
                            "刪除信用卡",
                            "確定刪除信用卡？",
                            android.R.drawable.ic_dialog_alert).setPositiveButton("確定刪除",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // Removal is left to the host. Hosts other than these two
                                    // remove nothing, but the sheet still closes.
                                    if (getActivity() instanceof FinanceMainActivity) {
                                        ((FinanceMainActivity) getActivity()).removeEcpgCard(item);
                                    } else if (getActivity() instanceof PatientInfoMainActivity) {
                                        ((PatientInfoMainActivity) getActivity()).removeEcpgCard(item);
                                    }
                                    dialog.dismiss();
                                    // The adapter keeps its own copy of the list, so the sheet is
                                    // closed rather than left showing the removed row.
                                    dismiss();
                                }
                            }).setNegativeButton("先保留", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }).create();
                    alertDialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView financeCardInfoTitle;
            public TextView financeCardInfoMsg;
            public TextView financeCardInfoDate;
            public Button btnNotify;

            public ViewHolder(final View itemView) {
                super(itemView);
                financeCardInfoTitle = itemView.findViewById(R.id.financeCardInfoTitle);
                financeCardInfoMsg = itemView.findViewById(R.id.financeCardInfoMsg);
                financeCardInfoDate = itemView.findViewById(R.id.financeCardInfoDate);
                btnNotify = itemView.findViewById(R.id.btnNotify);
                // The delete button is forced visible whatever the layout sets.
                btnNotify.setVisibility(View.VISIBLE);
            }
        }
    }

}
