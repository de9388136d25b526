/*
 * Shows a bottom sheet of saved cards. The user can pick one for the host activity, sometimes
 * behind a biometric or device-credential prompt, or delete one after confirming. onCreateDialog
 * takes the card list from saved state or fragment arguments, onSaveInstanceState saves it back,
 * and onCreateView copies it into the adapter. onStart sizes and expands the sheet, sets
 * isBiometric and builds the prompt; row taps read those fields, so they depend on onStart having
 * run. Selection and deletion are handed to the host activity, and each finished action dismisses
 * the sheet.
 */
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import tw.com.quariren.QUAVIVEL.PatientInfoMainActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.om.EcpgCardParcelable;

import unnamed.LabelFormatUtils;

/**
 * 標準的 bottomSheet 寫法
 */
public class ModalBottomCardItemListDialogFragment extends BottomSheetDialogFragment {

    /**
     * Never null once onCreateDialog has run: it is filled from saved state, else from arguments,
     * else an empty list.
     */
    private ArrayList<EcpgCardParcelable> ecpgCardParcelables;
    /**
     * Written by each row tap and read by the success callback, so it holds the card being
     * authenticated.
     */
    private EcpgCardParcelable ecpgCard;
    private View view;
    /**
     * Both prompt fields stay null until onStart; while they are null, a row tap falls back to
     * direct selection.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * Stays false unless onStart finds a secure lock screen on older releases or a usable
     * authenticator on newer ones.
     */
    private boolean isBiometric = false;

