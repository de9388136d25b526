/*
 * Routes taps in an app's navigation drawer to the matching screen or web page, passing along a
 * shared set of extras that hold the selected hospital and the OAuth data. The constructor loads a
 * stored registration notice from shared preferences. onNavigationItemSelected then compares the
 * item id against each menu id in turn, builds an Intent and starts it, sometimes after showing an
 * alert dialog. When the host is not MainActivity, most in-app destinations finish the current
 * activity, so MainActivity stays underneath as the base. The hospital and OAuth values can be
 * replaced through setters and are read again on each selection, and the drawer is closed after
 * every tap.
 */
package tw.com.quariren.QUAVIVEL;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import tw.com.quariren.QUAVIVEL.banner.RegNoteMsg;
import tw.com.quariren.QUAVIVEL.chat.ChatMsgMainActivity;
import tw.com.quariren.QUAVIVEL.media.MediaMainActivity;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;

import unnamed.LabelFormatUtils;

public class MainNavigationViewOnNavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The host activity serves as context for intents, dialogs and preferences, and it is the
     * activity that may be finished after navigating.
     */
    private Activity activity;
    private ActivityResultLauncher activityResultLauncher11;
    private String hospital;
    /**
     * Fixed at construction. When false, most branches finish the host after starting the next
     * screen, so screens other than MainActivity don't stack up behind each other.
     */
    private boolean isMainActivity;
    /**
     * Notice shown before registration for the "quavivel" hospital. Whether it has any chunks
     * decides if the warning dialog appears.
     */
    private RegNoteMsg noteMsg;
    private OAuthParcelable oauthParcelable;

    public MainNavigationViewOnNavigationItemSelectedListener(Activity activity, String hospital, OAuthParcelable oauthParcelable) {
        this.activity = activity;
        this.isMainActivity = activity instanceof MainActivity;
        this.noteMsg = new RegNoteMsg();
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("tw.com.quariren.QUAVIVEL", Context.MODE_PRIVATE);
        // The notice is loaded only when both keys exist. A stored title without chunks, or chunks
        // without a title, leaves the notice empty, and registration then goes straight to the
        // query screen.
        if (sharedPreferences.contains("RegNoteMsg_title") && sharedPreferences.contains("RegNoteMsg_chunks")) {
            this.noteMsg.setTitle(sharedPreferences.getString("RegNoteMsg_title", "請注意"));
            // The chunks value is one string split on newlines, and each line becomes one chunk.
            // An empty stored string still splits into a single empty element, which is passed to
            // addChunk.
            for (String chunk : sharedPreferences.getString("RegNoteMsg_chunks", "").split("\n")) {
                this.noteMsg.addChunk(chunk);
            }
        }
        this.hospital = hospital;
        this.oauthParcelable = oauthParcelable;
    }

    public String getHospital() {
        return this.hospital;
    }

    public OAuthParcelable getOauthParcelable() {
        return this.oauthParcelable;
    }

    /**
     * Each selection reads the hospital and OAuth fields at tap time, so a change made through
     * these setters applies to the next tap without rebuilding the listener.
     */
    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public void setOauthParcelable(OAuthParcelable oauthParcelable) {
        this.oauthParcelable = oauthParcelable;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Every destination starts from this bundle of hospital and OAuth data. Branches add their
        // own keys to it before attaching it to the intent, including inside dialog callbacks that
        // run later.
        int itemId = menuItem.getItemId();
        Bundle bundle = new Bundle();
        bundle.putString("hospital", this.hospital);
        bundle.putParcelable("oauthParcelable", this.oauthParcelable);
        int i = R.id.nav_camera;
        // For "quavivel", registration first shows the stored note and navigates only on "繼續掛號".
        // Other hospitals open the query screen directly.
        if (itemId == i && !(this.activity instanceof QueryRegMainActivity)) {
            // equalsIgnoreCase accepts any casing and returns false for a null hospital, so a null
            // value takes the direct path in the else branch.
            if ("quavivel".equalsIgnoreCase(this.hospital)) {
                RegNoteMsg regNoteMsg = this.noteMsg;
                // With no chunks there is nothing to warn about, so this path behaves the same as
                // the flow for other hospitals.
                if (regNoteMsg == null || regNoteMsg.getChunks().size() <= 0) {
                    Intent intent = new Intent(this.activity, QueryRegMainActivity.class);
                    bundle.putString("action", "query");
                    intent.putExtras(bundle);
                    // An existing instance of the target is brought forward rather than stacked again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    this.activity.startActivity(intent);
                    if (!this.isMainActivity) {
                        this.activity.finish();
                    }
                } else {
                    String str = "";
                    for (RegNoteMsg.Chunk chunk : this.noteMsg.getChunks()) {
                        // Chunks are joined with a blank line between them. For example, contents
                        // "A" and "B" give "A\n\nB", with no leading separator because str is
                        // still empty on the first pass.
                        str = str + (str.length() > 0 ? "\n\n" : "") + chunk.getContext();
                    }
                    TextView textView = new TextView(this.activity);
                    RegNoteMsg regNoteMsg2 = this.noteMsg;
                    // A missing title falls back to a fixed heading. The custom TextView shows the
                    // title in large red text instead of the default dialog title style.
                    textView.setText((regNoteMsg2 == null || regNoteMsg2.getTitle() == null) ? "請注意：" : this.noteMsg.getTitle());
                    textView.setPadding(20, 20, 20, 20);
                    textView.setTextSize(26.0f);
                    textView.setTextColor(Color.RED);
                    new AlertDialog.Builder(this.activity).setCustomTitle(textView).setMessage(str).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("繼續掛號", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Navigation happens only here; the negative button just dismisses the
                            // dialog and leaves the host in place. The captured bundle still holds
                            // the hospital and token values from the original tap.
                            Intent intent = new Intent(MainNavigationViewOnNavigationItemSelectedListener.this.activity, QueryRegMainActivity.class);
                            bundle.putString("action", "query");
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            MainNavigationViewOnNavigationItemSelectedListener.this.activity.startActivity(intent);
                            dialogInterface.dismiss();
                            if (!MainNavigationViewOnNavigationItemSelectedListener.this.isMainActivity) {
                                MainNavigationViewOnNavigationItemSelectedListener.this.activity.finish();
                            }
                        }
                    }).setNegativeButton("取消掛號", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
                }
            } else {
                Intent intent2 = new Intent(this.activity, QueryRegMainActivity.class);
                bundle.putString("action", "query");
                intent2.putExtras(bundle);
                intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.activity.startActivity(intent2);
                if (!this.isMainActivity) {
                    this.activity.finish();
                }
            }
        } else if (itemId == R.id.nav_gallery) {
            Intent intent3 = new Intent(this.activity, PatientInfoMainActivity.class);
            bundle.putString("action", "find");
            intent3.putExtras(bundle);
            intent3.addFlags(1073741824);
            intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.activity.startActivity(intent3);
            if (!this.isMainActivity) {
                this.activity.finish();
            }
        } else if (itemId == R.id.nav_slideshow && !(this.activity instanceof ProgressMainActivity)) {
            Intent intent4 = new Intent(this.activity, ProgressMainActivity.class);
            intent4.putExtras(bundle);
            intent4.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.activity.startActivity(intent4);
            if (!this.isMainActivity) {
                this.activity.finish();
            }
        } else if (itemId != R.id.nav_manage) {
            if (itemId == R.id.nav_expertise && !(this.activity instanceof ExpertKeywordMainActivity)) {
                Intent intent5 = new Intent(this.activity, ExpertKeywordMainActivity.class);
                intent5.putExtras(bundle);
                intent5.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.activity.startActivity(intent5);
                if (!this.isMainActivity) {
                    this.activity.finish();
                }
            } else if (itemId == R.id.nav_surgery && !(this.activity instanceof ScanBarCodeMainActivity)) {
                // The helper's result is chained like an AlertDialog.Builder, with title, message
                // and icon already set. The user chooses between scanning a wristband barcode and
                // looking up by ID number.
                Dialog dialog = LabelFormatUtils.setTitleMessageIcon(new AlertDialog.Builder(this.activity), "手術進度通知：", "請選擇手術進度通知方式。", android.R.drawable.ic_dialog_alert).setPositiveButton("掃描病患手圈條碼", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(MainNavigationViewOnNavigationItemSelectedListener.this.activity, ScanBarCodeMainActivity.class);
                        // The scanner is started for a result with request code 11, so the host's
                        // result handling receives its outcome. Unlike most branches, the host is
                        // not finished here, since a result has to be delivered to it.
                        bundle.putIntArray("mlTypeMode", new int[]{1});
                        bundle.putString("requestSYSTEM", "Surgery");
                        bundle.putString("hospital", MainNavigationViewOnNavigationItemSelectedListener.this.hospital);
                        bundle.putString("toastMessage", "掃描住院病患手圈後，此手機可綁定病人手術推播通知。限單次有效！");
                        bundle.putString("subTitle", "請掃描病患手圈條碼");
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        MainNavigationViewOnNavigationItemSelectedListener.this.activity.startActivityForResult(intent, 11);
                    }
                }).setNegativeButton("輸入身分證號查詢", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(MainNavigationViewOnNavigationItemSelectedListener.this.activity, PatientInfoMainActivity.class);
                        bundle.putString("action", "findsurgery");
                        intent.putExtras(bundle);
                        intent.addFlags(1073741824);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        MainNavigationViewOnNavigationItemSelectedListener.this.activity.startActivity(intent);
                        if (!MainNavigationViewOnNavigationItemSelectedListener.this.isMainActivity) {
                            MainNavigationViewOnNavigationItemSelectedListener.this.activity.finish();
                        }
                    }
                }).create();
                // Touching outside the dialog does not dismiss it, so a stray tap beside it does
                // not drop the choice.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (itemId == R.id.nav_media && !(this.activity instanceof MediaMainActivity)) {
                Intent intent6 = new Intent(this.activity, MediaMainActivity.class);
                // The media screen gets the same single-element mlTypeMode array as the barcode
                // scanner, plus the current hospital.
                bundle.putIntArray("mlTypeMode", new int[]{1});
                bundle.putString("hospital", this.hospital);
                intent6.putExtras(bundle);
                intent6.addFlags(335544320);
                intent6.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.activity.startActivity(intent6);
                if (!this.isMainActivity) {
                    this.activity.finish();
                }
            } else if (itemId == R.id.nav_share && !(this.activity instanceof WebViewMainActivity)) {
                // In-app web pages go through WebViewMainActivity with a urlString extra. This
                // branch leaves the host open rather than finishing it.
                Intent intent8 = new Intent(this.activity, WebViewMainActivity.class);
                bundle.putString("urlString", "https://fdnpat.hospital.example/Fdn/HISLogin/PatIndex");
                bundle.putBoolean("bFlagSecure", false);
                intent8.putExtras(bundle);
                intent8.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.activity.startActivity(intent8);
            } else if (itemId == R.id.nav_arsbs) {
                // ACTION_VIEW with an https URI hands the page to whatever handler the device
                // offers. The host stays open behind it and receives none of the extras.
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://wd.hospital.example/pharm/Fpage.action?muid=19431&fid=17350")));
            } else if (itemId == R.id.nav_notify && !(this.activity instanceof NotifyMsgMainActivity)) {
                Intent intent9 = new Intent(this.activity, NotifyMsgMainActivity.class);
                intent9.putExtras(bundle);
                intent9.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.activity.startActivity(intent9);
                if (!this.isMainActivity) {
                    this.activity.finish();
                }
            } else if (itemId == R.id.nav_chatmsg && !(this.activity instanceof ChatMsgMainActivity)) {
                Intent intent10 = new Intent(this.activity, ChatMsgMainActivity.class);
                intent10.putExtras(bundle);
                intent10.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.activity.startActivity(intent10);
                if (!this.isMainActivity) {
                    this.activity.finish();
                }
            } else if (itemId == R.id.nav_healtheducation) {
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://ihealth.hospital.example/")));
            } else if (itemId == R.id.nav_traffic) {
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.hospital.example/Fpage.action?muid=1499&fid=1341")));
            } else if (itemId == R.id.nav_questionnaire) {
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://m.hospital.example:6443/QUES/q/587/app?u=0")));
            } else if (itemId == R.id.nav_about && !(this.activity instanceof ZAboutActivity)) {
                // For "quavivel", "about" opens the hospital web page. Other hospitals use the
                // in-app ZAboutActivity.
                if ("quavivel".equalsIgnoreCase(this.hospital)) {
                    this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.hospital.example/Fpage.action?muid=1476&fid=1296")));
                } else {
                    Intent intent12 = new Intent(this.activity, ZAboutActivity.class);
                    intent12.putExtras(bundle);
                    intent12.addFlags(1073741824);
                    intent12.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    this.activity.startActivity(intent12);
                }
            } else if (itemId != R.id.nav_send) {
                if (itemId == R.id.nav_quit) {
                    // Quitting from MainActivity finishes it and then calls System.exit(0), which
                    // ends the whole process. From any other screen, the host is finished and
                    // MainActivity is brought back instead.
                    this.activity.finish();
                    if (this.isMainActivity) {
                        System.exit(0);
                    } else {
                        Intent intent13 = new Intent(this.activity, MainActivity.class);
                        // It returns to the existing MainActivity and drops the screens above it,
                        // rather than quitting the app.
                        intent13.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The hospital and token extras go along so that MainActivity receives the
                        // current values.
                        intent13.putExtras(bundle);
                        this.activity.startActivity(intent13);
                    }
                } else if (itemId == R.id.nav_nhireferral && !(this.activity instanceof NIHReferralTabActivity)) {
                    Intent intent14 = new Intent(this.activity, NIHReferralTabActivity.class);
                    bundle.putString("title", "診所、藥局與停車場資訊");
                    intent14.putExtras(bundle);
                    intent14.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    this.activity.startActivity(intent14);
                    if (!this.isMainActivity) {
                        this.activity.finish();
                    }
                } else if (itemId == R.id.nav_parking && !(this.activity instanceof NIHReferralTabActivity)) {
                    Intent intent15 = new Intent(this.activity, WebViewMainActivity.class);
                    bundle.putString("urlString", "https://parking.example:1443/hospital/");
                    bundle.putBoolean("bFlagSecure", false);
                    intent15.putExtras(bundle);
                    intent15.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    this.activity.startActivity(intent15);
                    if (!this.isMainActivity) {
                        this.activity.finish();
                    }
                } else if (itemId == R.id.financeInfo) {
                    Intent intent16 = new Intent(this.activity, PatientInfoMainActivity.class);
                    bundle.putString("action", "bill");
                    intent16.putExtras(bundle);
                    intent16.addFlags(1073741824);
                    intent16.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    this.activity.startActivity(intent16);
                    if (!this.isMainActivity) {
                        this.activity.finish();
                    }
                } else if (itemId == R.id.financePayList) {
                    Intent intent17 = new Intent(this.activity, PatientInfoMainActivity.class);
                    bundle.putString("action", "paylist");
                    intent17.putExtras(bundle);
                    intent17.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    this.activity.startActivity(intent17);
                    if (!this.isMainActivity) {
                        this.activity.finish();
                    }
                } else if (itemId == R.id.nav_ltchealthcare && !(this.activity instanceof WebViewMainActivity)) {
                    // The web view receives the token type and access token as extras. The access
                    // token comes from the OAuth data when it is non-empty; otherwise it starts as
                    // null, and the type defaults to "Bearer".
                    OAuthParcelable oAuthParcelable = this.oauthParcelable;
                    String accessToken = (oAuthParcelable == null || oAuthParcelable.getAccessToken().length() <= 0) ? null : this.oauthParcelable.getAccessToken();
                    OAuthParcelable oAuthParcelable2 = this.oauthParcelable;
                    String tokenType = (oAuthParcelable2 == null || oAuthParcelable2.getTokenType().length() <= 0) ? "Bearer" : this.oauthParcelable.getTokenType();
                    // Fall back to the token stored with the app's account
                    if (accessToken == null || accessToken.length() <= 0) {
                        // peekAuthToken returns only an already cached token and never prompts. It
                        // reads the first account of the app's own type with token type
                        // "user_info". If there is no account or no cached token, the token stays
                        // null and a null webAccessToken is sent.
                        AccountManager accountManager = AccountManager.get(this.activity);
                        Account[] accountsByType = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
                        if (accountsByType != null && accountsByType.length > 0) {
                            accessToken = accountManager.peekAuthToken(accountsByType[0], "user_info");
                        }
                    }
                    Intent intent18 = new Intent(this.activity, WebViewMainActivity.class);
                    bundle.putString("urlString", "https://ltchealthcare.hospital.example/client/app_auth");
                    bundle.putString("webTokenType", tokenType);
                    bundle.putString("webAccessToken", accessToken);
                    bundle.putBoolean("bFlagSecure", false);
                    intent18.putExtras(bundle);
                    intent18.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    this.activity.startActivity(intent18);
                }
            }
        }
        ((DrawerLayout) this.activity.findViewById(R.id.drawer_layout)).closeDrawers();
        return true;
    }
}
