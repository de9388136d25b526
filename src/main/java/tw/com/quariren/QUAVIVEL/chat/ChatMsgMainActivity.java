/*
 * Runs a chat screen where the local user talks to an AI assistant through an HTTP chat service,
 * and also holds a notification-list adapter. onCreate resolves the hospital code, builds the web
 * executor, requests permissions, and wires the menu, image picker, send button and drawer. It
 * also creates one main-thread Handler that these paths post Message objects to: what 1 shows
 * picked images and posts them to the service, what 4 shows an alert, and what 9 shows an AI
 * reply. Network callbacks run off the UI thread, so they never touch the ChatView and always
 * reply through the handler with what 9. The shared chatUsers list maps the bundle key "uid" to a
 * speaker: index 0 is the AI and index 1 the local user.
 */
package tw.com.quariren.QUAVIVEL.chat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.bassaer.chatmessageview.model.ChatUser;
import com.github.bassaer.chatmessageview.model.Message.Type;
import com.github.bassaer.chatmessageview.util.DateFormatter;
import com.github.bassaer.chatmessageview.util.DefaultTimeFormatter;
import com.github.bassaer.chatmessageview.view.ChatView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tw.com.quariren.QUAVIVEL.MainActivity;
import tw.com.quariren.QUAVIVEL.MainNavigationViewOnNavigationItemSelectedListener;
import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.WebViewMainActivity;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.JsonFieldReader;
import unnamed.JsonTextParser;

public class ChatMsgMainActivity extends AppCompatActivity {
    private RecyclerView notifyMsgMainRecycleView;
    private LinearLayoutManager layoutManager;
    /**
     * Rows for the nested adapter, each a String array read by index in onBindViewHolder. The
     * print dialog reads this field directly rather than the adapter's own list reference.
     */
    private ArrayList<String[]> myDataset = new ArrayList<>();

