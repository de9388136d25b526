/*
 * Hosts the web PDF screen: onCreate sets up the window, loads the hospital code, OAuth data and
 * PDF password from saved state or intent extras, and asks for media permissions when opened to
 * view a PDF. If no OAuthParcelable arrived, it builds one from the first app account, using
 * values cached in AccountManager user data and filling gaps from the memberUser endpoint or the
 * local queryprocessParam table. The fragment is added only on first creation. The three fields
 * are written to the state bundle and read back on recreation, and a permission launcher
 * registered at construction logs or explains each permission result.
 */
package tw.com.quariren.QUAVIVEL.pdf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import gov.quavivel.util.OauthHelper;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import tw.com.quariren.QUAVIVEL.MainActivity;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Activity that holds the shared session values for the PDF screen and adds PdfItemWebMainFragment
 * into R.id.container.
 */
public class PdfItemWebMainActivity extends AppCompatActivity {
    /**
     * Falls back to "quavivel" whenever no value comes from extras or saved state.
     */
    private String hospital = "quavivel";
    /**
     * Carries account name, password, tokens and password dates. onCreate builds it only when
     * neither saved state nor extras supply one.
     */
    private OAuthParcelable oauthParcelable;
    /**
     * Only loaded from extras or saved state and written back in onSaveInstanceState; nothing else
     * in this class reads it.
     */
    private String pdfPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_item_web_main);
        //設定直排
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Dark status bar and navigation bar icons
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Each call ORs the new flag into the current visibility bits, so the light status bar
        // flag set just before survives the light navigation bar flag.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        // Every date read from or written to account user data and the database goes through this
        // one pattern in GMT+8, so stored strings must match it or parsing fails.
        final java.text.DateFormat dateformat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        //判斷是否為彈跳URL
        if (savedInstanceState != null) {
            // On recreation the bundle written by onSaveInstanceState is used. If it holds an
            // OAuthParcelable, the whole account lookup below is skipped.
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            pdfPassword = savedInstanceState.getString("pdfPassword");

        } else if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getType() != null) {
            if ("application/pdf".equalsIgnoreCase(getIntent().getType())) {
                String str = getIntent().getStringExtra("AbsolutePath");
                boolean havePermission = true;
                // Permission counts as held only if camera, audio, the read permission for this
                // SDK level, and media location (Q and later) or write storage (before Q) are all
                // granted; one missing permission triggers the request.
                if (!(PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) &&
                        PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) &&
                        ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                                PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO)) ||
                                (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                                        PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE))) &&
                        ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                                PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_MEDIA_LOCATION)) ||
                                (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                                        PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
                )) {
                    havePermission = false;
                }
                if (!havePermission) {
                    // The requested set matches the SDK branches of the check above. Between Q and
                    // Tiramisu it is read storage plus media location. The launch is asynchronous,
                    // so onCreate continues without waiting for the answer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestPermissionLauncher.launch(new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_MEDIA_AUDIO,
                                Manifest.permission.ACCESS_MEDIA_LOCATION});
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requestPermissionLauncher.launch(new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_MEDIA_LOCATION});
                    } else {
                        requestPermissionLauncher.launch(new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }
                }


            }

        } else {
            // Ordinary launch: values come from the intent extras, and hospital defaults to
            // "quavivel" when the key is absent.
            Bundle args = getIntent().getExtras();
            hospital = args.getString("hospital", "quavivel");
            oauthParcelable = args.getParcelable("oauthParcelable");
            pdfPassword = args.getString("pdfPassword");
        }
        // getString on a saved bundle may return null, so the default is applied again here.
        if (hospital == null) {
            hospital = "quavivel";
        }
        // Assembles the session from the first account of the app's type. When there is no
        // account, the constructor below receives empty strings and the current time instead.
        if (oauthParcelable == null) {
            int defaultseqno = 0;
            int countseqno = 0;
            int maxseqno = 0;
            String useridno = null;

            // Starts as the current time, so a missing or unreadable expiry means already expired.
            Date expireDate = new Date();
            Date lastUpdatePasswordDate = null;
            Date lastNotePasswordDate = null;
            AccountManager accountManager = AccountManager.get(this);
            Account[] accounts = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
            if (accounts.length > 0) {
                try {
                    // A missing, empty or unparseable EXPIRE_DATE is replaced by the current time
                    // in the same format, so the next launch parses it cleanly.
                    String expiredDateStr = accountManager.getUserData(accounts[0], "EXPIRE_DATE");
                    if (expiredDateStr != null && expiredDateStr.length() > 0) {
                        expireDate = dateformat.parse(expiredDateStr);
                    } else {
                        accountManager.setUserData(accounts[0], "EXPIRE_DATE", dateformat.format(new Date()));
                    }
                } catch (ParseException ignored) {
                    accountManager.setUserData(accounts[0], "EXPIRE_DATE", dateformat.format(new Date()));
                }
                // SEQNO is the cache marker. If present, the numbers come from user data. For
                // example, a stored "0007" parses to 7. If absent, the memberUser profile is
                // fetched with the stored user_info bearer token.
                if (accountManager.getUserData(accounts[0], "SEQNO") != null) {
                    defaultseqno = Integer.parseInt(accountManager.getUserData(accounts[0], "SEQNO"));
                    useridno = accountManager.getUserData(accounts[0], "USERIDNO");
                    if (accountManager.getUserData(accounts[0], "MAXSEQNO") != null) {
                        maxseqno = Integer.parseInt(accountManager.getUserData(accounts[0], "MAXSEQNO"));
                    }
                    if (accountManager.getUserData(accounts[0], "COUNTSEQNO") != null) {
                        countseqno = Integer.parseInt(accountManager.getUserData(accounts[0], "COUNTSEQNO"));
                    }
                } else {
                    try {
                        String tmpStr = OauthHelper.oauth2Html(OauthHelper.oauth2host() + "/users/memberUser", "bearer", accountManager.peekAuthToken(accounts[0], "user_info"));
                        if (tmpStr != null && tmpStr.length() > 0) {
                            org.json.JSONObject obj = new org.json.JSONObject(tmpStr);
                            // Keys that are missing or null keep their defaults (0 or null), and
                            // those defaults are still written back below.
                            if (!obj.isNull("SEQNO")) {
                                defaultseqno = obj.getInt("SEQNO");
                            }
                            if (!obj.isNull("MAXSEQNO")) {
                                maxseqno = obj.getInt("MAXSEQNO");
                            }
                            if (!obj.isNull("COUNT")) {
                                countseqno = obj.getInt("COUNT");
                            }
                            if (!obj.isNull("IDNO")) {
                                useridno = obj.getString("IDNO");
                            }
                            // The password update date is cached only when it parses, so an
                            // unparseable value leaves both the local variable and the cache
                            // unset.
                            if (!obj.isNull("LASTUPDATEPASSWORD")) {
                                try {
                                    lastUpdatePasswordDate = dateformat.parse(obj.getString("LASTUPDATEPASSWORD"));
                                    accountManager.setUserData(accounts[0], "LASTUPDATEPASSWORD", obj.getString("LASTUPDATEPASSWORD"));
                                } catch (ParseException ignored) {

                                }

                            }
                        }

                    } catch (org.json.JSONException e) {
                        // After a JSON error, whatever fields were parsed before it are kept and
                        // still written to user data.
                        e.printStackTrace();
                    }
                    // The padding makes the stored form fixed width: SEQNO 7 becomes "0007" and
                    // MAXSEQNO 12 becomes "0012". COUNTSEQNO is stored unpadded. Because SEQNO is
                    // now always set, later launches take the cached branch.
                    accountManager.setUserData(accounts[0], "SEQNO", String.format("%04d", defaultseqno));
                    accountManager.setUserData(accounts[0], "USERIDNO", useridno);
                    accountManager.setUserData(accounts[0], "MAXSEQNO", String.format("%04d", maxseqno));
                    accountManager.setUserData(accounts[0], "COUNTSEQNO", String.valueOf(countseqno));
                }
                try {
                    // Prefers the date saved in account data. Otherwise it reads the
                    // lastNotePasswordDate row from the older queryprocessParam table and copies a
                    // parsable value into account data, so the table is consulted only until that
                    // copy succeeds.
                    if (accountManager.getUserData(accounts[0], "LASTNOTEPASSWORD") != null) {
                        //有保存來自網頁的密碼更新日期
                        lastNotePasswordDate = dateformat.parse(accountManager.getUserData(accounts[0], "LASTNOTEPASSWORD"));
                    } else {
                        //沒有保存來自網頁的密碼更新日期,則嘗試去以前保管庫拿
                        DBHelper dbHelper = DBHelper.getInstance(this);
                        SQLiteDatabase secretDB = dbHelper.getWritableDatabase();
                        Cursor c = secretDB.rawQuery("select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  ", new String[]{"lastNotePasswordDate"});
                        // Only the first matching row is used, and column 1 is paramValue.
                        if (c.getCount() != 0) {
                            c.moveToFirst();
                            try {
                                lastNotePasswordDate = dateformat.parse(c.getString(1));
                                accountManager.setUserData(accounts[0], "LASTNOTEPASSWORD", (lastNotePasswordDate == null) ? null : dateformat.format(lastNotePasswordDate));
                            } catch (ParseException ignored) {
                            }
                        }
                        // Closed on both paths, because the inner catch keeps a parse failure from
                        // skipping this line.
                        c.close();
                    }
                } catch (ParseException ignored) {
                }

                try {
                    // Re-reads the cached value, which covers both the cached-SEQNO path and a
                    // date just stored by the fetch above.
                    if (accountManager.getUserData(accounts[0], "LASTUPDATEPASSWORD") != null) {
                        lastUpdatePasswordDate = dateformat.parse(accountManager.getUserData(accounts[0], "LASTUPDATEPASSWORD"));
                    }
                } catch (ParseException ignored) {

                }

                // If no parsable update date is cached, the memberUser request is made again. This
                // also happens right after the first fetch when the server returned no usable
                // LASTUPDATEPASSWORD.
                if (lastUpdatePasswordDate == null) {
                    try {
                        String tmpStr = OauthHelper.oauth2Html(OauthHelper.oauth2host() + "/users/memberUser", "bearer", accountManager.peekAuthToken(accounts[0], "user_info"));
                        if (tmpStr != null && tmpStr.length() > 0) {
                            org.json.JSONObject obj = new org.json.JSONObject(tmpStr);
                            if (!obj.isNull("SEQNO")) {
                                defaultseqno = obj.getInt("SEQNO");
                            }
                            if (!obj.isNull("MAXSEQNO")) {
                                maxseqno = obj.getInt("MAXSEQNO");
                            }
                            if (!obj.isNull("COUNT")) {
                                countseqno = obj.getInt("COUNT");
                            }
                            if (!obj.isNull("IDNO")) {
                                useridno = obj.getString("IDNO");
                            }
                            if (!obj.isNull("LASTUPDATEPASSWORD")) {
                                try {
                                    lastUpdatePasswordDate = dateformat.parse(obj.getString("LASTUPDATEPASSWORD"));
                                    accountManager.setUserData(accounts[0], "LASTUPDATEPASSWORD", obj.getString("LASTUPDATEPASSWORD"));
                                } catch (ParseException ignored) {

                                }
                            }
                        }

                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                    // Rewrites the cached profile numbers with whatever this second fetch
                    // produced, using the same padding as the first write.
                    accountManager.setUserData(accounts[0], "SEQNO", String.format("%04d", defaultseqno));
                    accountManager.setUserData(accounts[0], "USERIDNO", useridno);
                    accountManager.setUserData(accounts[0], "MAXSEQNO", String.format("%04d", maxseqno));
                    accountManager.setUserData(accounts[0], "COUNTSEQNO", String.valueOf(countseqno));
                }
            }

            // The password dates stay null when they could not be found or parsed. The scope list
            // is fixed at read, write, user_info and all.
            oauthParcelable = new OAuthParcelable(defaultseqno,
                    (accounts.length > 0) ? (accounts[0]).name : "",
                    (accounts.length > 0) ? accountManager.getPassword(accounts[0]) : "",
                    (accounts.length > 0) ? accountManager.peekAuthToken(accounts[0], "user_info") : "",
                    "bearer",
                    (accounts.length > 0) ? accountManager.getUserData(accounts[0], "REFERSH_TOKEN") : "",
                    (accounts.length > 0) ? useridno : "",
                    (accounts.length > 0) ? expireDate : new Date(),
                    lastUpdatePasswordDate,
                    lastNotePasswordDate,
                    new String[]{"read", "write", "user_info", "all"});
        }

        // On recreation the FragmentManager restores the existing fragment itself, so adding it
        // again would leave two copies in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PdfItemWebMainFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Reads the same three keys onCreate reads. This runs after onStart, so it overwrites fields
     * with the saved values a second time.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            hospital = savedInstanceState.getString("hospital");
            oauthParcelable = savedInstanceState.getParcelable("oauthParcelable");
            pdfPassword = savedInstanceState.getString("pdfPassword");
        }
    }

    /**
     * The key names must match those read in onCreate and onRestoreInstanceState, or values are
     * lost across recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putString("hospital", hospital);
            savedInstanceState.putParcelable("oauthParcelable", oauthParcelable);
            savedInstanceState.putString("pdfPassword", pdfPassword);
        }
    }

    /**
     * Registered in a field initializer, which runs during construction; registration must happen
     * before the activity reaches STARTED. The callback receives one entry per requested
     * permission.
     */
    private ActivityResultLauncher requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {

                    // Each permission is handled on its own, so partial grants are possible and
                    // only the denied ones can produce a toast.
                    for (String key : result.keySet()) {
                        //granted
                        if (result.get(key)) {
                            // Granted permissions are only logged. The screen does nothing further
                            // here.
                            Log.i("PdfItemWebMainActivity", key + "：The Permission granted!");
                        } else {
                            //denied
                            if (ActivityCompat.shouldShowRequestPermissionRationale(PdfItemWebMainActivity.this, key)) {
                                // Shown only when the system says a rationale is appropriate, i.e.
                                // after a denial without "don't ask again". The permission's
                                // display name comes from MainActivity.permissionMap.
                                Toast.makeText(PdfItemWebMainActivity.this, "可至「設定」中，開啟「" + MainActivity.permissionMap.get(key) + "」權限。", Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }
            });
}
