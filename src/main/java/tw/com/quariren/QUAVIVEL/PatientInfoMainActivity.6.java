package tw.com.quariren.QUAVIVEL;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.finance.FinanceMainActivity;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.BilParcelable;
import tw.com.quariren.QUAVIVEL.om.PayParcelable;
import tw.com.quariren.QUAVIVEL.om.VhctKioskOutAccountInfoParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.SoapServiceExecutor;
import unnamed.AuthService;
import unnamed.BaseActivity;
import unnamed.qk;
import unnamed.x6;

/**
 * Activity that turns a patient's ID and birth date into either a hand-off to FinanceMainActivity
 * with the unpaid bills or a dialog saying there is nothing to pay. The static getters expose
 * private state to code outside this class.
 */
public class PatientInfoMainActivity extends BaseActivity{

    private DBHelper dbHelper;
    private SQLiteDatabase db;
    private HashMap<String, String> autoCompleteMaps = new HashMap<>();
    private String hospital;


    private AccountManager accountManager;
    private Handler handler;
    private OAuthParcelable oauthParcelable;

    private boolean isPwd = true;
    private boolean isPwdVisible = false;

    private AutoCompleteTextView idEditText;
    private Spinner chineseViewY, chineseViewM, chineseViewD;
    private CheckBox checkboxPatientId;
    private Button buttonOK;

    private Calendar birthCal;

    private ExecutorService executor;

    private x6 activityResultLauncher00, activityResultLauncher08;

    private AuthService authService;
    private qk authState;