    private NotifyMsgRecycleViewAdapter notifyMsgRecycleAdapter;
    private SQLiteDatabase db;
    private DBHelper dbHelper;
    private ChatView mChatView;
    private String hospital;
    private WebAsyncExecutor webExecutor;
    /**
     * Both launchers are registered in onCreate, because registerForActivityResult must run before
     * the activity reaches the STARTED state. The picker launcher is started from the chat option
     * button, and the permission launcher is started at the end of the permission check.
     */
    private ActivityResultLauncher activityResultLauncher3, requestPermissionLauncher;
    private OkHttpClient.Builder okhttp3Builder;
    private ExecutorService executor;
    /**
     * Speakers indexed by the "uid" bundle value. Only indexes 0 and 1 exist, so any other uid
     * would fail in chatUsers.get.
     */
    private ArrayList<ChatUser> chatUsers;
    //取得傳遞過來的使用者登入資料
    private OAuthParcelable oauthParcelable;
    private NavigationView navigationView;
    private MainNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;
    /**
     * Assigned in onCreate after the menu and picker callbacks that use it are registered. Those
     * callbacks read the field only when they fire, which happens after onCreate has returned.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_char_msg_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // DBHelper is obtained through getInstance, and the writable database is opened only if
        // this activity does not already hold one.
        if (dbHelper == null) {
            dbHelper =  DBHelper.getInstance(this);
        }
        //取得資料庫
        if (db == null) {
            db = dbHelper.getWritableDatabase();
        }
        final SimpleDateFormat simpleDatetimeFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        simpleDatetimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // On a restart, the hospital code comes from the saved state. On a first start, it comes
        // from the intent extras. Any missing value ends up as "quavivel".
        if (savedInstanceState != null) {//若savedInstanceState不是null則表示重新開始
            hospital = savedInstanceState.getString("hospital");
        } else {//第一次開始
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                // An extras bundle without a "hospital" key leaves the code null, and the null
                // check below then turns it into "quavivel".
                hospital = bundle.get("hospital") != null ? bundle.get("hospital").toString() : null;
            } else {
                hospital = "quavivel";
            }
        }
        if (hospital == null) {
            hospital = "quavivel";
        }
        // Comparison ignores case, so "VHYL" matches too. Three groups of codes get explicit
        // constructor arguments, and every other code gets the no-argument WebAsyncExecutor.
        if ("vhyl".equalsIgnoreCase(hospital) || "vhtt".equalsIgnoreCase(hospital) || "flvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(15000, 5000, true);
        } else if ("tyvh".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(15000, 15000, true);
        } else if ("gandau".equalsIgnoreCase(hospital)) {
            webExecutor = new WebAsyncExecutor(5000, 5000, true);
        } else {
            webExecutor = new WebAsyncExecutor();
        }
        //設定最大連線緒為3
        executor = Executors.newFixedThreadPool(3);
        //設定權限要求回應
        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> result.entrySet().forEach(entry -> {
                    if (entry.getValue()) {
                        Log.i("MainActivity", entry.getKey() + "：The Permission granted!");
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
                        Toast.makeText(this, "可至「設定」中，開啟「" + MainActivity.permissionMap.get(entry.getKey()) + "」權限。",
                                Toast.LENGTH_LONG).show();
                    }
                }));
        //檢查有無取音訊資料、相機使用、取得裝置的唯一識別碼的權限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED
                || !((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_MEDIA_LOCATION)
                == PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO)
                == PackageManager.PERMISSION_GRANTED) && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED)) {
            // The request list depends on the API level. TIRAMISU and above ask for five
            // permissions, including READ_MEDIA_AUDIO. Q through S ask for seven, including
            // storage and media location. Older versions ask for six.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA});
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA});
            } else {
                requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA});
            }
        }
        // The provider is tied to this activity's lifecycle with RESUMED as its state. Its menu is
        // therefore added only while the activity is resumed and removed when it drops below that
        // state.
        addMenuProvider(new MenuProvider() {
                            @Override
                            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                                // 載入選單及加入項目至App Bar上
                                menuInflater.inflate(R.menu.chat_msg_main, menu);
                                // 啟用圖示 (icon)
                                if (menu instanceof MenuBuilder) {
                                    MenuBuilder m = (MenuBuilder) menu;
                                    m.setOptionalIconsVisible(true);
                                }
                            }

                            @Override
                            public boolean onMenuItemSelected(MenuItem menuItem) {
                                // The checked state flips for every selected item, before the id
                                // is tested, including items this provider then declines.
                                menuItem.setChecked(!menuItem.isChecked());
                                // 處理選單事件
                                if (menuItem.getItemId() == R.id.action_settings) {
                                    // Settings posts what 0, which the handler accepts without any
                                    // action. Returning true marks the event as consumed.
                                    Message msg = new Message();
                                    msg.arg1 = 0;
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                    return true;
                                } else {
                                    return false;
                                }
                            }

                            @Override
                            public void onPrepareMenu(Menu menu) {
                            }

                            @Override
                            public void onMenuClosed(Menu menu) {
                            }
                        }, ChatMsgMainActivity.this, Lifecycle.State.RESUMED
        );
        //選擇多張圖片
        activityResultLauncher3 = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(), new ActivityResultCallback<List<Uri>>() {
            @Override
            public void onActivityResult(List<Uri> result) {
                //建立訊息用
                ArrayList<Uri> uris = new ArrayList<>();
                uris.addAll(result);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("uid", 1);
                bundle.putString("prompt", "");
                bundle.putParcelableArrayList("uris", uris);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
        // Back simply closes this activity. The callback is bound to its lifecycle.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
        // Looper.myLooper() inside onCreate returns the main looper, so handleMessage runs on the
        // UI thread. This is what lets the OkHttp callbacks post from background threads and still
        // update the ChatView safely.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    //設定選單目前不需處理
                } else if (msg.what == 1) {
                    if (msg.getData() != null) {
                        // The uid defaults to 1, the local user, so picked images show on the
                        // right.
                        int iuid = msg.getData().getInt("uid", 1);
                        com.github.bassaer.chatmessageview.model.Message chatMessage = new com.github.bassaer.chatmessageview.model.Message();
                        chatMessage.setUsernameVisibility(true);
                        chatMessage.setIconVisibility(true);
                        chatMessage.setSendTime(Calendar.getInstance());
                        chatMessage.setSendTime(Calendar.getInstance());
                        chatMessage.setDateFormatter(new DateFormatter());
                        chatMessage.setSendTimeFormatter(new DefaultTimeFormatter());
                        chatMessage.setType(Type.TEXT);

                        chatMessage.setUser(chatUsers.get(iuid));
                        //傳訊息的user取得使用者名稱與圖片(本機的圖片)
                        chatMessage.setRight(iuid == 1);
                        String sMessage = msg.getData().getString("message");
                        if (sMessage != null && sMessage.length() > 0) chatMessage.setText(sMessage);
                        //有選圖片
                        ArrayList<Uri> uris = msg.getData().getParcelableArrayList("uris");
                        // Three fixed slots hold model, contents and prompt, plus one slot per
                        // image. Example: two picked images give length 5, with images in
                        // params[3] and params[4]. With no images the length is 3 and all slots
                        // stay null.
                        String[] params = new String[uris.size() + 3];
                        if (uris.size() > 0) {
                            params[0] = "model=" + "ycchen/breeze-7b-instruct-v1_0:latest";
                            // The picker never supplies a message, so this path normally falls
                            // back to the default question as contents.
                            if (sMessage != null && sMessage.length() > 0) {
                                params[1] = "contents=" + sMessage;
                            } else {
                                params[1] = "contents=what is in this image?";
                            }
                            params[2] = "prompt=what is in this image?";
                            // Each pass overwrites the picture on the same chat message. The
                            // bubble therefore shows the last readable image, while every readable
                            // image gets its own params slot. An image that throws IOException
                            // leaves its slot null.
                            for (int idx = 0; idx < uris.size(); idx++) {
                                try {
                                    chatMessage.setPicture(MediaStore.Images.Media.getBitmap(getContentResolver(), uris.get(idx)));
                                    chatMessage.setType(Type.PICTURE);
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // The image is encoded as JPEG at quality 100. Base64.DEFAULT
                                    // wraps its output with line breaks, so these are stripped to
                                    // send the image as one single-line form value.
                                    chatMessage.getPicture().compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    byte[] byteArrayImage = baos.toByteArray();
                                    String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT).replace("\r", "").replace("\n", "").trim();
                                    params[idx + 3] = "base64images=" + encodedImage;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The user's bubble is added to the chat before any request starts, so it
                        // appears even if the request later fails.
                        if (iuid == 1) {
                            mChatView.send(chatMessage);
                        } else {
                            mChatView.receive(chatMessage);
                        }
                        // True only when at least one image was picked, because the array length
                        // is 3 plus the image count.
                        if (params.length > 3) {
                            webExecutor.post("https://mobile.hospital.example:6443/MobileWeb/ollama/chat", params, new okhttp3.Callback() {

                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // On a network failure, a fixed error text is posted as an AI
                                    // reply (uid 0, what 9), so it shows on the left like a normal
                                    // answer.
                                    Message msg = new Message();
                                    msg.what = 9;//表示是ai回傳資訊
                                    msg.arg1 = 9;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("uid", 0);
                                    bundle.putString("prompt", "");
                                    bundle.putString("message", "系統發生錯誤。");
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // peekBody with Long.MAX_VALUE copies the whole body, so the
                                    // response's own body stays unconsumed.
                                    ResponseBody responseBody = response.peekBody(Long.MAX_VALUE);
                                    // Only statuses below 400 are parsed and answered. For any
                                    // other status no message is posted, and the chat shows no
                                    // reply.
                                    if (response.code() < 400) {
                                        JsonElement jo = JsonTextParser.parseJson(responseBody.string());
                                        String sRet = "系統錯誤。";
                                        // A "message" object wins and its "content" string becomes
                                        // the reply. If there is none, the "error" field is read.
                                        // If neither exists, the default error text stays.
                                        // Example: {"message":{"content":"Hi"}} yields "Hi".
                                        if (jo.getAsJsonObject().get("message") != null) {
                                            sRet = jo.getAsJsonObject().get("message").getAsJsonObject().get("content").getAsString();
                                        } else if (jo.getAsJsonObject().get("error") != null) {
                                            sRet = JsonFieldReader.readString("error", jo);
                                        }
                                        Message msg = new Message();
                                        msg.what = 9;//表示是ai回傳資訊
                                        msg.arg1 = 9;
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("uid", 0);
                                        bundle.putString("prompt", "");
                                        bundle.putString("message", sRet);
                                        msg.setData(bundle);
                                        handler.sendMessage(msg);
                                    }
                                }
                            });
                        }
                    }
                } else if (msg.what == 4) {
                    // Builds a one-button alert from the bundle's "title" and "msg" strings. The
                    // button only dismisses the dialog.
                    if (msg.getData() != null) {
                        AlertDialog alertDialog = new AlertDialog.Builder(ChatMsgMainActivity.this)
                                .setTitle(msg.getData().getString("title"))
                                .setMessage(msg.getData().getString("msg"))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).create();
                        alertDialog.show();
                    }
                } else if (msg.what == 9) {
                    if (msg.getData() != null) {
                        // The uid defaults to 0 here, so replies show as the AI on the left unless
                        // a sender says otherwise.
                        int iuid = msg.getData().getInt("uid", 0);
                        com.github.bassaer.chatmessageview.model.Message chatMessage = new com.github.bassaer.chatmessageview.model.Message();
                        chatMessage.setUsernameVisibility(true);
                        chatMessage.setIconVisibility(true);
                        chatMessage.setSendTime(Calendar.getInstance());
                        chatMessage.setSendTime(Calendar.getInstance());
                        chatMessage.setDateFormatter(new DateFormatter());
                        chatMessage.setSendTimeFormatter(new DefaultTimeFormatter());
                        chatMessage.setType(Type.TEXT);

                        chatMessage.setUser(chatUsers.get(iuid));
                        //傳訊息的user取得使用者名稱與圖片(本機的圖片)
                        chatMessage.setRight(iuid == 1);
                        String sMessage = msg.getData().getString("message");
                        if (sMessage != null && sMessage.length() > 0) chatMessage.setText(sMessage);
                        //有選圖片
                        ArrayList<Uri> uris = msg.getData().getParcelableArrayList("uris");
                        // Unlike the what 1 branch, this branch tolerates a missing "uris" list.
                        // It only attaches pictures for display and never calls the service.
                        if (uris != null && uris.size() > 0) {
                            for (Uri tmp : uris) {
                                try {
                                    chatMessage.setPicture(MediaStore.Images.Media.getBitmap(getContentResolver(), tmp));
                                    chatMessage.setType(Type.PICTURE);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (iuid == 1) {
                            mChatView.send(chatMessage);
                        } else {
                            mChatView.receive(chatMessage);
                        }
                    }
                }
            }
        };
        // The toggle is attached to the drawer as a listener, and syncState aligns the toolbar's
        // drawer icon with the drawer's current open or closed state.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The listener gets the hospital code and the parcelable field as it stands now. onResume
        // later hands it the parcelable read from the intent below, through setOauthParcelable.
        navigationViewOnNavigationItemSelectedListener = new MainNavigationViewOnNavigationItemSelectedListener(ChatMsgMainActivity.this, hospital, oauthParcelable);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);

        // This comes from the intent extras and may be null. Both the header text and the local
        // ChatUser name handle the null case.
        oauthParcelable = getIntent().getParcelableExtra("oauthParcelable");
        TextView textView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textLoginView);
        if (oauthParcelable == null || oauthParcelable.getUsername() == null || oauthParcelable.getUsername().length() <= 0) {
            textView.setText("網路會員登入");
        } else {
            StringBuilder sb = new StringBuilder();
            //登入名稱不是email時，遮蔽中間字元
            String loginName = oauthParcelable.getUsername();
            // Names that do not contain "@" after the first character, and are at least 7
            // characters long, are masked. The first three characters are kept, "●●●●" replaces
            // characters 3 to 6, and the rest from index 7 follows. Example: "A123456789" becomes
            // "A12●●●●789".
            if (oauthParcelable.getUsername().indexOf("@") <= 0 && oauthParcelable.getUsername().length() >= 7) {
                StringBuilder maskBuilder = new StringBuilder();
                maskBuilder.append(loginName, 0, 3);
                maskBuilder.append("●●●●");
                loginName = maskBuilder.append(oauthParcelable.getUsername().substring(7)).toString();
            }
            sb.append(loginName);
            //製作登入值
            sb.append(oauthParcelable.getSeqNo() > 0 ?
                    "\n會員登出(編號" + String.format("%05d", oauthParcelable.getSeqNo()) : "");
            sb.append(")");
            textView.setText(sb.toString());
        }

        // Insertion order must match the ChatUser ids, 0 for the AI and 1 for the user, because
        // uid values are used both as list indexes and as role tests.
        chatUsers = new ArrayList<>();
        chatUsers.add(new ChatUser(0, "醫院AI", BitmapFactory.decodeResource(getResources(), R.drawable.light_icon)));//AI的user
        chatUsers.add(new ChatUser(1,
                (oauthParcelable != null && oauthParcelable.getUsername() != null && oauthParcelable.getUsername().length() > 0) ? oauthParcelable.getUsername() : "User",
                BitmapFactory.decodeResource(getResources(), R.drawable.user_icon)));//使用者的User
        mChatView = findViewById(R.id.chat_view);
        mChatView.setRightBubbleColor(Color.argb(255, 156, 230, 147));
        mChatView.setLeftBubbleColor(Color.WHITE);
        mChatView.setBackgroundColor(Color.argb(255, 141, 171, 216));
        mChatView.setSendButtonColor(Color.argb(255, 77, 114, 255));
        mChatView.setRightMessageTextColor(Color.BLACK);
        mChatView.setLeftMessageTextColor(Color.BLACK);
        mChatView.setUsernameTextColor(Color.DKGRAY);
        mChatView.setSendTimeTextColor(Color.WHITE);
        mChatView.setDateSeparatorColor(Color.WHITE);
        mChatView.setInputTextHint("");
        mChatView.setMessageMarginTop(5);
        mChatView.setMessageMarginBottom(5);

        // A greeting from the AI user is placed on the left before any input. It is also the first
        // entry sent as history with every text request.
        com.github.bassaer.chatmessageview.model.Message chatMessage = new com.github.bassaer.chatmessageview.model.Message();
        chatMessage.setUsernameVisibility(true);
        chatMessage.setIconVisibility(true);
        chatMessage.setSendTime(Calendar.getInstance());
        chatMessage.setSendTime(Calendar.getInstance());
        chatMessage.setDateFormatter(new DateFormatter());
        chatMessage.setSendTimeFormatter(new DefaultTimeFormatter());
        chatMessage.setType(Type.TEXT);
        chatMessage.setUser(chatUsers.get(0));
        chatMessage.setRight(false);
        chatMessage.setText("請問有甚麼可為您服務的嗎？");
        mChatView.receive(chatMessage);


        // The option button opens the multiple-media picker. Its result arrives in the picker
        // callback registered above.
        mChatView.setOnClickOptionButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //開啟圖片選擇
                activityResultLauncher3.launch(new PickVisualMediaRequest.Builder().build());
            }
        });
        // Shows the typed text as the user's bubble, then sends the whole conversation to the chat
        // service, then clears the input.
        mChatView.setOnClickSendButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //建立訊息用
                com.github.bassaer.chatmessageview.model.Message chatMessage = new com.github.bassaer.chatmessageview.model.Message();
                chatMessage.setUsernameVisibility(true);
                chatMessage.setIconVisibility(true);
                chatMessage.setSendTime(Calendar.getInstance());
                chatMessage.setSendTime(Calendar.getInstance());
                chatMessage.setDateFormatter(new DateFormatter());
                chatMessage.setSendTimeFormatter(new DefaultTimeFormatter());
                chatMessage.setType(Type.TEXT);
                //傳訊息的user取得使用者名稱與圖片(本機的圖片)
                chatMessage.setUser(chatUsers.get(1));
                chatMessage.setRight(true);
                // The input is read here and again below. It must stay in place until after the
                // request is built, which is why it is cleared only at the end of this method.
                chatMessage.setText(mChatView.getInputText());
                //傳文字訊息，訊息直接可以顯示SEND
                chatMessage.setMessageStatusVisibility(true);
                // The message is appended before the history is collected, so the loop below
                // includes the message just sent.
                mChatView.send(chatMessage);

                // Empty input still adds an empty bubble, but it sends no request.
                if (mChatView.getInputText() != null && mChatView.getInputText().length() > 0) {
                    // Two fixed slots hold model and prompt, plus one contents entry per message
                    // in the view. Example: the greeting plus one typed line give length 4, with
                    // params[2] starting "contents=assistant→" and params[3] starting
                    // "contents=user→".
                    String[] params = new String[mChatView.getMessageView().getMessageList().size() + 2];
                    params[0] = "model=" + "ycchen/breeze-7b-instruct-v1_0:latest";
                    params[1] = "prompt=what is in this image?";
                    for (int idx = 0; idx < mChatView.getMessageView().getMessageList().size(); idx++) {
                        com.github.bassaer.chatmessageview.model.Message msg = mChatView.getMessageView().getMessageList().get(idx);
                        // The role comes from the sender id: id 0 is labelled "assistant" and any
                        // other id "user", joined to the text by "→".
                        params[idx + 2] = "contents=" + (("0".equalsIgnoreCase(String.valueOf(msg.getUser().getId())) ? "assistant" : "user") + "→") + msg.getText();
                    }
                    webExecutor.post("https://mobile.hospital.example:6443/MobileWeb/ollama/chat", params, new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Message msg = new Message();
                            msg.what = 9;//表示是ai回傳資訊
                            msg.arg1 = 9;
                            Bundle bundle = new Bundle();
                            bundle.putInt("uid", 0);
                            bundle.putString("prompt", "");
                            bundle.putString("message", "系統發生錯誤。");
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Parsing matches the image path: "message.content" first, then
                            // "error", then the default text. Non-error statuses are answered
                            // through what 9 as uid 0.
                            ResponseBody responseBody = response.peekBody(Long.MAX_VALUE);
                            if (response.code() < 400) {
                                JsonElement jo = JsonTextParser.parseJson(responseBody.string());
                                String sRet = "系統錯誤。";
                                if (jo.getAsJsonObject().get("message") != null) {
                                    sRet = jo.getAsJsonObject().get("message").getAsJsonObject().get("content").getAsString();
                                } else if (jo.getAsJsonObject().get("error") != null) {
                                    sRet = JsonFieldReader.readString("error", jo);
                                }
                                Message msg = new Message();
                                msg.what = 9;//表示是ai回傳資訊
                                msg.arg1 = 9;
                                Bundle bundle = new Bundle();
                                bundle.putInt("uid", 0);
                                bundle.putString("prompt", "");
                                bundle.putString("message", sRet);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        }
                    });
                }
                // The input is cleared last, after both uses of getInputText above.
                mChatView.setInputText("");
            }
        });
    }

    @Override
    public void onDestroy() {
        // The web executor is closed here, after the super call. The database references are
        // dropped, but the database is not closed here.
        super.onDestroy();
        // The web executor is closed only when the screen is destroyed.
        webExecutor.close();
        db = null;
        dbHelper = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // shutdownNow stops accepting tasks and interrupts running ones. The pool is not recreated
        // in onResume.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The navigation view is looked up again only if the field is null, and then gets the same
        // listener that onCreate built.
        if (navigationView == null) {
            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
        }
        // Drawer items depend on the hospital code, compared ignoring case. "quavivel" shows five
        // items. "vhct" and "gandau" show only the two finance items. Every other code hides all
        // six. The drug-alarm item is hidden in every branch.
        if ("quavivel".equalsIgnoreCase(hospital)) {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(true);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(true);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else if ("vhct".equalsIgnoreCase(hospital)) {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else if ("gandau".equalsIgnoreCase(hospital)) {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        } else {
            navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
            navigationView.getMenu().findItem(R.id.financeInfo).setVisible(false);
            navigationView.getMenu().findItem(R.id.financePayList).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
            navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
        }

        //設定使用者基本資料作用於選單中
        navigationViewOnNavigationItemSelectedListener.setOauthParcelable(oauthParcelable);
    }

    /**
     * Does nothing beyond the default onStop.
     */
    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Binds notification rows, given as String arrays, to item views. An empty list is shown as a
     * single placeholder row, using a separate view type and holder.
     */
    public class NotifyMsgRecycleViewAdapter extends RecyclerView.Adapter {
        public static final int VIEW_TYPE_EMPTY = 0;
        public static final int VIEW_TYPE_ITEM = 1;
        /**
         * The list passed to the constructor is stored directly, so changes to that list show up
         * here after a notify call.
         */
        private ArrayList<String[]> mList;
        private AdapterView.OnItemSelectedListener mListener;

