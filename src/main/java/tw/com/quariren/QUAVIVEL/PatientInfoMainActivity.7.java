package tw.com.quariren.QUAVIVEL;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import gov.quavivel.util.KeyHelper;
import gov.quavivel.util.RetrofitManager;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import org.json.JSONException;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.EcpgCardParcelable;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.JsonOrStringConverterFactory;
import tw.com.quariren.QUAVIVEL.rx.service.VghRegisterService;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.ActionBarDrawerToggle;
import unnamed.ActivityResult;
import unnamed.ActivityResultCallback;
import unnamed.ActivityResultLauncher;
import unnamed.ApiChecks;
import unnamed.AuthConfigStore;
import unnamed.AuthState;
import unnamed.AuthorizationException;
import unnamed.AuthorizationResponse;
import unnamed.AuthorizationService;
import unnamed.BaseActivity;
import unnamed.BuiltInConverters;
import unnamed.CallbackExecutor;
import unnamed.ContentValuesUtil;
import unnamed.DialogUtils;
import unnamed.ErrorLogger;
import unnamed.JwtClaims;
import unnamed.JwtParser;
import unnamed.LabelFormatUtils;
import unnamed.MessageBar;
import unnamed.OnBackPressedCallback;
import unnamed.PlatformHolder;
import unnamed.PlatformInstance;
import unnamed.ResponseCallAdapterFactory;
import unnamed.RetrofitBuilder;
import unnamed.RetrofitImpl;
import unnamed.ServiceInvocationHandler;
import unnamed.StartActivityForResultContract;
import unnamed.StringUtils;
import unnamed.TokenResponse;
import unnamed.TokenResponseCallback;

public class PatientInfoMainActivity extends BaseActivity {
    private static final String strMs[] = { "1月", "2月", "3月", "4月", "5月", "6月",
            "7月", "8月", "9月", "10月", "11月", "12月" };
    private static final String strEMs[] = { "Jan", "Feb", "Mar", "Apr", "May",
            "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
    private String[] strYs;
    private String[] strDs;
    private TextView txtHeadLogin;
    private QueryRegParcelable queryRegParcelable= null;
    private OAuthParcelable oauthParcelable = null;
    private ArrayList<EcpgCardParcelable> ecpgCardParcelables;
    private AutoCompleteTextView idEditText;
    private CheckBox checkboxPatientId;
    private MainNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;
    private HashMap<String, String> autoCompleteMaps = new HashMap<>();
    private SQLiteDatabase db;
    private DBHelper dbHelper;
    private Calendar birthCal;
    private WebAsyncExecutor webExecutor;
    private AccountManager accountManager;
    private Handler handler;
    private ExecutorService executor;
    private Locale locale = null;
    private String hospital;
    private AuthorizationService authService;
    private AuthState authState;
    private Spinner chineseViewY;
    private Spinner chineseViewM;
    private Spinner chineseViewD;
    private String action;
    private Button buttonOK;
    private NavigationView navigationView;
    private ActivityResultLauncher activityResultLauncherAppAuth;
    private VghRegisterService mVghRegisterService;
    private ActivityResultLauncher activityResultLauncher00;
    private ActivityResultLauncher activityResultLauncher08;
    private ActivityResultLauncher activityResultLauncher11;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_patient_info_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        birthCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        birthCal.set(Calendar.HOUR_OF_DAY, 0);
	  	birthCal.set(Calendar.MINUTE, 0);
	  	birthCal.set(Calendar.SECOND, 0);
        if (savedInstanceState != null) {
        	birthCal.set(savedInstanceState.getInt("birthCalY")
			       	  		,savedInstanceState.getInt("birthCalM")
			       	  		,savedInstanceState.getInt("birthCalD"));
        	strYs = savedInstanceState.getStringArray("strYs");
        	strDs = savedInstanceState.getStringArray("strDs");
        } else {
	        Uri WEB_PAY_URI = getIntent().getData();
			if (WEB_PAY_URI!=null && "/finance".equalsIgnoreCase(WEB_PAY_URI.getPath())) {
				this.action = "bill";
				if (WEB_PAY_URI.getQueryParameter("birthday")!=null && WEB_PAY_URI.getQueryParameter("birthday").length()>0) {
					if (WEB_PAY_URI.getQueryParameter("birthday").length()==8) {
						birthCal.set(Integer.parseInt(WEB_PAY_URI.getQueryParameter("birthday").substring(0,4))
						       	  		, Integer.parseInt(WEB_PAY_URI.getQueryParameter("birthday").substring(4,6)) - 1
						       	  		, Integer.parseInt(WEB_PAY_URI.getQueryParameter("birthday").substring(6,8)));
					} else if (WEB_PAY_URI.getQueryParameter("birthday").length()==10){
						birthCal.set(Integer.parseInt(WEB_PAY_URI.getQueryParameter("birthday").substring(0,4))
					       	  		, Integer.parseInt(WEB_PAY_URI.getQueryParameter("birthday").substring(5,7)) - 1
					       	  		, Integer.parseInt(WEB_PAY_URI.getQueryParameter("birthday").substring(8,10)));
					}
				}
			}
        }
		
		//訪問資料庫=====================================================================
		if (dbHelper==null) 
			dbHelper = DBHelper.getInstance(this);
        db = dbHelper.getWritableDatabase();
        
		if (savedInstanceState != null) {
			queryRegParcelable = savedInstanceState.getParcelable("QueryRegParcelable");
			action = savedInstanceState.getString("action");
		}
		if (queryRegParcelable == null) {
			queryRegParcelable = getIntent().getParcelableExtra("QueryRegParcelable");
			if (queryRegParcelable == null) {
				queryRegParcelable = new QueryRegParcelable();
			}
			if (queryRegParcelable.getBirthDate() > 0 ) {
				birthCal.setTime(new Date(queryRegParcelable.getBirthDate()));
			}
		}
	    if (savedInstanceState != null) {
			hospital = savedInstanceState.getString("hospital");
	    } else {
			Bundle extras = getIntent().getExtras();
			if ((extras!=null)&&(extras.get("hospital")!=null)) {
				hospital = extras.get("hospital").toString();
			}
	    }
	    if (hospital == null) {
	    	Cursor cursor = db.rawQuery("select paramName, paramValue FROM queryprocessParam WHERE paramName  = ?  "
					, new String[]{"hospital"});
			if (cursor.getCount()!=0) {
				cursor.moveToFirst();
				hospital = cursor.getString(1);
			} else {
				hospital = "quavivel";
				ContentValues updateValues = ContentValuesUtil.newValues("paramName", "hospital");
				updateValues.put("paramValue", hospital);
				db.insert("queryprocessParam", null, updateValues);
			}
			cursor.close();
	    } 
        
		if ("vhyl".equalsIgnoreCase(hospital)
			|| "flvh".equalsIgnoreCase(hospital)
			|| "vhtt".equalsIgnoreCase(hospital) 
			) {
			webExecutor = new WebAsyncExecutor(15 * 1000, 15 * 1000, true);
		} else if ("tyvh".equalsIgnoreCase(hospital)) {
			webExecutor = new WebAsyncExecutor(15 * 1000, 15 * 1000, true);
		} else if ("gandau".equalsIgnoreCase(hospital)) {
			webExecutor = new WebAsyncExecutor(5 * 1000, 5 * 1000, true);
		} else webExecutor = new WebAsyncExecutor();
		
		accountManager = AccountManager.get(this);
		
		Looper looper = Looper.getMainLooper();
		handler = new Handler(looper){
			@Override
			public void handleMessage(Message msg){
				SimpleDateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdfDatetime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				if (msg.what == 0) {
					String token = msg.getData().getString("token");
					if (token != null && token.length() > 0) {
						PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).setAccessToken(token);
					}
					PatientInfoMainActivity.getTxtHeadLogin(PatientInfoMainActivity.this)
							.setText(msg.getData().getString("headerLogin"));
				}
			}
		};	
		