    /**
     * Fetches the last 30 days of payment info for ID and sums what is due. The birth-date
     * arguments are not used in the lookup. Blocks the calling thread until the SOAP call returns,
     * because it waits on future.get().
     */
    private void findvhctBillData(String ID, int iYear, int iMonth, int iDay) {
        //手機或pad編號
        String strDeviceId = (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        //android 29開始無法取得IMEI號碼
        if (Build.VERSION.SDK_INT < 29 && (strDeviceId == null || strDeviceId.length() <= 0)) {
            // On API levels below 29, when ANDROID_ID is empty, the IMEI is tried. A
            // SecurityException from a missing phone permission is swallowed and leaves
            // strDeviceId unchanged.
            try {
                TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (tManager != null && tManager.getDeviceId() != null && tManager.getDeviceId().length() > 0) {
                    strDeviceId = tManager.getDeviceId();
                } else {
                    strDeviceId = (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                }
            } catch (SecurityException ex) {
            }
        }

        //取得預設時間-共30天內紀錄
        if (executor == null || executor.isShutdown()) {
            // Reuses one single-thread executor across calls and recreates it only after a
            // shutdown, so requests run one at a time.
            executor = Executors.newSingleThreadExecutor();
        }
        Future<ArrayList<VhctKioskOutAccountInfoParcelable>> future = executor.submit(new Callable<ArrayList<VhctKioskOutAccountInfoParcelable>>() {
            @Override
            public ArrayList<VhctKioskOutAccountInfoParcelable> call() {
                SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd");
                // Dates are taken in GMT+8 whatever the device zone is. For example, a 20240131
                // "to" date gives a "from" date of 20240101, 30 days earlier.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                String strToDate = dataFormat.format(calendar.getTime());
                calendar.add(Calendar.DAY_OF_YEAR, (-30));
                String strFromDate = dataFormat.format(calendar.getTime());
                return SoapServiceExecutor.getInstance("https://webreg.vhct.gov.tw/kioskwebservice/KIOSKWebService.asmx")
                        .getPayInfo(ID, strFromDate, strToDate);
            }
        });

        //將資料轉成BilParcelable
        ArrayList<BilParcelable> accountInfos = new ArrayList<>();
        try {
            // future.get() is called twice. The second call returns the same cached result, so the
            // service is queried only once.
            if (future != null && future.get() != null) {
                for (VhctKioskOutAccountInfoParcelable vhctKioskOutAccountInfoParcelable : future.get()) {
                    // The two empty strings are passed as-is to toBilParcelable for every record.
                    accountInfos.add(vhctKioskOutAccountInfoParcelable.toBilParcelable("", ""));
                }
            }
        } catch (ExecutionException e) {
            // On failure or interruption the list stays empty, so the code falls through to the
            // "nothing to pay" dialog.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //分類出科別/部別/案號等資料
        String HISchartNo = "";
        String caseNo = "";
        String strBillRecNo = "";
        int amount = 0;
        String[] sects = null;
        String[] sectNames = null;
        ArrayList<String> strRecptdetails = new ArrayList<>();
        // sects and sectNames stay null when there are no records. They are replaced by empty
        // arrays before being put in the bundle.
        if (accountInfos.size() > 0) {
            sects = new String[accountInfos.size()];
            sectNames = new String[accountInfos.size()];
            for (int index = 0; index < accountInfos.size(); index++) {
                sects[index] = accountInfos.get(index).getDeptDescription();
                sectNames[index] = accountInfos.get(index).getClinicDescription();
                // chart number, bill record number and clinic number keep only the last record's
                // values. amount is the sum over all records.
                HISchartNo = accountInfos.get(index).getPatientInfo().getChartNo();
                // parseInt throws NumberFormatException on a blank or non-integer amount, and that
                // exception is not caught here. A large sum can overflow int.
                amount += Integer.parseInt(accountInfos.get(index).getNeedToPayAmount());
                strBillRecNo = accountInfos.get(index).getBillRecNo();
                caseNo = accountInfos.get(index).getClinicNo();
                for (PayParcelable payParcelable : accountInfos.get(index).getPayParcelables()) {
                    // Each entry has the form "<clinic>_<paymentType>,<paymentAmount>".
                    strRecptdetails.add(accountInfos.get(index).getClinicDescription() + "_" + payParcelable.getPaymentType() + "," + payParcelable.getPaymentAmount());
                }
            }
        }
        // Only a positive total opens the payment screen. A zero or negative total shows the
        // dialog, and dismissing it closes this activity.
        if (amount > 0) {
            Intent intent = new Intent(PatientInfoMainActivity.this, FinanceMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", hospital);
            bundle.putString("idNo", ID);
            // Gender is read from the second character of the ID: '1' gives 男, '2' gives 女, and
            // anything else gives an empty string. The ID must have at least two characters, or
            // charAt throws.
            bundle.putString("gender", ('1' == ID.charAt(1))?"男":('2' == ID.charAt(1))?"女":"");
            bundle.putString("hisNo", HISchartNo);
            bundle.putString("caseNo", caseNo);
            bundle.putString("strDate", "");
            bundle.putString("action", "bill");
            bundle.putString("fiscid", strBillRecNo);
            bundle.putInt("amount", amount);
            bundle.putInt("bilType", 1);
            bundle.putString("arnFincl", hospital);
            bundle.putParcelable("oauthParcelable", oauthParcelable);
            bundle.putStringArray("sects", (sects == null) ? new String[0] : sects);
            bundle.putStringArray("sectNames", (sectNames == null) ? new String[0] : sectNames);
            bundle.putParcelableArrayList("outAccountInfoParcelables", accountInfos);
            bundle.putStringArray("recptdetail", strRecptdetails.toArray(new String[0]));
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            // This activity finishes after handing off, so going back does not return here.
            finish();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(PatientInfoMainActivity.this)
                    .setTitle(getResources().getString(R.string.dialog_paint_info_main_bill_title2))
                    .setMessage(getResources().getString(R.string.dialog_paint_info_main_bill_message2))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getResources().getString(R.string.dialog_paint_info_main_bill_buttonOK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PatientInfoMainActivity.this.finish();
                                }
                            }).create();
            dialog.show();
        }
    }

    /**
     * Reports true while a connection is still being set up. It throws NullPointerException if the
     * connectivity service is unavailable.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Requests the "user_info" token, passing the stored password and any cached token to the
     * authenticator. Results are sent to handler as what=0, arg1=0, with token and header text in
     * the data bundle.
     */
    private void getAuthToken(Account account) {
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_PASSWORD,
                accountManager.getPassword(account));
        options.putString(AccountManager.KEY_AUTHTOKEN,
                accountManager.peekAuthToken(account, "user_info"));
        options.putBoolean("IS_ADDING_ACCOUNT", false);

        accountManager.getAuthToken(account, "user_info", options, PatientInfoMainActivity.this, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                // warning:
                //   getResult() throws:
                //    AuthenticatorException, OperationCanceledException, IOException
                try {
                    Bundle bundle = future.getResult(); //Authenticator的getResult()
                    String strToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    // An Intent in the result means the authenticator needs the user to sign in
                    // again, so it is launched instead of reporting a token.
                    Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
                    if (intent != null) {
                        //log out, we need to login again
                        activityResultLauncher00.b(intent);
                    } else {
                        Message message = new Message();
                        message.arg1 = 0;
                        message.what = 0;
                        Bundle body = new Bundle();
                        if (strToken != null && strToken.length() > 0) {
                            oauthParcelable.setAccessToken(strToken);
                            // Names that contain '@' after the first character, or are shorter
                            // than 7 characters, are shown as they are. Otherwise characters 3–6
                            // are masked: "0912345678" becomes "091●●●●678". A positive seqNo adds
                            // a member number padded to 5 digits, for example 42 becomes "00042".
                            getTxtHeadLogin(PatientInfoMainActivity.this).setText(((
                                    (bundle.getString(AccountManager.KEY_ACCOUNT_NAME).indexOf("@") > 0 ||
                                            bundle.getString(AccountManager.KEY_ACCOUNT_NAME).length() < 7)?
                                            bundle.getString(AccountManager.KEY_ACCOUNT_NAME):
                                            bundle.getString(AccountManager.KEY_ACCOUNT_NAME).substring(0, 3)+"●●●●"+
                                                    bundle.getString(AccountManager.KEY_ACCOUNT_NAME).substring(7)) +
                                            (oauthParcelable.getSeqNo() > 0?"\n會員登出(編號"+ String.format("%05d", oauthParcelable.getSeqNo())+")":"")+")"));
                            body.putString("token", strToken);
                            // This text must stay identical to the header set above so the handler
                            // shows the same string.
                            body.putString("headerLogin", ((
                                        (bundle.getString(AccountManager.KEY_ACCOUNT_NAME).indexOf("@") > 0 ||
                                            bundle.getString(AccountManager.KEY_ACCOUNT_NAME).length() < 7)?
                                            bundle.getString(AccountManager.KEY_ACCOUNT_NAME):
                                             bundle.getString(AccountManager.KEY_ACCOUNT_NAME).substring(0, 3)+"●●●●"+
                                             bundle.getString(AccountManager.KEY_ACCOUNT_NAME).substring(7)) +
                                    (oauthParcelable.getSeqNo() > 0?"\n會員登出(編號"+ String.format("%05d", oauthParcelable.getSeqNo())+")":"")+")"));
                        } else {
                            // An empty token counts as logged out. The message then has no "token"
                            // key.
                            getTxtHeadLogin(PatientInfoMainActivity.this).setText("網路會員登入");
                            body.putString("headerLogin", "網路會員登入");
                        }
                        message.setData(body);
                        handler.sendMessage(message);
                    }
                } catch (AuthenticatorException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                }
            }
        }, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returning false lets the default handling of the message continue after it is
                // printed.
                System.out.println(msg.toString());
                return false;
            }
        }));
    }

    public static AccountManager getAccountManager(PatientInfoMainActivity activity) {
        return activity.accountManager;
    }

    public static x6 getActivityResultLauncher00(PatientInfoMainActivity activity) {
        return activity.activityResultLauncher00;
    }

    public static x6 getActivityResultLauncher08(PatientInfoMainActivity activity) {
        return activity.activityResultLauncher08;
    }

    public static AuthService getAuthService(PatientInfoMainActivity activity) {
        return activity.authService;
    }

    public static qk getAuthState(PatientInfoMainActivity activity) {
        return activity.authState;
    }

    public static HashMap getAutoCompleteMaps(PatientInfoMainActivity activity) {
        return activity.autoCompleteMaps;
    }

    public static Calendar getBirthCal(PatientInfoMainActivity activity) {
        return activity.birthCal;
    }

    public static Button getButtonOK(PatientInfoMainActivity activity) {
        return activity.buttonOK;
    }

    public static CheckBox getCheckboxPatientId(PatientInfoMainActivity activity) {
        return activity.checkboxPatientId;
    }

    public static Spinner getChineseViewD(PatientInfoMainActivity activity) {
        return activity.chineseViewD;
    }

    public static Spinner getChineseViewM(PatientInfoMainActivity activity) {
        return activity.chineseViewM;
    }

    public static Spinner getChineseViewY(PatientInfoMainActivity activity) {
        return activity.chineseViewY;
    }

    public static SQLiteDatabase getDb(PatientInfoMainActivity activity) {
        return activity.db;
    }

    public static DBHelper getDbHelper(PatientInfoMainActivity activity) {
        return activity.dbHelper;
    }

    public static Handler getHandler(PatientInfoMainActivity activity) {
        return activity.handler;
    }

    public static String getHospital(PatientInfoMainActivity activity) {
        return activity.hospital;
    }

    public static AutoCompleteTextView getIdEditText(PatientInfoMainActivity activity) {
        return activity.idEditText;
    }

    public static boolean isPwd(PatientInfoMainActivity activity) {
        return activity.isPwd;
    }

    public static boolean isPwdVisible(PatientInfoMainActivity activity) {
        return activity.isPwdVisible;
    }

}