        /**
         * Holds the views of one notification row: the background layout, title, message, date and
         * print button.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView notifyMsg, notifyTitle, notifyDate;
            private Button notifyPrint;
            private LinearLayout layoutScreen;

            public ViewHolder(View itemView) {
                super(itemView);
                layoutScreen = itemView.findViewById(R.id.notifyitem_layoutscreen);
                notifyTitle = itemView.findViewById(R.id.notifyTitle);
                notifyMsg = itemView.findViewById(R.id.notifyMsg);
                notifyDate = itemView.findViewById(R.id.notifyDate);
                notifyPrint = itemView.findViewById(R.id.notifyPrint);
            }
        }

        /**
         * Holds the text view of the placeholder row, used only when the list is empty.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            private TextView emptyView;

            public EmptyViewHolder(View itemView) {
                super(itemView);
                emptyView = itemView.findViewById(R.id.emptyView);
            }

        }

        public NotifyMsgRecycleViewAdapter(ArrayList<String[]> myDataset) {
            mList = myDataset;
        }

        //設定item的數量(若是0要有個空的view)
        @Override
        public int getItemCount() {
            // An empty list reports one item so the placeholder can be shown. Example: size 0
            // gives 1, and size 3 gives 3.
            return mList.size() == 0 ? 1 : mList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type from getItemViewType decides between the placeholder layout and the
            // item layout.
            if (viewType == VIEW_TYPE_EMPTY) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.query_notify_msg_emptylayout, parent, false);
                return new EmptyViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.query_notify_msg_itemlayout, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list is empty, so a non-empty list never
            // produces a placeholder.
            if (mList.size() == 0)
                return VIEW_TYPE_EMPTY;
            return VIEW_TYPE_ITEM;
        }

        //設定itemView對應的值
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SimpleDateFormat simpleDatetimeFormat = new SimpleDateFormat("HH:mm");
            simpleDatetimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Only item holders are bound. The placeholder keeps its inflated layout. Each row
            // array must have at least eight entries, because indexes 0 to 7 are read here.
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).notifyTitle.setTag(mList.get(position)[0]);
                ((ViewHolder) holder).notifyTitle.setText(
                        mList.get(position)[1]);


                ((ViewHolder) holder).notifyMsg.setText(
                        mList.get(position)[2]);

                ((ViewHolder) holder).notifyMsg.setTag(mList.get(position)[7]);


                ((ViewHolder) holder).notifyDate.setText(mList.get(position)[6]);

                ((ViewHolder) holder).notifyPrint.setTag(mList.get(position)[4]);
                // Background priority: a non-empty index 7 gives light blue, otherwise a "gcm"
                // source with a "bill" type gives light green, otherwise light yellow. A bill row
                // with index 7 set is therefore blue, yet it still shows the print button below.
                if (mList.get(position)[7] != null && mList.get(position)[7].length() > 0) {
                    ((ViewHolder) holder).layoutScreen.setBackgroundColor(Color.parseColor("#D6EAF8"));
                } else if ("gcm".equalsIgnoreCase(mList.get(position)[3]) && "bill".equalsIgnoreCase(mList.get(position)[4])) {
                    ((ViewHolder) holder).layoutScreen.setBackgroundColor(Color.parseColor("#D5F5E3"));
                } else {
                    ((ViewHolder) holder).layoutScreen.setBackgroundColor(Color.parseColor("#FAFAD2"));
                }
                //如果屬於收據單的話，就提供列印按鈕出來
                if ("gcm".equalsIgnoreCase(mList.get(position)[3]) && "bill".equalsIgnoreCase(mList.get(position)[4])) {
                    ((ViewHolder) holder).notifyPrint.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).notifyPrint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read at click time through getAdapterPosition, so
                            // the dialog follows the row's current place rather than the position
                            // at bind time.
                            new AlertDialog.Builder(ChatMsgMainActivity.this)
                                    .setTitle(myDataset.get(holder.getAdapterPosition())[1]) // 設定標題
                                    .setMessage(myDataset.get(holder.getAdapterPosition())[2])// 設定顯示的文字
                                    .setPositiveButton("列印收據", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //開啟webView
                                            Bundle bundle = new Bundle();
                                            // Index 5 of the row is appended as the fiscid query
                                            // value of the receipt page that the web view opens.
                                            bundle.putString("urlString", "https://mobile.hospital.example:6443/MobileWeb/finance/hpptcbprint?fiscid=" + myDataset.get(holder.getAdapterPosition())[5]);
                                            bundle.putBoolean("bFlagSecure", false);
                                            //啟動
                                            Intent it = new Intent(ChatMsgMainActivity.this, WebViewMainActivity.class);
                                            it.putExtras(bundle);
                                            // REORDER_TO_FRONT brings an existing
                                            // WebViewMainActivity instance to the front instead of
                                            // stacking a new one, if one is already in the task.
                                            it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            startActivity(it);
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() { // 設定取消按鈕
                                        // Left empty because AlertDialog buttons dismiss the
                                        // dialog by themselves after the click.
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    }).show();// 顯示

                        }
                    });
                } else {
                    ((ViewHolder) holder).notifyPrint.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Stores the listener in mListener, replacing any earlier one.
         */
        public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener) {
            mListener = listener;
        }
    }
}