    /**
     * Two thirds of the screen height, using integer division: 2400 px gives 2400 - 800 = 1600,
     * and 2000 px gives 2000 - 666 = 1334.
     */
    public int getPeekHeight() {
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        return heightPixels - heightPixels / 3;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state is checked first, so a recreated fragment keeps the list it saved instead of
        // reading the arguments again.
        if(savedInstanceState != null){
            ecpgCardParcelables = savedInstanceState.getParcelableArrayList("ecpgCardParcelables");
        }
        else{
            Bundle args = getArguments();
            if (args != null) {
                ecpgCardParcelables = getArguments().getParcelableArrayList("ecpgCardParcelables");
            }
        }
        // Ensures the adapter and onSaveInstanceState get a list even when neither source held
        // one.
        if (ecpgCardParcelables == null) {
            ecpgCardParcelables = new ArrayList<>();
        }
        // Theme 0 lets BottomSheetDialog resolve its theme from the context.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), 0);

        TypedArray typedArray = dialog.getContext().getTheme().obtainStyledAttributes(new int[]{2130969176});
        // The flag defaults to false when the theme does not define the attribute. The dialog's
        // constructor has already read it into its own edge-to-edge setting.
        boolean themeFlag = typedArray.getBoolean(0, false);
        typedArray.recycle();

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.e("TAG", "onCreateView: ");
        // attachToRoot is false because the dialog fragment adds the view itself. The field keeps
        // the view as the anchor for the prompt Snackbars.
        view = inflater.inflate(R.layout.fragment_item_list_dialog_list_dialog, container, false);

        final RecyclerView recyclerView = view.findViewById(R.id.fragment_share_recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter copies the list once, so later changes to ecpgCardParcelables do not show up
        // in the rows.
        recyclerView.setAdapter(new FinanceCardInfoRecycleAdapter(ecpgCardParcelables));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null){
            // Stored under the same key that onCreateDialog reads back.
            outState.putParcelableArrayList("ecpgCardParcelables", ecpgCardParcelables);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateDialog, so this is the BottomSheetDialog built there.
        final BottomSheetDialog dialog = (BottomSheetDialog) getDialog();

        // Set before expanding; this is the height the sheet returns to when collapsed.
        dialog.getBehavior().setPeekHeight(getPeekHeight());

        // 3: expanded
        dialog.getBehavior().setState(3);
        // Up to API 29, any secure lock screen counts as able to authenticate; newer releases ask
        // BiometricManager instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            isBiometric = ((KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
        } else {
            // 33023: BIOMETRIC_WEAK | DEVICE_CREDENTIAL
            final int canAuthenticate = BiometricManager.from(getContext()).canAuthenticate(33023);
            // Only code 0 sets true. Any code not listed leaves isBiometric at its previous value,
            // which is false on the first start.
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
        // Callbacks run on the main thread, so they can show Snackbars and dismiss the sheet
        // directly.
        final Executor executor = getContext().getMainExecutor();
        // Every outcome shows a short Snackbar (-1 is LENGTH_SHORT) on the sheet's view and
        // dismisses the sheet. onAuthenticationFailed fires for each rejected attempt, so a single
        // mismatch already closes the sheet.
        final BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(final int errorCode, final CharSequence errString) {
                final Snackbar snackbar = Snackbar
                        .make(view, "驗證錯誤。", -1);
                snackbar.setTextColor(Color.BLUE);
                snackbar.show();
                dismiss();
            }

            @Override
            public void onAuthenticationFailed() {
                final Snackbar snackbar = Snackbar
                        .make(view, "驗證失敗。", -1);
                snackbar.setTextColor(Color.BLUE);
                snackbar.show();
                dismiss();
            }

            @Override
            public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
                final Snackbar snackbar = Snackbar
                        .make(view, "驗證成功。", -1);
                snackbar.setTextColor(Color.BLUE);
                snackbar.show();
                // ecpgCard is the row tapped last, set before the prompt was started. As on the
                // direct path, only a FinanceMainActivity host gets the card.
                if (ecpgCard != null && getActivity() instanceof FinanceMainActivity) {
                    ((FinanceMainActivity) getActivity()).setEcpgCard(ecpgCard);
                }
                dismiss();
            }
        };
        // Row taps authenticate first when the device can (isBiometric).
        biometricPrompt = new BiometricPrompt(this, executor, callback);
        // 33023: BIOMETRIC_WEAK | DEVICE_CREDENTIAL
        promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle("讀取信用卡資訊需要解鎖").setAllowedAuthenticators(33023).build();
    }

    /**
     * Each row shows a masked card number, the card name and a date. Tapping the row selects the
     * card, and the row's button asks to delete it.
     */
    public class FinanceCardInfoRecycleAdapter extends RecyclerView.Adapter<FinanceCardInfoRecycleAdapter.ViewHolder> {
        private List<EcpgCardParcelable> mData = new ArrayList<>();

        public FinanceCardInfoRecycleAdapter(final List<EcpgCardParcelable> mData) {
            // The rows are backed by this copy, so removing a card through the host does not
            // change it.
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
            // A new formatter is made for each bind. Dates show in UTC+8 whatever the device zone,
            // so a time of 20:00 UTC appears as the following day.
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            final EcpgCardParcelable item = mData.get(position);

            // Only the first four characters are shown; a card number shorter than four characters
            // makes substring throw.
            holder.financeCardInfoTitle.setText(item.getCardNo().substring(0, 4)+"..........");
            holder.financeCardInfoMsg.setText(item.getCardName());
            holder.financeCardInfoDate.setText(dateFormat.format(item.getCurrenttime()));

            // The row view carries its card as its tag.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ecpgCard = item;
                    // When authentication is available and the prompt is built, selection waits
                    // for the callback; otherwise the card is passed on at once.
                    if (isBiometric && biometricPrompt != null && promptInfo != null) {
                        biometricPrompt.authenticate(promptInfo);
                        return;
                    }
                    // A host other than FinanceMainActivity gets nothing, and the sheet stays
                    // open.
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
                                    // Removal goes to whichever of the two host types is attached.
                                    // For any other host nothing is removed, but both dialogs
                                    // still close.
                                    if (getActivity() instanceof FinanceMainActivity) {
                                        ((FinanceMainActivity) getActivity()).removeEcpgCard(item);
                                    } else if (getActivity() instanceof PatientInfoMainActivity) {
                                        ((PatientInfoMainActivity) getActivity()).removeEcpgCard(item);
                                    }
                                    dialog.dismiss();
                                    dismiss();
                                }
                            }).setNegativeButton("先保留", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Choosing to keep the card closes only the confirmation and leaves
                            // the sheet open.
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
                // The delete button is shown on every row, whatever the layout sets.
                btnNotify.setVisibility(View.VISIBLE);
            }
        }
    }

}
