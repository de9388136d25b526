/*
 * Handles taps in the member navigation drawer. Most items finish the current screen and start
 * another activity, unless the host is already that activity, passing the hospital and the OAuth
 * object in a Bundle. The profile items open dialogs that collect a new password, email or mobile
 * number. Submitting a dialog shows progressBarDialog and posts a Message to a main-looper
 * Handler, whose what code (0 to 4) picks the server call. When the reply carries the success
 * marker, removeAccount drops the device account, blanks the token and finishes the host. Whatever
 * branch runs, the drawer is closed and the tap is reported as handled.
 */
package tw.com.quariren.QUAVIVEL.member;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import gov.quavivel.util.MD5;
import gov.quavivel.util.OauthHelper;

import java.util.ArrayList;

import tw.com.quariren.QUAVIVEL.MainActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.WebViewMainActivity;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.pdf.PdfListMainActivity;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.JsonTextParser;
import unnamed.LabelFormatUtils;
import unnamed.MessageFormat;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

/**
 *  Nav View 選單--會員(自己)
 */
public class MemberNavigationViewOnNavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Forwarded under the "hospital" key in every Bundle built in onNavigationItemSelected.
     */
    private String hospital;
    // OAuth token
    private OAuthParcelable oauthParcelable;
    // 會員變更資訊選單用
    private Handler handler;
    // 會員變更資訊進度條用
    private android.app.AlertDialog progressBarDialog;
    /**
     * The host screen. It serves as Context for dialogs, toasts and intents, and it is the
     * activity finished before most navigations and after removeAccount.
     */
    private Activity activity;
    private boolean isMainActivity;

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public OAuthParcelable getOauthParcelable() {
        return oauthParcelable;
    }

    /**
     * The Handler built in the constructor reads the constructor's own oauthParcelable parameter,
     * not this field. A value set here reaches later Bundles and removeAccount, but not the server
     * calls made inside the Handler.
     */
    public void setOauthParcelable(OAuthParcelable oauthParcelable) {
        this.oauthParcelable = oauthParcelable;
    }


    /* ****************************************************************************************************************************************************************
       constructor
    **************************************************************************************************************************************************************** */

    public MemberNavigationViewOnNavigationItemSelectedListener(final Activity activity, final String hospital, final OAuthParcelable oauthParcelable) {

        this.activity = activity;
        // Stored once from the host's runtime type when the listener is built.
        this.isMainActivity = activity instanceof MainActivity;
        this.hospital = hospital;
        this.oauthParcelable = oauthParcelable;

        // Bound to the main looper, so every message below runs on the UI thread in the order the
        // dialogs post them. That is also why it can show toasts and dismiss progressBarDialog
        // directly.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                // Code 0 comes from the password dialog. The new password is read from the message
                // Bundle and appended to the request path.
                if (msg.what == 0) {
                    String password = msg.getData().getString("password");
                    // The token comes from the constructor argument captured by this anonymous
                    // class. The reply is judged only by a text search below, not by parsing.
                    String res = OauthHelper.oauth2Html(OauthHelper.oauth2host() + "/users/memberChangePassword/" + password, "bearer", oauthParcelable.getAccessToken());

                    // indexOf must be greater than 0, so the marker has to appear after the first
                    // character. For a reply {"SRESULT":"TRUE"} the marker sits at index 2 and
                    // counts as success, while a reply that begins with the marker, or a null or
                    // empty reply, counts as failure.
                    if (res != null && res.length() > 0 && res.indexOf("SRESULT\":\"TRUE") > 0) {
                        Toast toast = Toast.makeText(activity, "密碼修改成功，請重新登入！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // On success the account is removed and the host activity is finished, so
                        // the user must sign in again.
                        removeAccount();

                    } else {
                        Toast toast = Toast.makeText(activity, "密碼修改失敗，請使用網站功能更改！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    // Dismissed here and again after the if-chain. Dialog.dismiss on an already
                    // dismissed dialog does nothing, so the repeat is harmless.
                    if(progressBarDialog != null)
                        progressBarDialog.dismiss();

                } else if (msg.what == 1) {
                    // Code 1 comes from the email dialog and carries the text under the "email"
                    // key.
                    String email = msg.getData().getString("email");
                    String res = OauthHelper.oauth2Html(OauthHelper.oauth2host() + "/users/memberChangeEmail/" + email, "bearer", oauthParcelable.getAccessToken());

                    if (res != null && res.length() > 0 && res.indexOf("SRESULT\":\"TRUE") > 0) {
                        Toast toast = Toast.makeText(activity, "修改成功，請重新登入！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        removeAccount();

                    } else {
                        Toast toast = Toast.makeText(activity, "修改失敗，請使用網站功能更改！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    if(progressBarDialog != null)
                        progressBarDialog.dismiss();

                } else if (msg.what == 2) {
                    // Code 2 comes from the mobile dialog and carries the text under the "mobile"
                    // key.
                    String mobile = msg.getData().getString("mobile");
                    String res = OauthHelper.oauth2Html(OauthHelper.oauth2host() + "/users/memberChangeMobile/" + mobile, "bearer", oauthParcelable.getAccessToken());
                    if (res != null && res.length() > 0 && res.indexOf("SRESULT\":\"TRUE") > 0) {
                        Toast toast = Toast.makeText(activity, "修改成功，請重新登入！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        removeAccount();

                    } else {
                        Toast toast = Toast.makeText(activity, "修改失敗，請使用網站功能更改！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    if(progressBarDialog != null)
                        progressBarDialog.dismiss();

                } else if (msg.what == 3) {
                    // Code 3 calls the email-change path with the literal text null and reports
                    // the result as account deletion. It is sent without a Bundle, and no progress
                    // dialog is opened for it.
                    String res = OauthHelper.oauth2Html(OauthHelper.oauth2host() + "/users/memberChangeEmail/null", "bearer", oauthParcelable.getAccessToken());

                    if (res != null && res.length() > 0 && res.indexOf("SRESULT\":\"TRUE") > 0) {
                        Toast toast = Toast.makeText(activity, "刪除帳號成功！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        removeAccount();

                    } else {
                        Toast toast = Toast.makeText(activity, "刪除帳號失敗！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    if(progressBarDialog != null)
                        progressBarDialog.dismiss();
                } else if (msg.what == 4) {
                    // Code 4 does the same through the mobile-change path, again with the literal
                    // text null as the new value.
                    String res = OauthHelper.oauth2Html(OauthHelper.oauth2host() + "/users/memberChangeMobile/null", "bearer", oauthParcelable.getAccessToken());

                    if (res != null && res.length() > 0 && res.indexOf("SRESULT\":\"TRUE") > 0) {
                        Toast toast = Toast.makeText(activity, "刪除帳號成功！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        removeAccount();

                    } else {
                        Toast toast = Toast.makeText(activity, "刪除帳號失敗！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    if(progressBarDialog != null)
                        progressBarDialog.dismiss();
                } else {
                    if(progressBarDialog != null)
                        progressBarDialog.dismiss();
                }

                // Runs after every branch, so the progress dialog is always closed once the
                // handler finishes, whether or not the call succeeded.
                if(progressBarDialog != null)
                    progressBarDialog.dismiss();
            }
        };
    }

    /**
     * Signs the member out on this device. It invalidates the stored token, asks AccountManager to
     * remove the account named by the username, then blanks the credentials and finishes the host.
     */
    private void removeAccount() {

        AccountManager accountManager = AccountManager.get(activity);
        // Must run before the fields are blanked below, because it and the next call read the
        // token and the username.
        accountManager.invalidateAuthToken("tw.com.quariren.QUAVIVEL", oauthParcelable.getAccessToken());
        // Removal is asynchronous, and its result callback is empty, so the outcome is not
        // checked. The code goes on to clear local state at once.
        accountManager.removeAccount(new Account(oauthParcelable.getUsername(), "tw.com.quariren.QUAVIVEL"), activity, new AccountManagerCallback<Bundle>() {

            @Override
            public void run(AccountManagerFuture<Bundle> future) {

            }
        }, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                System.out.println(msg.toString());
                return false;
            }
        }));

        // Cleared on the same OAuthParcelable object that later Bundles would carry. The expiry is
        // set to 0.
        oauthParcelable.setUsername("");
        oauthParcelable.setPassword("");
        oauthParcelable.setAccessToken("");
        oauthParcelable.setRefreshToken("");
        oauthParcelable.setExpireInt(0);
        activity.finish();
    }

    /**
     * Dispatches on the menu item id. Navigation items swap screens; profile items open dialogs;
     * two items consult a server or the Wi-Fi state first.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Built once per tap and shared by whichever branch runs. The web-view branches add
        // urlString and bFlagSecure to it before starting their activity.
        Bundle bundle = new Bundle();
        bundle.putString("hospital", hospital);
        bundle.putParcelable("oauthParcelable", oauthParcelable);

        if (id == R.id.nav_home) {

            // The guard skips navigation when the host already is this screen. Otherwise the host
            // is finished before the replacement starts.
            if (!(activity instanceof MemMainActivity)) {

                activity.finish();

                Intent intent = new Intent(activity, MemMainActivity.class);

                intent.putExtras(bundle);
                // REORDER_TO_FRONT brings an existing instance of the target to the front instead
                // of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);

            }

        }

        else if (id == R.id.nav_gallery) {

            // Same finish-then-start pattern as the home item, aimed at ExamReportMainActivity.
            if (!(activity instanceof ExamReportMainActivity)) {

                activity.finish();

                Intent intent = new Intent(activity, ExamReportMainActivity.class);

                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);

            }

        } else if (id == R.id.nav_galleryemply) {

            // Same pattern, aimed at ExamEmplyReportMainActivity.
            if (!(activity instanceof ExamEmplyReportMainActivity)) {

                activity.finish();

                Intent intent = new Intent(activity, ExamEmplyReportMainActivity.class);

                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);

            }

        }

        // 自我評量量表
        else if (id == R.id.nav_selfassessment) {

            // Looks up the member's HISID before opening the self-assessment web page. Nothing
            // happens when the host is already a web view.
            if (!(activity instanceof WebViewMainActivity)) {

                // Collects the HISID strings from the reply. pid stays empty unless at least one
                // record has a HISID.
                ArrayList pidList = new ArrayList();
                String pid = "";

                // sid is the MD5.encrypt result for the user's ID number, Base64-encoded.
                // Base64.DEFAULT breaks lines and ends with a newline, so CR and LF are stripped
                // to keep the value on one line for the form field.
                String sid = Base64.encodeToString(MD5.encrypt("m0.hospital.example", "YOUR_SECRET_KEY", this.oauthParcelable.getUserIdNo()).getBytes(), Base64.DEFAULT).replace("\r", "").replace("\n", "").trim();

                // The request is posted with a single sid form field, and its reply string is used
                // directly on the next line.
                String rString = new WebAsyncExecutor().post("https://m.hospital.example:6443/MobileWeb/findpatient", new String[] { MessageFormat.concat("sid=", sid) });

                // If the parsed value is not a JSON object, Gson's getAsJsonObject throws and this
                // method exits before the drawer is closed.
                JsonObject resp = JsonTextParser.parse(rString).getAsJsonObject();

                // SRESULT is compared to TRUE ignoring case. Any other value skips the record scan
                // and leads to the error dialog.
                if(resp.has("SRESULT") && "TRUE".equalsIgnoreCase(resp.get("SRESULT").getAsString())) {
                    if(resp.has("RECORDS")) {
                        // Records without a HISID are skipped rather than treated as errors.
                        for(JsonElement jsonElement : resp.get("RECORDS").getAsJsonArray().asList()) {
                            if(jsonElement.getAsJsonObject().has("HISID")) {
                                pidList.add(jsonElement.getAsJsonObject().get("HISID").getAsString());
                            }
                        }

                        // Only the first HISID is used. For RECORDS
                        // [{"HISID":"A1"},{"HISID":"B2"}], pid becomes "A1".
                        if(pidList.size() > 0) pid = String.valueOf(pidList.get(0));
                    }

                }

                // 自我評量量表
                if(pidList.size() > 0) {
                    // Unlike the plain navigation items, the host is not finished here, so the web
                    // view opens on top of it.
                    Intent intent = new Intent(activity, WebViewMainActivity.class);

                    bundle.putString("urlString", "https://m.hospital.example:6443/QUES/q/pro/list?pId=" + pid);
                    // bFlagSecure is false for this page, whereas the admission page sets it to
                    // true.
                    bundle.putBoolean("bFlagSecure", false);

                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                } else {
                    // 系統發生問題
                    AlertDialog dialog;
                    // Shown when the lookup did not yield any HISID, whether SRESULT was not TRUE,
                    // RECORDS was absent or no record had a HISID.
                    dialog = new AlertDialog.Builder(activity)
                            .setTitle("自我評估量表")
                            .setMessage("系統發生問題。")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            }).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }

        } else if (id == R.id.nav_voucher) {

            // Same finish-then-start pattern, aimed at VoucherMainActivity.
            if (!(activity instanceof VoucherMainActivity)) {

                activity.finish();

                Intent intent = new Intent(activity, VoucherMainActivity.class);

                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);

            }

        } else if (id == R.id.nav_slideshow) {

        } else if (id == R.id.memberChangePassword) {

            // Builds the change-password dialog from a layout holding two password fields and
            // their labels.
            final View view = activity.getLayoutInflater().inflate(R.layout.member_changepassword_callback_layout , null);

            ((TextView)view.findViewById(R.id.memberChangePasswordTextView)).setText("您好，請輸入您的新密碼。");
            ((TextView)view.findViewById(R.id.textViewPassword)).setText("新的密碼");
            ((TextView)view.findViewById(R.id.textViewChkPassword)).setText("確認密碼");

            // The EditText is final so the positive-button listener can read it later.
            final EditText password = view.findViewById(R.id.password);

            // Input is limited to 16 characters, and each insertion is all-or-nothing: if any
            // inserted character is not a letter or digit, returning "" drops the whole insertion.
            // Pasting "ab#1" therefore adds nothing, while returning null keeps the text as typed.
            password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16), new InputFilter(){
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                {
                    for (int i = start; i < end; i++) {
                        if (!Character.isLetterOrDigit(source.charAt(i))) {
                            return "";
                        }
                    }
                    return null;
                }
            } });

            // The confirmation field uses the same 16-character, letters-and-digits rule, so both
            // fields can hold the same values.
            final EditText chkpassword = view.findViewById(R.id.chkpassword);

            chkpassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16), new InputFilter(){
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                {
                    for (int i = start; i < end; i++) {
                        if (!Character.isLetterOrDigit(source.charAt(i))) {
                            return "";
                        }
                    }
                    return null;
                }
            } });

            android.app.AlertDialog dialog;
            // Neither button keeps the dialog open. The positive button validates input and hands
            // the work to the Handler.
            dialog = new android.app.AlertDialog.Builder(activity)
                    .setTitle("修改會員密碼")
                    .setView(view)
                    .setPositiveButton("送出", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The input dialog is closed before validation, so a mismatch simply
                            // ends with no message and no request.
                            dialog.dismiss();

                            String passwordText = password.getText().toString();
                            String chkpasswordText = chkpassword.getText().toString();

                            // Both fields must be non-empty and identical. For example, "abc1" and
                            // "abc2" return here without any server call.
                            if (passwordText == null || passwordText.length() <= 0 || chkpasswordText == null || chkpasswordText.length() <= 0 || !chkpasswordText.equals(passwordText)) {
                                return;
                            }

                            // A bare ProgressBar is used as the content view of a title-only
                            // dialog.
                            View view = new android.widget.ProgressBar(activity);
                            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            // Kept in the field so the Handler can dismiss it after the request
                            // finishes.
                            progressBarDialog = new android.app.AlertDialog.Builder(activity)
                                    .setTitle("會員資料修改中，請稍待...")
                                    .setView(view)
                                    .show();

                            // An outside tap cannot close the progress dialog; only the Handler
                            // closes it.
                            progressBarDialog.setCanceledOnTouchOutside(false);

                            Message message = new Message();

                            // what 0 selects the password branch of the Handler. arg1 mirrors it
                            // but is not read there.
                            message.what = 0;
                            message.arg1 = 0;

                            Bundle data = new Bundle();
                            data.putString("password", passwordText);
                            message.setData(data);

                            // Queued on the main looper, so the request runs after this click
                            // callback returns.
                            handler.sendMessage(message);

                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }).create();
            // Keeps the dialog from closing on an outside tap, so only the two buttons end it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else if (id == R.id.memberChangeEmail) {

            // The email and mobile dialogs share this single-field layout and relabel it.
            final View view = activity.getLayoutInflater().inflate(R.layout.member_changetext_callback_layout , null);

            ((TextView)view.findViewById(R.id.memberChangeTextTextView)).setText("您好，請輸入您的新電子郵件。");
            ((TextView)view.findViewById(R.id.textViewText)).setText("電子郵件");

            final EditText text = view.findViewById(R.id.text);
            text.setHint("電子郵件");
            // Widens the field to about 50 characters.
            text.setEms(50);
            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60), new InputFilter(){
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                {
                    for (int i = start; i < end; i++) {
                        if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("@") && !Character.toString(source.charAt(i)).equals(".") && !Character.toString(source.charAt(i)).equals("_")) {
                            return "";
                        }
                    }
                    return null;
                }
            } });

            android.app.AlertDialog dialog;
            dialog = new android.app.AlertDialog.Builder(activity)
                    .setTitle("修改會員電子郵件")
                    .setView(view)
                    .setPositiveButton("送出", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Reads the same EditText as text, found again through the inflated
                            // view.
                            String textText = ((EditText)view.findViewById(R.id.text)).getText().toString();
                            if (textText == null || textText.length() <= 0) {
                                // An empty field ends here silently, with no request sent.
                                return;
                            }

                            // This local view shadows the inflated dialog view for the rest of the
                            // listener.
                            View view = new android.widget.ProgressBar(activity);
                            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            progressBarDialog = new android.app.AlertDialog.Builder(activity)
                                    .setTitle("會員資料修改中，請稍待...")
                                    .setView(view)
                                    .show();

                            progressBarDialog.setCanceledOnTouchOutside(false);

                            Message message = new Message();

                            // what 1 selects the email branch of the Handler.
                            message.what = 1;
                            message.arg1 = 1;

                            Bundle data = new Bundle();
                            data.putString("email", textText);
                            message.setData(data);

                            handler.sendMessage(message);

                        }

                    }).setNeutralButton("刪除帳號", new DialogInterface.OnClickListener() {

                        // Asks for confirmation before account deletion. The outer dialog is
                        // captured as final so either choice can close it too.
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {

                            android.app.AlertDialog dialog1;
                            dialog1 = new android.app.AlertDialog.Builder(activity)
                                    .setTitle("即將刪除帳號")
                                    .setMessage("您確定要刪除帳號嗎？")
                                    .setPositiveButton("確定刪除", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog1, int which) {
                                            dialog1.dismiss();

                                            dialog.dismiss();

                                            // Posts code 3 without opening a progress dialog.
                                            // progressBarDialog may be null or an old dismissed
                                            // one, and the Handler null-checks it before
                                            // dismissing.
                                            handler.sendEmptyMessage(3);
                                        }
                                    }).setNegativeButton("不要刪除", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog1, int which) {
                                            dialog1.dismiss();

                                            dialog.dismiss();

                                        }
                                    }).create();
                            // As elsewhere, an outside tap cannot close the confirmation dialog.
                            dialog1.setCanceledOnTouchOutside(false);
                            dialog1.show();

                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else if (id == R.id.memberChangeMobile) {

            // Reuses the single-field layout with mobile-phone labels.
            final View view = activity.getLayoutInflater().inflate(R.layout.member_changetext_callback_layout , null);

            ((TextView)view.findViewById(R.id.memberChangeTextTextView)).setText("您好，請輸入您的新行動電話。");
            ((TextView)view.findViewById(R.id.textViewText)).setText("行動電話");

            final EditText text = view.findViewById(R.id.text);
            text.setHint("行動電話");
            text.setEms(10);
            // The phone keypad is the only guard on characters here. The filter below only limits
            // the length to 10.
            text.setInputType(InputType.TYPE_CLASS_PHONE);
            text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

            android.app.AlertDialog dialog;
            dialog = new android.app.AlertDialog.Builder(activity)
                    .setTitle("修改會員行動電話")
                    .setView(view)
                    .setPositiveButton("送出", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Like the email dialog, only a non-empty check is applied before
                            // sending.
                            String textText = ((EditText)view.findViewById(R.id.text)).getText().toString();
                            if (textText == null || textText.length() <= 0) {
                                return;
                            }

                            View view = new android.widget.ProgressBar(activity);
                            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            progressBarDialog = new android.app.AlertDialog.Builder(activity)
                                    .setTitle("會員資料修改中，請稍待...")
                                    .setView(view)
                                    .show();

                            progressBarDialog.setCanceledOnTouchOutside(false);

                            Message message = new Message();

                            // what 2 selects the mobile branch of the Handler.
                            message.what = 2;
                            message.arg1 = 2;

                            Bundle data = new Bundle();
                            data.putString("mobile", textText);
                            message.setData(data);

                            handler.sendMessage(message);

                        }

                    }).setNeutralButton("刪除帳號", new DialogInterface.OnClickListener() {

                        // Same confirmation flow as in the email dialog, but it ends in code 4.
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {

                            android.app.AlertDialog dialog1;
                            dialog1 = new android.app.AlertDialog.Builder(activity)
                                    .setTitle("即將刪除帳號")
                                    .setMessage("您確定要刪除帳號嗎？")
                                    .setPositiveButton("確定刪除", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog1, int which) {
                                            dialog1.dismiss();

                                            dialog.dismiss();

                                            // Code 4 deletes through the mobile-change path,
                                            // without a progress dialog.
                                            handler.sendEmptyMessage(4);
                                        }
                                    }).setNegativeButton("不要刪除", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog1, int which) {
                                            dialog1.dismiss();

                                            dialog.dismiss();

                                        }
                                    }).create();
                            dialog1.setCanceledOnTouchOutside(false);
                            dialog1.show();

                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else if (id == R.id.nav_pdf) {

            // Same finish-then-start pattern, aimed at PdfListMainActivity.
            if (!(activity instanceof PdfListMainActivity)) {

                activity.finish();

                Intent intent = new Intent(activity, PdfListMainActivity.class);

                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);

            }

        } else if (id == R.id.nuradmission) {

            // Opens the admission web page only over Wi-Fi with an accepted SSID. Nothing happens
            // when the host is already a web view.
            if(!(activity instanceof WebViewMainActivity)) {

                WifiManager manager = null;
                WifiInfo info = null;

                // The active network is checked first, so mobile data or no connection leads to
                // the dialog at the end of this branch.
                ConnectivityManager connManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

                // 判斷網路連線:wifi網路
                if (networkInfo != null && networkInfo.isConnectedOrConnecting() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                    String tmpString = "";

                    manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // Read only after the active network is confirmed to be Wi-Fi.
                    info = manager.getConnectionInfo();

                    // 判斷 SSID 名稱
                    tmpString = info.getSSID().replaceAll("\"", "");
                    // getSSID wraps the name in double quotes, which are stripped before the
                    // comparison. "visitor" and "employee" match ignoring case, and any name
                    // starting with "report" in lower case passes. For example, "\"Report-3F\""
                    // becomes "Report-3F" and is accepted.
                    if ("visitor".equalsIgnoreCase(tmpString) || "employee".equalsIgnoreCase(tmpString) || tmpString.toLowerCase().startsWith("report")) {

                        Intent intent = new Intent(activity, WebViewMainActivity.class);

                        // The access token is passed as the token query parameter, and bFlagSecure
                        // is true for this page.
                        bundle.putString("urlString", "https://nsiisp.hospital.example/NSIISP/login.html?" + "token=" + this.oauthParcelable.getAccessToken());
                        bundle.putBoolean("bFlagSecure", true);

                        LabelFormatUtils.setExtrasAndFlags(intent, bundle, Intent.FLAG_ACTIVITY_NO_HISTORY, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        activity.startActivity(intent);

                    } else {

                        // 訊息內容
                        Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().getRootView(), "請務必使用院內WiFi網路(visitor)。" + (tmpString.length() > 0 ? "目前連線：" + tmpString : ""), 0);
                        // The snackbar built above has duration 0, which is Snackbar.LENGTH_LONG.
                        // It shows the current SSID only when that name is non-empty; here it gets
                        // a white background.
                        snackbar.getView().setBackgroundColor(Color.WHITE);

                        snackbar.show();
                    }

                } else {

                    // Shown when there is no active network or when it is not Wi-Fi.
                    AlertDialog dialog;
                    dialog = new AlertDialog.Builder(activity)
                            .setTitle("請改以WiFi連線")
                            .setMessage("請使用WiFi SSID：visitor連線。")
                            .setPositiveButton("返回", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            }).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }

            }

        } else if (id == R.id.vito) {

            // Same finish-then-start pattern, aimed at VitoMainActivity.
            if (!(activity instanceof VitoMainActivity)) {

                activity.finish();

                Intent intent = new Intent(activity, VitoMainActivity.class);

                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);

            }

        } else if (id == R.id.nav_quit) {
            // Has no instanceof guard, so it always finishes the host and starts MainActivity with
            // the current Bundle.
            activity.finish();

            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtras(bundle);

            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }

        // Runs after every branch, including the dialog branches. The host layout must contain
        // drawer_layout for this lookup to return a view.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.closeDrawers();

        // Returning true marks the tapped item as handled for the NavigationView.
        return true;
    }
}