        if (autoCompleteMaps == null || autoCompleteMaps.size()<=0) {
	        if (savedInstanceState != null) {
	        	if (autoCompleteMaps == null) autoCompleteMaps = new HashMap<String, String>();
	        	ArrayList<String> mActiveEditTexts_  = savedInstanceState.getStringArrayList("autoCompleteList");  
	        	for (String selTxt   : mActiveEditTexts_) {
	        		String[] selTxts = selTxt.split("，") ;
	        		if (selTxts.length>=2)
	        			autoCompleteMaps.put(selTxts[0], selTxts[1]);
	        	}                		            		
	        } 
	        else {
	        	if (executor==null || executor.isShutdown()) executor = Executors.newSingleThreadExecutor();
    	    	Future<HashMap<String, String>> split = executor.submit(new Callable<HashMap<String, String>>() {
    	            @Override
    	            public HashMap<String, String> call() {
    	        		HashMap<String, String> autoCompleteMaps_ = new HashMap<String, String>();
		        		Cursor cursor;
		                final Key secretKey = KeyHelper.getSecretKey(PatientInfoMainActivity.this);
		                final Cipher cipher;
		    			try {
		    				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
		    				cipher.init(Cipher.DECRYPT_MODE, secretKey);
		    	        	cursor = PatientInfoMainActivity.getDb(PatientInfoMainActivity.this).rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId <> ''  ORDER BY _ID DESC", null);
		    	            int cursorRows = cursor.getCount(); 
		    	            if (cursorRows>0) {
		    	            	String plainUserId,plainBirthDate;
		    	            	cursor.moveToFirst();
		    	            	for(int i=0;i<cursorRows;i++){
		    		                try {
		    		                	plainUserId = new String(cipher.doFinal(Base64.decode(cursor.getString(1).replaceAll("\r", "").replaceAll("\n", ""), Base64.NO_WRAP)), "UTF-8");
		    		                	plainBirthDate = new String(cipher.doFinal(Base64.decode(cursor.getString(2).replaceAll("\r", "").replaceAll("\n", ""), Base64.NO_WRAP)), "UTF-8");
		    		                	autoCompleteMaps_.put(plainUserId, plainBirthDate);
		    		                } catch (BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
		    		                	// rows that cannot be decrypted are skipped
		    		                }
		    	                	cursor.moveToNext();
		    		            }                		            		
		    		        }
		    	        	cursor.close();
		    			} catch (InvalidKeyException | NoSuchAlgorithmException
		    					| NoSuchPaddingException e) {
		    				e.printStackTrace();
		    			}
						return autoCompleteMaps_;				                    
    	            }
    	    	});
    	    	try {
					autoCompleteMaps = split.get();
				} catch (ExecutionException e) {
		    		ErrorLogger.logError(e);
		    		return;
				} catch (InterruptedException e) {
		    		ErrorLogger.logError(e);
		    		return;
				} 
    	    	executor.shutdown();
	        }
        }
        
        action = getIntent().getExtras().getString("action");
		oauthParcelable = getIntent().getParcelableExtra("oauthParcelable");
		
		navigationViewOnNavigationItemSelectedListener = new MainNavigationViewOnNavigationItemSelectedListener(this , hospital , oauthParcelable);
		
		navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
        
        View headerLayout = navigationView.g();
        txtHeadLogin = headerLayout.findViewById(R.id.textLoginView);
        if (oauthParcelable !=null
        		&& oauthParcelable.getUsername()!=null
        		&& oauthParcelable.getUsername().length()>0) {
        	StringBuilder label = new StringBuilder();
        	String shownName;
        	if (oauthParcelable.getUsername().indexOf("@")<=0
        			&& oauthParcelable.getUsername().length() >= 7) {
        		StringBuilder maskedName = new StringBuilder();
        		LabelFormatUtils.appendMaskedPrefix(oauthParcelable, 0, 3, maskedName, "●●●●");
        		shownName = LabelFormatUtils.appendTail(oauthParcelable, 7, maskedName);
        	} else {
        		shownName = oauthParcelable.getUsername();
        	}
			LabelFormatUtils.setLabel(
					label.append(shownName)
                    	, oauthParcelable.getSeqNo()>0
                    ? "\n會員登出(編號".concat(String.format("%05d", oauthParcelable.getSeqNo())) : ""
                    , ")"
					, txtHeadLogin);
    	} else{
        	txtHeadLogin.setText("網路會員登入");
    	}
        
        locale = getResources().getConfiguration().getLocales().get(0);
		chineseViewY= findViewById(R.id.chineseViewY);
		chineseViewM= findViewById(R.id.chineseViewM);
		chineseViewD= findViewById(R.id.chineseViewD);
		
        if (strYs == null) {
	        strYs = new String[110];
	        for (int i=strYs.length-1;i>=0;i--) {
	        	if ("zh-Hant-TW".equalsIgnoreCase(locale.toLanguageTag())
	        			|| "zh_TW_#Hant".equalsIgnoreCase(locale.toString())
	        			|| "zh-TW".equalsIgnoreCase(locale.toLanguageTag())) {
		        	if ((calendar.get(Calendar.YEAR)-1910)-strYs.length+i<=0) {
		        		strYs[i]="民國前"+Math.abs((calendar.get(Calendar.YEAR)-1910)-strYs.length+i-1)+"年";
		        	} else {
		        		strYs[i]="民國"+((calendar.get(Calendar.YEAR)-1910)-strYs.length+i)+"年";
		        	}
		       	} else {
		       		strYs[i]= String.valueOf(calendar.get(Calendar.YEAR)+1-strYs.length+i);
		       	}
	        }
        }
        if (chineseViewY.getOnItemSelectedListener()==null) {
	        chineseViewY.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, strYs));
	        chineseViewY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	            	PatientInfoMainActivity activity = PatientInfoMainActivity.this;
	            	PatientInfoMainActivity.getBirthCal(activity).set(Calendar.YEAR,
	            			calendar.get(Calendar.YEAR) - PatientInfoMainActivity.getChineseViewY(activity).getCount() + 1 + pos);
	            	PatientInfoMainActivity.getBirthCal(activity).set(Calendar.MONTH,
	            			PatientInfoMainActivity.getChineseViewM(activity).getSelectedItemPosition());
	    	  		if (PatientInfoMainActivity.getBirthCal(activity).get(Calendar.MONTH)
	    	  				> PatientInfoMainActivity.getChineseViewM(activity).getSelectedItemPosition()) {
	              		//如果這個月份沒有該日, 則將日改為該月份最後一天
	    	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.DAY_OF_MONTH,28);
	    	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.MONTH,
	    	  					PatientInfoMainActivity.getChineseViewM(activity).getSelectedItemPosition());
	    	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.DAY_OF_MONTH,
	    	  					PatientInfoMainActivity.getBirthCal(activity).getActualMaximum(Calendar.DAY_OF_MONTH));
	       	  		} else {
	       	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.DAY_OF_MONTH,
	       	  					PatientInfoMainActivity.getChineseViewD(activity).getSelectedItemPosition()+1);
	       	  		}
	    	  		PatientInfoMainActivity.setStrDs(activity,
	    	  				new String[PatientInfoMainActivity.getBirthCal(activity).getActualMaximum(Calendar.DAY_OF_MONTH)]);
	              	if ("zh".equalsIgnoreCase(PatientInfoMainActivity.getLocale(activity).getLanguage())) {
	    		        for (int i=0;i<PatientInfoMainActivity.getStrDs(activity).length;i++) {
	    		        	PatientInfoMainActivity.getStrDs(activity)[i]=(i+1)+"日";
	    		        }
	              	} else {
	    		        for (int i=0;i<PatientInfoMainActivity.getStrDs(activity).length;i++) {
	    		        	PatientInfoMainActivity.getStrDs(activity)[i]=String.valueOf(i+1);
	    		        }
	              	}
	        	    //處理日清單==================================================================
	              	PatientInfoMainActivity.getChineseViewD(activity).setAdapter(new ArrayAdapter<String>(PatientInfoMainActivity.this,
	              			R.layout.spinner_item, PatientInfoMainActivity.getStrDs(activity)));	
	              	PatientInfoMainActivity.getChineseViewD(activity).setSelection(
	              			PatientInfoMainActivity.getBirthCal(activity).get(Calendar.DAY_OF_MONTH)-1);
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
        }
        chineseViewM.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.spinner_item,"zh".equalsIgnoreCase(locale.getLanguage()) ? strMs : strEMs));
        if (chineseViewM.getOnItemSelectedListener()==null) 
	        chineseViewM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	            	PatientInfoMainActivity activity = PatientInfoMainActivity.this;
	            	int firstYear = calendar.get(Calendar.YEAR) - PatientInfoMainActivity.getChineseViewY(activity).getCount() + 1;
	            	PatientInfoMainActivity.getBirthCal(activity).set(Calendar.YEAR,
	            			PatientInfoMainActivity.getChineseViewY(activity).getSelectedItemPosition() + firstYear);
	            	PatientInfoMainActivity.getBirthCal(activity).set(Calendar.MONTH, pos);
	    	  		if (PatientInfoMainActivity.getBirthCal(activity).get(Calendar.MONTH)>pos) {
	              		//如果這個月份沒有該日, 則將日改為該月份最後一天
	    	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.DAY_OF_MONTH,28);
	    	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.MONTH, pos);
	    	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.DAY_OF_MONTH,
	    	  					PatientInfoMainActivity.getBirthCal(activity).getActualMaximum(Calendar.DAY_OF_MONTH));
	       	  		} else {
	       	  			PatientInfoMainActivity.getBirthCal(activity).set(Calendar.DAY_OF_MONTH,
	       	  					PatientInfoMainActivity.getChineseViewD(activity).getSelectedItemPosition()+1);
	       	  		}
	    	  		PatientInfoMainActivity.setStrDs(activity,
	    	  				new String[PatientInfoMainActivity.getBirthCal(activity).getActualMaximum(Calendar.DAY_OF_MONTH)]);
	              	if ("zh".equalsIgnoreCase(PatientInfoMainActivity.getLocale(activity).getLanguage())) {
	    		        for (int i=0;i<PatientInfoMainActivity.getStrDs(activity).length;i++) {
	    		        	PatientInfoMainActivity.getStrDs(activity)[i]=(i+1)+"日";
	    		        }
	              	} else {
	    		        for (int i=0;i<PatientInfoMainActivity.getStrDs(activity).length;i++) {
	    		        	PatientInfoMainActivity.getStrDs(activity)[i]=String.valueOf(i+1);
	    		        }
	              	}
	        	    //處理日清單==================================================================
	              	PatientInfoMainActivity.getChineseViewD(activity).setAdapter(new ArrayAdapter<String>(PatientInfoMainActivity.this,
	              			R.layout.spinner_item, PatientInfoMainActivity.getStrDs(activity)));	
	              	PatientInfoMainActivity.getChineseViewD(activity).setSelection(
	              			PatientInfoMainActivity.getBirthCal(activity).get(Calendar.DAY_OF_MONTH)-1);
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
      
	    if (strDs == null) {
	        strDs = new String[birthCal.getActualMaximum(Calendar.DAY_OF_MONTH)];
	     	if ("zh".equalsIgnoreCase(locale.getLanguage())) {
		        for (int i=0;i<strDs.length;i++) {
		        	strDs[i]=(i+1)+"日";
		        }
	     	} else {
		        for (int i=0;i<strDs.length;i++) {
		        	strDs[i]=String.valueOf(i+1);
		        }
	     	}
	    }

	    if (chineseViewD.getOnItemSelectedListener()==null) {
	     	chineseViewD.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, strDs));	
	     	chineseViewD.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	             @Override
	             public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	            	 PatientInfoMainActivity activity = PatientInfoMainActivity.this;
	            	 int firstYear = calendar.get(Calendar.YEAR) - PatientInfoMainActivity.getChineseViewY(activity).getCount() + 1;
	            	 PatientInfoMainActivity.getBirthCal(activity).set(Calendar.YEAR,
	            			 PatientInfoMainActivity.getChineseViewY(activity).getSelectedItemPosition() + firstYear);
	            	 PatientInfoMainActivity.getBirthCal(activity).set(Calendar.MONTH,
	            			 PatientInfoMainActivity.getChineseViewM(activity).getSelectedItemPosition());
	            	 PatientInfoMainActivity.getBirthCal(activity).set(Calendar.DAY_OF_MONTH, pos+1);
	             }
	             @Override
	             public void onNothingSelected(AdapterView<?> parent) {
	             }
	         });
	    }
        
		chineseViewY.setSelection(strYs.length - 1 - (calendar.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR)));
        chineseViewM.setSelection(birthCal.get(Calendar.MONTH));
        chineseViewD.setSelection(birthCal.get(Calendar.DAY_OF_MONTH)-1);
	  	
        idEditText = findViewById(R.id.editTextPatientId);
        // 下拉選單只顯示遮蔽後的身分證號
        ArrayList<String> maskedIds = new ArrayList<>();
        for (String userIdNo : autoCompleteMaps.keySet()) {
        	if (userIdNo.length() >= 7) {
        		maskedIds.add(userIdNo.substring(0, 3) + StringUtils.repeat(userIdNo.length() - 7, "●")
        				+ userIdNo.substring(userIdNo.length() - 4));
        	}
        }
        idEditText.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, maskedIds));
        if (oauthParcelable != null && oauthParcelable.getUsername() != null
        		&& oauthParcelable.getUsername().length() > 0) {
        	if (oauthParcelable.getUserIdNo() != null && oauthParcelable.getUserIdNo().length() >= 7) {
        		idEditText.setText(oauthParcelable.getUserIdNo().substring(0, 3)
        				+ StringUtils.repeat(oauthParcelable.getUserIdNo().length() - 7, "●")
        				+ oauthParcelable.getUserIdNo().substring(oauthParcelable.getUserIdNo().length() - 4));
        	} else {
        		idEditText.setText(oauthParcelable.getUserIdNo());
        	}
        	idEditText.setTag(oauthParcelable.getUserIdNo());
        	autoFilledBirthDate(oauthParcelable.getUserIdNo());
        	Account[] accounts = accountManager.getAccountsByType("tw.com.quariren.QUAVIVEL");
        	if (accounts != null && accounts.length > 0) {
        		getAuthToken(accounts[0]);
        		if (accountManager.getUserData(accounts[0], "USERIDNO") != null
        				&& accountManager.getUserData(accounts[0], "USERIDNO").length() >= 7) {
        			idEditText.setText(accountManager.getUserData(accounts[0], "USERIDNO").substring(0, 3)
        					+ StringUtils.repeat(accountManager.getUserData(accounts[0], "USERIDNO").length() - 7, "●")
        					+ accountManager.getUserData(accounts[0], "USERIDNO")
        					.substring(accountManager.getUserData(accounts[0], "USERIDNO").length() - 4));
        		} else {
        			idEditText.setText(accountManager.getUserData(accounts[0], "USERIDNO"));
        		}
        		idEditText.setTag(accountManager.getUserData(accounts[0], "USERIDNO"));
        		autoFilledBirthDate(accountManager.getUserData(accounts[0], "USERIDNO"));
        	}
        }
        
        authService = new AuthorizationService(this);
        SharedPreferences sharedPreferences = getSharedPreferences("tw.com.quariren.QUAVIVEL", 0);
        try {
        	AuthConfigStore.fromJson(sharedPreferences.getString("AppAuthConfigurationJson",
        			"{\"authorizationEndpoint\":\"https://sso.clinic.example:9000/oauth2/authorize\",\"tokenEndpoint\":\"https://sso.clinic.example:9000/oauth2/token\",\"registrationEndpoint\":\"https://sso.clinic.example:9000/connect/register\",\"endSessionEndpoint\":\"https://sso.clinic.example:9000/connect/logout\",\"discoveryDoc\":{\"issuer\":\"https://sso.clinic.example:9000\",\"authorization_endpoint\":\"https://sso.clinic.example:9000/oauth2/authorize\",\"device_authorization_endpoint\":\"https://sso.clinic.example:9000/oauth2/device_authorization\",\"token_endpoint\":\"https://sso.clinic.example:9000/oauth2/token\",\"token_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"jwks_uri\":\"https://sso.clinic.example:9000/oauth2/jwks\",\"userinfo_endpoint\":\"https://sso.clinic.example:9000/userinfo\",\"end_session_endpoint\":\"https://sso.clinic.example:9000/connect/logout\",\"response_types_supported\":[\"code\"],\"grant_types_supported\":[\"authorization_code\",\"client_credentials\",\"refresh_token\",\"urn:ietf:params:oauth:grant-type:device_code\",\"urn:ietf:params:oauth:grant-type:token-exchange\"],\"revocation_endpoint\":\"https://sso.clinic.example:9000/oauth2/revoke\",\"revocation_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"introspection_endpoint\":\"https://sso.clinic.example:9000/oauth2/introspect\",\"introspection_endpoint_auth_methods_supported\":[\"client_secret_basic\",\"client_secret_post\",\"client_secret_jwt\",\"private_key_jwt\",\"tls_client_auth\",\"self_signed_tls_client_auth\"],\"code_challenge_methods_supported\":[\"S256\"],\"tls_client_certificate_bound_access_tokens\":true,\"subject_types_supported\":[\"public\"],\"id_token_signing_alg_values_supported\":[\"RS256\"],\"scopes_supported\":[\"openid\"],\"registration_endpoint\":\"https://sso.clinic.example:9000/connect/register\"}}"));
        	authState = new AuthState();
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        
		activityResultLauncherAppAuth = registerForActivityResult(
			    new StartActivityForResultContract(1),
			    new ActivityResultCallback() {
					public void onActivityResult(ActivityResult result) {
				        Intent data = result.b;				
		                data.getStringExtra("AUTH_TYPE");
		                boolean isAddingAccount = 
		                		data.getBooleanExtra("IS_ADDING_ACCOUNT", true);
						AuthorizationResponse response =
		                AuthorizationResponse.fromIntent(data);
						AuthorizationException error = AuthorizationException.fromIntent(data);
						PatientInfoMainActivity.getAuthState(PatientInfoMainActivity.this).update(response, error);
						int resultCode = result.a;
			            if (resultCode == -1) {
							if (response != null) {
								PatientInfoMainActivity.getAuthService(PatientInfoMainActivity.this).performTokenRequest(
					            	response.createTokenRequest(), 
						            new TokenResponseCallback() {
						                @Override
						                public void onTokenRequestCompleted( TokenResponse response2, AuthorizationException error2 ) {
											DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
											sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
											if (response2 != null) {
									            String Access_Token = response2.c;
									            PatientInfoMainActivity.getAuthState(PatientInfoMainActivity.this).update(response2, error2);
									            Log.w("OauthHelper", "獲得JSON_WEB_TOKEN：\\n" + response2.toString());
									            int ExpireDate = 0;
									            try {
									            	ExpireDate = response2.a().has("expires_in") ? response2.a().getInt("expires_in") : 0;
												} catch (JSONException e) {
												}
									            String authAccount;
									            if (Access_Token!=null && Access_Token.length()>0) {
									            	JwtParser parser = new JwtParser(Access_Token);
									            	JwtClaims claims = parser.claims;
									            	System.out.println(claims.details);
									            	authAccount = claims.accountName;
									            	Date lastupdate;
									            	try {
									            		lastupdate = sdfDate.parse(parser.getClaim("claim-updatedt").getValue());
									            	} catch (ParseException e) {
									            		lastupdate=new Date();
									            	}
									            	PatientInfoMainActivity.setOauthParcelable(PatientInfoMainActivity.this,
									            			new OAuthParcelable(Integer.parseInt(parser.getClaim("claim-seqno").getValue()),
									            			authAccount, "", response2.c, response2.b, 
									            			response2.f, parser.getClaim("claim-idno").getValue(), ExpireDate, lastupdate,
									            			new Date(), response2.g.split("\\s+")));
									            } else {
									            	authAccount = "";
									            }
												Log.d("QueryProcess", "> finishLogin");
												SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
														.getAccountsByType("tw.com.quariren.QUAVIVEL");
												Account account = new Account(authAccount, "tw.com.quariren.QUAVIVEL");
												if (isAddingAccount) {
													Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> finishLogin > addAccountExplicitly");
													PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
															.addAccountExplicitly(account, "", null);
													PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
															.setAuthToken(account, "user_info",
															PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getAccessToken());
												} else {
													Log.d("QueryProcess", "tw.com.quariren.QUAVIVEL> finishLogin > setPassword");
													PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
															.setPassword(account, "");
												}
												PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
														.setUserData(account, "SEQNO", String.format("%04d",
														PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getSeqNo()));
												PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
														.setUserData(account, "USERIDNO",
														PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getUserIdNo());
												PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
														.setUserData(account, "REFERSH_TOKEN",
														PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getRefreshToken());
												PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
														.setUserData(account, "EXPIRE_DATE", simpleFormatter.format(new Date(
														PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getExpireDate().getTime())));
												if (Access_Token!=null && Access_Token.length()>0) {
													OAuthParcelable oauth = PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this);
													oauth.setAccessToken(Access_Token);
										    		TextView txtHeadLogin = PatientInfoMainActivity.getTxtHeadLogin(PatientInfoMainActivity.this);
													LabelFormatUtils.setLabel(
													new StringBuilder().append((PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getUsername().indexOf("@")<=0
										                    	&& PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getUsername().length() >= 7)
										                    		? (PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getUsername().substring(0, 3) + "●●●●"
										                    				+ PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getUsername().substring(7)) 
										                                	: PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getUsername())
										                	, PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getSeqNo()>0
										                    ? "\n會員登出(編號".concat(String.format("%05d",
										                    		PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getSeqNo())) : ""
										                    , ")"
										                    , txtHeadLogin);
										    	} else {
										    		PatientInfoMainActivity.getTxtHeadLogin(PatientInfoMainActivity.this).setText("網路會員登入");
										    	}
												return;
											}
											AlertDialog.Builder	builder = new AlertDialog.Builder(PatientInfoMainActivity.this);
											Dialog dialog = DialogUtils.setErrorDialog(error2
													, DialogUtils.setErrorMessage(new StringBuilder("錯誤代碼："), error2.b, builder)
													, android.R.drawable.ic_dialog_alert)
										            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int whichButton) {
															dialog.dismiss();
														}
													})
													.create();
											dialog.setCanceledOnTouchOutside(false);
											dialog.show();
										}
								    });									
								return;
							}
							if (error != null) {
								AlertDialog.Builder	builder = new AlertDialog.Builder(PatientInfoMainActivity.this);
								Dialog dialog = DialogUtils.setErrorDialog(error
										, DialogUtils.setErrorMessage(new StringBuilder("錯誤代碼："), error.b, builder)
										, android.R.drawable.ic_dialog_alert)
								.setPositiveButton("確定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
												dialog.dismiss();
										}
								})
								.create();
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							}
							return;
			            }
			            if (resultCode == 0) {
			    			MessageBar mb = MessageBar.make( (LinearLayout) PatientInfoMainActivity.this.findViewById(R.id.mainLinearLayout)
			    					, "請注意：動作取消，尚未登入。"
			    					, 0);
			    			mb.prepare();
			    			mb.setTextColor(Color.RED);
			    			mb.show();
			    			return;
			    		}
		                System.out.println(resultCode);
					}

					@Override
					public void onActivityResult(Object value) {
						onActivityResult((ActivityResult) value);
					}
			    }
		);
        
        if (queryRegParcelable != null 
        	&& (queryRegParcelable.getId()!=null && queryRegParcelable.getId().length()>0)) {
      		if (queryRegParcelable.getId()!=null && queryRegParcelable.getId().trim().length() >= 7)
      			idEditText.setText(queryRegParcelable.getId().trim().toUpperCase().substring(0,3) 
          			+ StringUtils.repeat(queryRegParcelable.getId().trim().toUpperCase().length()-7, "●") 
          			+ queryRegParcelable.getId().trim().toUpperCase().substring(queryRegParcelable.getId().trim().toUpperCase().length()-4));
      		else
      			idEditText.setText(queryRegParcelable.getId().trim().toUpperCase());				  
      		idEditText.setTag(queryRegParcelable.getId().trim().toUpperCase());
    	}
        
    	idEditText.setFilters(new InputFilter[] {
    			new InputFilter.LengthFilter(10),    // 設置最大長度
    			new InputFilter.AllCaps(),           // 設置英文字全為大寫
    			new InputFilter() {                  // 只接收文字、數字及遮蔽符號
					@Override
					public CharSequence filter(CharSequence source, 
							int start, 
							int end,
							Spanned dest, 
							int dstart, 
							int dend) {
		                for (int i = start; i < end; i++)
		                    if (!Character.isLetterOrDigit(source.charAt(i))
		                    		&& !Character.toString(source.charAt(i)).equals("●")
		                            && !Character.toString(source.charAt(i)).equals("*"))
		                        return "";
		                return null;
					}            	 
                }
		});
        
      	final ImageView eyeimage = findViewById(R.id.eyeimage);
		eyeimage.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(View v) {
      			PatientInfoMainActivity activity = PatientInfoMainActivity.this;
      			PatientInfoMainActivity.setPwdVisible(activity, !PatientInfoMainActivity.isPwdVisible(activity));
    		  	if (PatientInfoMainActivity.isPwdVisible(activity)) {
    		  		PatientInfoMainActivity.getIdEditText(activity).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    		  	    eyeimage.setImageResource(R.drawable.show_pwd_image);
    		  	} else {
    		  		PatientInfoMainActivity.getIdEditText(activity).setTransformationMethod(PasswordTransformationMethod.getInstance());
    		  	    eyeimage.setImageResource(R.drawable.hide_pwd_image);
              	}
    		  	PatientInfoMainActivity.getIdEditText(activity).setSelection(
    		  			PatientInfoMainActivity.getIdEditText(activity).getText().toString().length());
      		}
    	});
		
        LinearLayout contentView = findViewById(R.id.content_patient_info_main);
        final View linearLayout = (LinearLayout) findViewById(R.id.pi3LinearLayout);

		linearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PatientInfoMainActivity activity = PatientInfoMainActivity.this;
				if ((PatientInfoMainActivity.getIdEditText(activity).getText().toString()!=null)
						&&(PatientInfoMainActivity.getIdEditText(activity).getText().toString().length()>0)) {
		        	if (PatientInfoMainActivity.isPwd(activity)
		        			&&((PatientInfoMainActivity.getPasswd(activity)==null)||(PatientInfoMainActivity.getPasswd(activity).length()<=0))) {
		        		activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
		        	} 
					if ((PatientInfoMainActivity.getIdEditText(activity).getTag()!=null)
							&&(PatientInfoMainActivity.getIdEditText(activity).getTag().toString().length()>0)) {
						PatientInfoMainActivity.fillBirthDate(activity, PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
					} 
				}
				return false;
			}
		});
        
        LinearLayout chineseLayout = findViewById(R.id.chineseLayout);
        buttonOK = findViewById(R.id.buttonOK);
		buttonOK.setEnabled(true);
        
        WindowManager winMgr = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int screenRotation = winMgr.getDefaultDisplay().getRotation();
        switch (screenRotation) {
        case Surface.ROTATION_0:
            //直向排列
            contentView.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            chineseLayout.setOrientation(LinearLayout.VERTICAL);
			chineseViewY.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			chineseViewM.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			chineseViewD.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            buttonOK.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            break;
        case Surface.ROTATION_90:
        case Surface.ROTATION_270:
            //橫向排列
            contentView.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.15f));
            chineseLayout.setOrientation(LinearLayout.HORIZONTAL);
			chineseViewY.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			chineseViewM.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			chineseViewD.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            buttonOK.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.85f));
            break;
        default:
            break;
        }
		
  		if (savedInstanceState != null && savedInstanceState.getString("userId")!=null && savedInstanceState.getString("userId").length()>0) {
  			if (savedInstanceState.getString("userId")!=null && savedInstanceState.getString("userId").trim().length() >= 7)
  				idEditText.setText(savedInstanceState.getString("userId").trim().toUpperCase().substring(0,3) 
          			+ StringUtils.repeat(savedInstanceState.getString("userId").trim().toUpperCase().length()-7, "●") 
          			+ savedInstanceState.getString("userId").trim().toUpperCase().substring(savedInstanceState.getString("userId").trim().toUpperCase().length()-4));
  			else
  				idEditText.setText(savedInstanceState.getString("userId").trim().toUpperCase());				  
  			idEditText.setTag(savedInstanceState.getString("userId").trim().toUpperCase());				  
      	} else {
      		Uri WEB_PAY_URI = getIntent().getData();
      		if (WEB_PAY_URI != null && "/finance".equalsIgnoreCase(WEB_PAY_URI.getPath())) {
      			action = "bill";
      			idEditText.setText(WEB_PAY_URI.getQueryParameter("idno"));
      			idEditText.setTag(WEB_PAY_URI.getQueryParameter("idno"));
      		}
      	}
  		
  		idEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (v.getTag() != null && v.getTag().toString().length() > 0) {
					PatientInfoMainActivity.fillBirthDate(PatientInfoMainActivity.this, v.getTag().toString());
				}
				return false;
			}
		});
  		
  		idEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				PatientInfoMainActivity activity = PatientInfoMainActivity.this;
				// 未遮蔽的輸入即為完整身分證號
				if (editable.toString().indexOf("*") < 0 && editable.toString().indexOf("●") < 0) {
					PatientInfoMainActivity.getIdEditText(activity).setTag(editable.toString());
					PatientInfoMainActivity.fillBirthDate(activity, editable.toString());
					return;
				}
				if (PatientInfoMainActivity.getIdEditText(activity).getTag() != null) {
					PatientInfoMainActivity.fillBirthDate(activity, PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
    	
    	idEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            	String autoCompleteRawString = ((AppCompatTextView)view).getText().toString();
            	for (String userIdNo : (Set<String>) PatientInfoMainActivity.getAutoCompleteMaps(PatientInfoMainActivity.this).keySet()) {
            		if ((autoCompleteRawString != null && autoCompleteRawString.length()>=4) 
    						&& (userIdNo != null  && userIdNo.length()>=4) 
					    	&& autoCompleteRawString.substring(0, 3).equalsIgnoreCase(userIdNo.substring(0, 3))
							&& autoCompleteRawString.substring(autoCompleteRawString.length()-4).equalsIgnoreCase(userIdNo.substring(userIdNo.length()-4))) {
            			PatientInfoMainActivity.getIdEditText(PatientInfoMainActivity.this).setTag(userIdNo);
            			PatientInfoMainActivity.getIdEditText(PatientInfoMainActivity.this).setText(autoCompleteRawString);
                		break;
            		}
    			} 
            }
    	});
    	
    	idEditText.setOnTouchListener(new View.OnTouchListener() {//監聽小圖示點擊
               @Override
               public boolean onTouch(View v, MotionEvent event) {
            	   PatientInfoMainActivity activity = PatientInfoMainActivity.this;
					if (event.getAction() == MotionEvent.ACTION_UP
							&& event.getRawX() >= (PatientInfoMainActivity.getIdEditText(activity).getRight()
							- PatientInfoMainActivity.getIdEditText(activity).getCompoundDrawables()[2].getBounds().width())) {
						PatientInfoMainActivity.getIdEditText(activity).getText().clear();//點了小圖示則清除文字
						PatientInfoMainActivity.getIdEditText(activity).setTag(null);
						PatientInfoMainActivity.getIdEditText(activity).showDropDown();//顯示下拉選單
						return true;
					}
					return false;
               }
        });
  
    	idEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				PatientInfoMainActivity activity = PatientInfoMainActivity.this;
				if (hasFocus) {
					if (PatientInfoMainActivity.getIdEditText(activity).getText().length()<=0) {
						PatientInfoMainActivity.getIdEditText(activity).showDropDown();//顯示下拉選單
						return;
					}
				} else {
					if (PatientInfoMainActivity.isPwd(activity)
							&&((PatientInfoMainActivity.getPasswd(activity)==null)||(PatientInfoMainActivity.getPasswd(activity).length()<=0))) {
						activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
					}
					if ((v.getTag()!=null)&&(v.getTag().toString().length()>0)) {
						PatientInfoMainActivity.fillBirthDate(activity, v.getTag().toString());	
					}
				}
			}
		});
        
        checkboxPatientId = findViewById(R.id.checkboxPatientId);
        checkboxPatientId.setChecked(true);
        
        if ("find".equalsIgnoreCase(action)) {
        	setTitle("預約掛號查詢");
        	navigationView.getMenu().getItem(1).setChecked(true);
        	navigationView.setCheckedItem(R.id.nav_gallery);
        	buttonOK.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			PatientInfoMainActivity activity = PatientInfoMainActivity.this;
        			if (PatientInfoMainActivity.getIdEditText(activity).getText().toString() != null
        					&& PatientInfoMainActivity.getIdEditText(activity).getText().toString().length() > 0) {
        				if (PatientInfoMainActivity.isPwd(activity)
        						&& (PatientInfoMainActivity.getPasswd(activity) == null
        						|| PatientInfoMainActivity.getPasswd(activity).length() <= 0)) {
        					activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
        				}
        				if (!PatientInfoMainActivity.isPwd(activity)
        						|| PatientInfoMainActivity.getPasswd(activity) != null
        						&& PatientInfoMainActivity.getPasswd(activity).length() > 0) {
        					DateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        					DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        					sdfDatetime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					Calendar birthDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        					birthDay.setTime(PatientInfoMainActivity.getBirthCal(activity).getTime());
        					if (PatientInfoMainActivity.getDb(activity) == null) {
        						PatientInfoMainActivity.setDb(activity, PatientInfoMainActivity.getDbHelper(activity).getWritableDatabase());
        					}
        					Cursor cursor = PatientInfoMainActivity.getDb(activity).rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId = '"
        							+ KeyHelper.encryptBase64(activity,
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        							+ "'  ORDER BY _ID DESC", null);
        					if (cursor.getCount() != 0) {
        						if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							String encryptedBirth = KeyHelper.encryptBase64(activity,
        									sdfDatetime.format(birthDay.getTime()).getBytes());
        							database.execSQL(" UPDATE reguser SET userBirth =  '" + encryptedBirth
        									+ "', currenttime = datetime('now', 'localtime') WHERE userId='"
        									+ KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ");
        						} else {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							database.delete("reguser", "userId = '" + KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ", null);
        						}
        					} else if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        						ContentValues values = new ContentValues();
        						values.put("userId", KeyHelper.encryptBase64(activity,
        								PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes()));
        						values.put("userBirth", KeyHelper.encryptBase64(activity,
        								sdfDatetime.format(birthDay.getTime()).getBytes()));
        						PatientInfoMainActivity.getDb(activity).insert("reguser", null, values);
        					}
        					cursor.close();
        					PatientInfoMainActivity.getAutoCompleteMaps(activity).put(
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase(),
        							sdfDate.format(birthDay.getTime()));
        					if (activity.isOnline()) {
        						if ("quavivel".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findRegistrationQuavivel(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.getTime());
        							return;
        						}
        						Resources resources = activity.getResources();
        						PatientInfoMainActivity.findRegistration(activity,
        								resources.getString(resources.getIdentifier("hospitalURL_"
        								+ PatientInfoMainActivity.getHospital(activity), "string", "tw.com.quariren.QUAVIVEL")),
        								PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        								.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.getTime());
        						return;
        					}
        					LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity),
        							"網路連線異常",
        							"網路連線異常，請確認網路連線後重新啟動",
        							android.R.drawable.ic_dialog_alert)
        							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        								@Override
        								public void onClick(DialogInterface dialog, int whichButton) {
        									PatientInfoMainActivity.this.finish();
        								}
        							}).create().show();
        				}
        			}
        		}
        	});
        } else if ("examfind".equalsIgnoreCase(action)) {
			setTitle("門診排檢查詢");
			//移除選取功能表項目
			for (int currNavItemNndex=0;currNavItemNndex<navigationView.getMenu().size();currNavItemNndex++) {
				navigationView.getMenu().getItem(currNavItemNndex).setChecked(false);
			}
			buttonOK.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			PatientInfoMainActivity activity = PatientInfoMainActivity.this;
        			if (PatientInfoMainActivity.getIdEditText(activity).getText().toString() != null
        					&& PatientInfoMainActivity.getIdEditText(activity).getText().toString().length() > 0) {
        				if (PatientInfoMainActivity.isPwd(activity)
        						&& (PatientInfoMainActivity.getPasswd(activity) == null
        						|| PatientInfoMainActivity.getPasswd(activity).length() <= 0)) {
        					activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
        				}
        				if (!PatientInfoMainActivity.isPwd(activity)
        						|| PatientInfoMainActivity.getPasswd(activity) != null
        						&& PatientInfoMainActivity.getPasswd(activity).length() > 0) {
        					if (PatientInfoMainActivity.getDb(activity) == null) {
        						PatientInfoMainActivity.setDb(activity, PatientInfoMainActivity.getDbHelper(activity).getWritableDatabase());
        					}
        					DateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        					DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        					sdfDatetime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					Calendar birthDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        					birthDay.setTime(PatientInfoMainActivity.getBirthCal(activity).getTime());
        					Cursor cursor = PatientInfoMainActivity.getDb(activity).rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId = '"
        							+ KeyHelper.encryptBase64(activity,
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        							+ "'  ORDER BY _ID DESC", null);
        					if (cursor.getCount() != 0) {
        						if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							String encryptedBirth = KeyHelper.encryptBase64(activity,
        									sdfDatetime.format(birthDay.getTime()).getBytes());
        							database.execSQL(" UPDATE reguser SET userBirth =  '" + encryptedBirth
        									+ "', currenttime = datetime('now', 'localtime') WHERE userId='"
        									+ KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ");
        						} else {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							database.delete("reguser", "userId = '" + KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ", null);
        						}
        					} else if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        						ContentValues values = new ContentValues();
        						values.put("userId", KeyHelper.encryptBase64(activity,
        								PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes()));
        						values.put("userBirth", KeyHelper.encryptBase64(activity,
        								sdfDatetime.format(birthDay.getTime()).getBytes()));
        						PatientInfoMainActivity.getDb(activity).insert("reguser", null, values);
        					}
        					cursor.close();
        					PatientInfoMainActivity.getAutoCompleteMaps(activity).put(
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase(),
        							sdfDate.format(birthDay.getTime()));
        					if (activity.isOnline()) {
        						if ("quavivel".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findExamQuavivel(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						if ("gandau".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findExamGandau(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity), "",
        								"目前暫時不提供此功能。",
        								android.R.drawable.ic_dialog_alert)
        								.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        									@Override
        									public void onClick(DialogInterface dialog, int whichButton) {
        									}
        								}).create().show();
        						return;
        					}
        					LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity),
        							"網路連線異常",
        							"網路連線異常，請確認網路連線後重新啟動",
        							android.R.drawable.ic_dialog_alert)
        							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        								@Override
        								public void onClick(DialogInterface dialog, int whichButton) {
        									PatientInfoMainActivity.this.finish();
        								}
        							}).create().show();
        				}
        			}
        		}
        	});
		} else if ("bill".equalsIgnoreCase(action)) {
			setTitle("行動繳費查詢應繳費用");
			FloatingActionButton fab = findViewById(R.id.fab);
			fab.f(true);
	        fab.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                Intent intent = new Intent(PatientInfoMainActivity.this, ScanBarCodeMainActivity.class);
	            	Bundle bundle = new Bundle();
	            	bundle.putIntArray("mlTypeMode", new int[]{1});
	                bundle.putString("requestSYSTEM", "bill");
	                bundle.putString("hospital", PatientInfoMainActivity.getHospital(PatientInfoMainActivity.this));
	                bundle.putParcelable("oauthParcelable", PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this));
	                bundle.putString("toastMessage", "請掃描「自助繳費機專用條碼」紙本後，可直接進入App繳費功能。免去您排隊的不便。");
	                bundle.putString("subTitle","請掃描「自助繳費機專用條碼」");
	    			bundle.putBoolean("viewFabScanbarcode", false);
	                intent.putExtras(bundle);
	                PatientInfoMainActivity.getScanLauncher(PatientInfoMainActivity.this).launch(intent);
	            }
	        });
	        if ("quavivel".equalsIgnoreCase(hospital)) {
	        	fab.setVisibility(View.VISIBLE);
			} else if ("gandau".equalsIgnoreCase(hospital)) {
	        	fab.setVisibility(View.VISIBLE);
			} else if ("vhct".equalsIgnoreCase(hospital)) {
	        	fab.setVisibility(View.VISIBLE);
			} else if ("tyvh".equalsIgnoreCase(hospital)) {
	        	fab.setVisibility(View.VISIBLE);
			} else {
	        	fab.setVisibility(View.GONE);
			}
	        navigationView.getMenu().getItem(3).setChecked(true);
	        navigationView.setCheckedItem(R.id.financeInfo);
	        buttonOK.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			PatientInfoMainActivity activity = PatientInfoMainActivity.this;
        			if (PatientInfoMainActivity.getIdEditText(activity).getText().toString() != null
        					&& PatientInfoMainActivity.getIdEditText(activity).getText().toString().length() > 0) {
        				if (PatientInfoMainActivity.isPwd(activity)
        						&& (PatientInfoMainActivity.getPasswd(activity) == null
        						|| PatientInfoMainActivity.getPasswd(activity).length() <= 0)) {
        					activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
        				}
        				if (!PatientInfoMainActivity.isPwd(activity)
        						|| PatientInfoMainActivity.getPasswd(activity) != null
        						&& PatientInfoMainActivity.getPasswd(activity).length() > 0) {
        					if (PatientInfoMainActivity.getDb(activity) == null) {
        						PatientInfoMainActivity.setDb(activity, PatientInfoMainActivity.getDbHelper(activity).getWritableDatabase());
        					}
        					DateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        					DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        					sdfDatetime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					Calendar birthDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        					birthDay.setTime(PatientInfoMainActivity.getBirthCal(activity).getTime());
        					Cursor cursor = PatientInfoMainActivity.getDb(activity).rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId = '"
        							+ KeyHelper.encryptBase64(activity,
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        							+ "'  ORDER BY _ID DESC", null);
        					if (cursor.getCount() != 0) {
        						if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							String encryptedBirth = KeyHelper.encryptBase64(activity,
        									sdfDatetime.format(birthDay.getTime()).getBytes());
        							database.execSQL(" UPDATE reguser SET userBirth =  '" + encryptedBirth
        									+ "', currenttime = datetime('now', 'localtime') WHERE userId='"
        									+ KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ");
        						} else {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							database.delete("reguser", "userId = '" + KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ", null);
        						}
        					} else if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        						ContentValues values = new ContentValues();
        						values.put("userId", KeyHelper.encryptBase64(activity,
        								PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes()));
        						values.put("userBirth", KeyHelper.encryptBase64(activity,
        								sdfDatetime.format(birthDay.getTime()).getBytes()));
        						PatientInfoMainActivity.getDb(activity).insert("reguser", null, values);
        					}
        					cursor.close();
        					PatientInfoMainActivity.getAutoCompleteMaps(activity).put(
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase(),
        							sdfDate.format(birthDay.getTime()));
        					if (activity.isOnline()) {
        						if ("quavivel".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findBillQuavivel(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						if ("tyvh".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findBillTyvh(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						if ("vhct".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findBillVhct(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						if ("gandau".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findBillGandau(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity), "",
        								"目前暫時不提供此功能。",
        								android.R.drawable.ic_dialog_alert)
        								.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        									@Override
        									public void onClick(DialogInterface dialog, int whichButton) {
        									}
        								}).create().show();
        						return;
        					}
        					LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity),
        							"網路連線異常",
        							"網路連線異常，請確認網路連線後重新啟動",
        							android.R.drawable.ic_dialog_alert)
        							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        								@Override
        								public void onClick(DialogInterface dialog, int whichButton) {
        									PatientInfoMainActivity.this.finish();
        								}
        							}).create().show();
        				}
        			}
        		}
        	});
		} else if ("paylist".equalsIgnoreCase(action)) {
			setTitle("已繳費用查詢");
			//移除選取功能表項目
			for (int currNavItemNndex=0;currNavItemNndex<navigationView.getMenu().size();currNavItemNndex++) {
				navigationView.getMenu().getItem(currNavItemNndex).setChecked(false);
			}
			buttonOK.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			PatientInfoMainActivity activity = PatientInfoMainActivity.this;
        			if (PatientInfoMainActivity.getIdEditText(activity).getText().toString() != null
        					&& PatientInfoMainActivity.getIdEditText(activity).getText().toString().length() > 0) {
        				if (PatientInfoMainActivity.isPwd(activity)
        						&& (PatientInfoMainActivity.getPasswd(activity) == null
        						|| PatientInfoMainActivity.getPasswd(activity).length() <= 0)) {
        					activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
        				}
        				if (!PatientInfoMainActivity.isPwd(activity)
        						|| PatientInfoMainActivity.getPasswd(activity) != null
        						&& PatientInfoMainActivity.getPasswd(activity).length() > 0) {
        					DateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        					DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        					sdfDatetime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					Calendar birthDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        					birthDay.setTime(PatientInfoMainActivity.getBirthCal(activity).getTime());
        					PatientInfoMainActivity.getAutoCompleteMaps(activity).put(
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase(),
        							sdfDate.format(birthDay.getTime()));
        					if (activity.isOnline()) {
        						if ("quavivel".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findPayList(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						if ("tyvh".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findPayList(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						if ("vhct".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findPayList(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						if ("gandau".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findPayList(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity), "",
        								"目前暫時不提供此功能。",
        								android.R.drawable.ic_dialog_alert)
        								.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        									@Override
        									public void onClick(DialogInterface dialog, int whichButton) {
        									}
        								}).create().show();
        						return;
        					}
        					LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity),
        							"網路連線異常",
        							"網路連線異常，請確認網路連線後重新啟動",
        							android.R.drawable.ic_dialog_alert)
        							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        								@Override
        								public void onClick(DialogInterface dialog, int whichButton) {
        									PatientInfoMainActivity.this.finish();
        								}
        							}).create().show();
        				}
        			}
        		}
        	});
		} else if ("findsurgery".equalsIgnoreCase(action)) {
			setTitle("手術全期進度查詢");
			//移除選取功能表項目
			for (int currNavItemNndex=0;currNavItemNndex<navigationView.getMenu().size();currNavItemNndex++) {
				navigationView.getMenu().getItem(currNavItemNndex).setChecked(false);
			}
			buttonOK.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			PatientInfoMainActivity activity = PatientInfoMainActivity.this;
        			if (PatientInfoMainActivity.getIdEditText(activity).getText().toString() != null
        					&& PatientInfoMainActivity.getIdEditText(activity).getText().toString().length() > 0) {
        				if (PatientInfoMainActivity.isPwd(activity)
        						&& (PatientInfoMainActivity.getPasswd(activity) == null
        						|| PatientInfoMainActivity.getPasswd(activity).length() <= 0)) {
        					activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
        				}
        				if (!PatientInfoMainActivity.isPwd(activity)
        						|| PatientInfoMainActivity.getPasswd(activity) != null
        						&& PatientInfoMainActivity.getPasswd(activity).length() > 0) {
        					DateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        					DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        					sdfDatetime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        					Calendar birthDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        					birthDay.setTime(PatientInfoMainActivity.getBirthCal(activity).getTime());
        					if (PatientInfoMainActivity.getDb(activity) == null) {
        						PatientInfoMainActivity.setDb(activity, PatientInfoMainActivity.getDbHelper(activity).getWritableDatabase());
        					}
        					Cursor cursor = PatientInfoMainActivity.getDb(activity).rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId = '"
        							+ KeyHelper.encryptBase64(activity,
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        							+ "'  ORDER BY _ID DESC", null);
        					if (cursor.getCount() != 0) {
        						if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							String encryptedBirth = KeyHelper.encryptBase64(activity,
        									sdfDatetime.format(birthDay.getTime()).getBytes());
        							database.execSQL(" UPDATE reguser SET userBirth =  '" + encryptedBirth
        									+ "', currenttime = datetime('now', 'localtime') WHERE userId='"
        									+ KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ");
        						} else {
        							SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        							database.delete("reguser", "userId = '" + KeyHelper.encryptBase64(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        									+ "' ", null);
        						}
        					} else if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        						ContentValues values = new ContentValues();
        						values.put("userId", KeyHelper.encryptBase64(activity,
        								PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes()));
        						values.put("userBirth", KeyHelper.encryptBase64(activity,
        								sdfDatetime.format(birthDay.getTime()).getBytes()));
        						PatientInfoMainActivity.getDb(activity).insert("reguser", null, values);
        					}
        					cursor.close();
        					PatientInfoMainActivity.getAutoCompleteMaps(activity).put(
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase(),
        							sdfDate.format(birthDay.getTime()));
        					if (activity.isOnline()) {
        						if ("quavivel".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        							PatientInfoMainActivity.findSurgeryQuavivel(activity,
        									PatientInfoMainActivity.getIdEditText(activity).getTag().toString()
        									.replaceAll("\u3000", "").trim().toUpperCase(), birthDay.get(Calendar.YEAR),
        									birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DAY_OF_MONTH));
        							return;
        						}
        						LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity), "",
        								"目前暫時不提供此功能。",
        								android.R.drawable.ic_dialog_alert)
        								.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        									@Override
        									public void onClick(DialogInterface dialog, int whichButton) {
        									}
        								}).create().show();
        						return;
        					}
        					LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity),
        							"網路連線異常",
        							"網路連線異常，請確認網路連線後重新啟動",
        							android.R.drawable.ic_dialog_alert)
        							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        								@Override
        								public void onClick(DialogInterface dialog, int whichButton) {
        									PatientInfoMainActivity.this.finish();
        								}
        							}).create().show();
        				}
        			}
        		}
        	});
		} else {
        	setTitle("請輸入預約掛號病患資訊");
        	navigationView.getMenu().getItem(0).setChecked(true);
        	navigationView.setCheckedItem(R.id.nav_camera);
        	buttonOK.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			PatientInfoMainActivity activity = PatientInfoMainActivity.this;
        			Intent intent = activity.getIntent();
        			if (PatientInfoMainActivity.getIdEditText(activity).getText().toString() != null
        					&& PatientInfoMainActivity.getIdEditText(activity).getText().toString().length() > 0) {
        				if (PatientInfoMainActivity.isPwd(activity)
        						&& (PatientInfoMainActivity.getPasswd(activity) == null
        						|| PatientInfoMainActivity.getPasswd(activity).length() <= 0)) {
        					activity.showPwdDialog(PatientInfoMainActivity.getIdEditText(activity).getTag().toString());
        				}
        				if (PatientInfoMainActivity.isPwd(activity)
        						&& (PatientInfoMainActivity.getPasswd(activity) == null
        						|| PatientInfoMainActivity.getPasswd(activity).length() <= 0)) {
        					return;
        				}
        				if (PatientInfoMainActivity.getDb(activity) == null) {
        					PatientInfoMainActivity.setDb(activity, PatientInfoMainActivity.getDbHelper(activity).getWritableDatabase());
        				}
        				DateFormat sdfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        				DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        				sdfDatetime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        				sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        				Calendar birthDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        				birthDay.setTime(PatientInfoMainActivity.getBirthCal(activity).getTime());
        				Cursor cursor = PatientInfoMainActivity.getDb(activity).rawQuery("select _ID,userId,userBirth,currenttime,note from reguser WHERE userId = '"
        						+ KeyHelper.encryptBase64(activity,
        						PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        						+ "'  ORDER BY _ID DESC", null);
        				if (cursor.getCount() != 0) {
        					if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        						SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        						String encryptedBirth = KeyHelper.encryptBase64(activity,
        								sdfDatetime.format(birthDay.getTime()).getBytes());
        						database.execSQL(" UPDATE reguser SET userBirth =  '" + encryptedBirth
        								+ "', currenttime = datetime('now', 'localtime') WHERE userId='"
        								+ KeyHelper.encryptBase64(activity,
        								PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        								+ "' ");
        					} else {
        						SQLiteDatabase database = PatientInfoMainActivity.getDb(activity);
        						database.delete("reguser", "userId = '" + KeyHelper.encryptBase64(activity,
        								PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes())
        								+ "' ", null);
        					}
        				} else if (PatientInfoMainActivity.getCheckboxPatientId(activity).isChecked()) {
        					ContentValues values = new ContentValues();
        					values.put("userId", KeyHelper.encryptBase64(activity,
        							PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase().getBytes()));
        					values.put("userBirth", KeyHelper.encryptBase64(activity,
        							sdfDatetime.format(birthDay.getTime()).getBytes()));
        					PatientInfoMainActivity.getDb(activity).insert("reguser", null, values);
        				}
        				cursor.close();
        				PatientInfoMainActivity.getAutoCompleteMaps(activity).put(
        						PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase(),
        						sdfDate.format(birthDay.getTime()));
        				PatientInfoMainActivity.getQueryRegParcelable(activity)
        						.setId(PatientInfoMainActivity.getIdEditText(activity).getTag().toString().toUpperCase());
        				PatientInfoMainActivity.getQueryRegParcelable(activity).setBirthDate(birthDay.getTime().getTime());
        				Bundle extras = intent.getExtras();
        				extras.putParcelable("QueryRegParcelable", PatientInfoMainActivity.getQueryRegParcelable(activity));
        				extras.putString("hospital", PatientInfoMainActivity.getHospital(activity));
        				intent.putExtras(extras);
        				activity.setResult(-1, intent);
        				activity.finish();
        				return;
        			}
        			PatientInfoMainActivity.getQueryRegParcelable(activity).setId(null);
        			PatientInfoMainActivity.getQueryRegParcelable(activity).setBirthDate(0L);
        			Bundle extras = intent.getExtras();
        			extras.putParcelable("QueryRegParcelable", PatientInfoMainActivity.getQueryRegParcelable(activity));
        			extras.putString("hospital", PatientInfoMainActivity.getHospital(activity));
        			intent.putExtras(extras);
        			activity.setResult(0, intent);
        			activity.finish();
        		}
        	});
        }
		
		//設定Drawer
		//	==============================================================================
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.a(toggle);
        toggle.e();
        
        // 建立掛號服務的 API 介面
        RetrofitBuilder retrofitBuilder = RetrofitManager.getInstance();
        ArrayList converterFactories = retrofitBuilder.converterFactories;
        ArrayList callAdapterFactories = retrofitBuilder.callAdapterFactories;
        HttpUrl baseUrl = HttpUrl.get("https://m.clinic.example:8443");
        Objects.requireNonNull(baseUrl, "baseUrl == null");
        List<String> pathSegments = baseUrl.pathSegments();
        if ("".equals(pathSegments.get(pathSegments.size() - 1))) {
        	retrofitBuilder.baseUrl = baseUrl;
        	callAdapterFactories.add(new ResponseCallAdapterFactory(1));
        	JsonOrStringConverterFactory factory = JsonOrStringConverterFactory.create();
        	Objects.requireNonNull(factory, "factory == null");
        	converterFactories.add(factory);
        	if (retrofitBuilder.baseUrl != null) {
        		OkHttpClient configuredClient = retrofitBuilder.client;
        		OkHttpClient client = configuredClient == null ? new OkHttpClient() : configuredClient;
        		CallbackExecutor callbackExecutor = PlatformHolder.callbackExecutor;
        		PlatformInstance platform = PlatformHolder.platform;
        		ArrayList allCallAdapters = new ArrayList<>(callAdapterFactories);
        		List defaultCallAdapters = platform.defaultCallAdapterFactories(callbackExecutor);
        		allCallAdapters.addAll(defaultCallAdapters);
        		List defaultConverters = platform.defaultConverterFactories();
        		int defaultConverterCount = defaultConverters.size();
        		int converterCapacity = converterFactories.size() + 1 + defaultConverterCount;
        		ArrayList allConverters = new ArrayList<>(converterCapacity);
        		allConverters.add(new BuiltInConverters(0));
        		allConverters.addAll(converterFactories);
        		allConverters.addAll(defaultConverters);
        		HttpUrl configuredBaseUrl = retrofitBuilder.baseUrl;
        		List converters = Collections.unmodifiableList(allConverters);
        		List callAdapters = Collections.unmodifiableList(allCallAdapters);
        		defaultCallAdapters.size();
        		RetrofitImpl retrofit = new RetrofitImpl(client, configuredBaseUrl, converters, callAdapters, callbackExecutor);
        		if (VghRegisterService.class.isInterface()) {
        			ArrayDeque<Class<?>> pending = new ArrayDeque<>(1);
        			pending.add(VghRegisterService.class);
        			while (!pending.isEmpty()) {
        				Class<?> candidate = pending.removeFirst();
        				if (candidate.getTypeParameters().length != 0) {
        					StringBuilder message = new StringBuilder("Type parameters are unsupported on ");
        					message.append(candidate.getName());
        					if (candidate != VghRegisterService.class) {
        						message.append(" which is an interface of ");
        						message.append(VghRegisterService.class.getName());
        					}
        					throw new IllegalArgumentException(message.toString());
        				}
        				Collections.addAll(pending, candidate.getInterfaces());
        			}
        			mVghRegisterService = (VghRegisterService) Proxy.newProxyInstance(VghRegisterService.class.getClassLoader(),
        					new Class[]{VghRegisterService.class}, new ServiceInvocationHandler(retrofit));
        			ecpgCardParcelables = new ArrayList<>();
        			activityResultLauncher00 = registerForActivityResult(new StartActivityForResultContract(1), new ActivityResultCallback() {
        				public void onActivityResult(ActivityResult result) {
        					if (result.a == -1) {
        						Intent data = result.b;
        						if (data != null) {
        							String authAccount = data.getStringExtra("authAccount");
        							PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).setUsername(authAccount);
        							PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
        									.invalidateAuthToken("tw.com.quariren.QUAVIVEL",
        									PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).getAccessToken());
        							PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this).setAccessToken(null);
        							for (Account account : PatientInfoMainActivity.getAccountManager(PatientInfoMainActivity.this)
        									.getAccountsByType("tw.com.quariren.QUAVIVEL")) {
        								if (account.name.equals(PatientInfoMainActivity.getOauthParcelable(PatientInfoMainActivity.this)
        										.getUsername())) {
        									PatientInfoMainActivity.requestAuthToken(PatientInfoMainActivity.this, account);
        									return;
        								}
        							}
        						}
        					}
        				}

        				@Override
        				public void onActivityResult(Object value) {
        					onActivityResult((ActivityResult) value);
        				}
        			});
        			activityResultLauncher08 = registerForActivityResult(new StartActivityForResultContract(1), new ActivityResultCallback() {
        				public void onActivityResult(ActivityResult result) {
        					if (result.a == -1) {
        						Intent data = result.b;
        						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").setTimeZone(TimeZone.getTimeZone("GMT+8"));
        						Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        						if (data != null && data.getParcelableArrayListExtra("barcodes") != null
        								&& data.getParcelableArrayListExtra("barcodes").size() > 0) {
        							String barcode;
        							if (data.getStringArrayListExtra("barcodes") != null
        									&& data.getStringArrayListExtra("barcodes").size() > 0) {
        								barcode = data.getStringArrayListExtra("barcodes").get(0);
        							} else {
        								barcode = null;
        							}
        							PatientInfoMainActivity activity = PatientInfoMainActivity.this;
        							if (!activity.isOnline()) {
        								LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity),
        										"網路連線異常",
        										"網路連線異常，請確認網路連線後重新啟動",
        										android.R.drawable.ic_dialog_alert)
        										.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        											@Override
        											public void onClick(DialogInterface dialog, int whichButton) {
        												PatientInfoMainActivity.this.finish();
        											}
        										}).create().show();
        								return;
        							}
        							if ("quavivel".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        								PatientInfoMainActivity.scanBillQuavivel(activity, barcode.substring(0, 3), barcode.substring(3));
        								return;
        							}
        							if ("gandau".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        								PatientInfoMainActivity.scanBillGandau(activity, barcode, today.get(Calendar.YEAR),
        										today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        								return;
        							}
        							if ("vhct".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        								String[] parts = barcode.split("-");
        								if (parts.length == 3 && parts[1].length() > 0) {
        									PatientInfoMainActivity.findBillVhct(activity,
        											parts[1].replaceAll("\u3000", "").trim().toUpperCase(),
        											today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        									return;
        								}
        							} else {
        								if (!"tyvh".equalsIgnoreCase(PatientInfoMainActivity.getHospital(activity))) {
        									LabelFormatUtils.buildAlert(new AlertDialog.Builder(activity), "",
        											"目前暫時不提供此功能。",
        											android.R.drawable.ic_dialog_alert)
        											.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        												@Override
        												public void onClick(DialogInterface dialog, int whichButton) {
        												}
        											}).create().show();
        									return;
        								}
        								String[] parts = barcode.split("-");
        								if (parts.length == 3 && parts[1].length() > 0) {
        									PatientInfoMainActivity.findBillTyvh(activity,
        											parts[1].replaceAll("\u3000", "").trim().toUpperCase(),
        											today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        									return;
        								}
        							}
        						} else {
        							Toast.makeText(PatientInfoMainActivity.this, "無法讀取條碼！", Toast.LENGTH_LONG).show();
        						}
        					}
        				}

        				@Override
        				public void onActivityResult(Object value) {
        					onActivityResult((ActivityResult) value);
        				}
        			});
        			activityResultLauncher11 = registerForActivityResult(new StartActivityForResultContract(1),
        					new Launcher11Callback(this));
        			getOnBackPressedDispatcher().a(this, new OnBackPressedCallback(true) {
        				@Override
        				public void handleOnBackPressed() {
        					PatientInfoMainActivity.this.finish();
        				}
        			});
        			return;
        		}
        		ApiChecks.illegalArgument("API declarations must be interfaces.");
        		return;
        	}
        	ApiChecks.illegalState("Base URL required.");
        	return;
        }
        ErrorLogger.rejectValue(baseUrl, "baseUrl must end in /: ");
	}
}
