package tw.com.quariren.QUAVIVEL;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.google.android.material.navigation.NavigationView;

import gov.quavivel.util.KeyHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.finance.ModalBottomCardItemListDialogFragment;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.EcpgCardParcelable;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;
import unnamed.BaseActivity;
import unnamed.LabelFormatUtils;
import unnamed.MaskHelper;
import unnamed.MessageFormat;
import unnamed.OptionsMenuBuilder;

public class PatientInfoMainActivity extends BaseActivity  {



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.patient_info_main, menu);

		//這行是用來啟用Optional Icons
		if (menu instanceof OptionsMenuBuilder) {
			((OptionsMenuBuilder)menu).optionalIconsVisible = true;
		}
		return "paylist".equalsIgnoreCase(action) || "bill".equalsIgnoreCase(action);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		db = null;
		dbHelper = null;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	private ArrayList<EcpgCardParcelable> ecpgCardParcelables;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.paycardmenu) {
			//顯示線上付費用卡。
			ecpgCardParcelables.clear();
			if (db == null)
				db = dbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select _ID,cardName,cardNo,expiredMY,cvv,memberId,idnumber,currenttime,note from ecpgCard WHERE 1=1 ORDER BY _ID DESC", null);
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < count; i ++) {
					EcpgCardParcelable b1 = new EcpgCardParcelable();
					b1.setEcpgId(cursor.getInt(0));
					b1.setCardName(cursor.getString(1));
					b1.setCardNo(new String(KeyHelper.decryptBase64(this, cursor.getString(2))));
					b1.setExpiredMY(new String(KeyHelper.decryptBase64(this,cursor.getString(3))));
					b1.setCvv(new String(KeyHelper.decryptBase64(this,cursor.getString(4))));
					b1.setMemberId(new String(KeyHelper.decryptBase64(this,cursor.getString(5))));
					b1.setIdnumber(new String(KeyHelper.decryptBase64(this,cursor.getString(6))));
					b1.setCurrenttime(new Date(cursor.getLong(7)));
					ecpgCardParcelables.add(b1);
					cursor.moveToNext();
				}
			}
			cursor.close();
			if(ecpgCardParcelables.size() > 0) {
				final ModalBottomCardItemListDialogFragment modalBottomCardItemListDialogFragment = new ModalBottomCardItemListDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("ecpgCardParcelables", ecpgCardParcelables);
				modalBottomCardItemListDialogFragment.setArguments(bundle);
				modalBottomCardItemListDialogFragment.show(getSupportFragmentManager(), "dialogPayAPI");
			}else {
				//顯示AletDialog
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.creditcard);
				builder.setTitle(R.string.button_paint_info_main_buttonShowStoredCard);
				builder.setMessage("無任何已儲存信用卡。");
				builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		return super.onOptionsItemSelected(item);
	}

   
    private DBHelper dbHelper;
    private SQLiteDatabase db;
    
    private MainNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;
    private NavigationView navigationView;
    private OAuthParcelable oauthParcelable;

    private QueryRegParcelable queryRegParcelable;
    private String hospital;
    private String action;
	private Calendar birthCal;
	private String[] strYs;
	private String[] strDs;
	private AutoCompleteTextView idEditText;

	private HashMap<String, String> autoCompleteMaps = new HashMap<String, String>();
	
	private Button buttonOK;
	private boolean isPwd = true;
	private WebAsyncExecutor webExecutor;


	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			queryRegParcelable = savedInstanceState.getParcelable("QueryRegParcelable");
			hospital = savedInstanceState.getString("hospital");
			action = savedInstanceState.getString("action");
			birthCal.set(savedInstanceState.getInt("birthCalY")
					, savedInstanceState.getInt("birthCalM")
					, savedInstanceState.getInt("birthCalD"));
			strYs = savedInstanceState.getStringArray("strYs");
			strDs = savedInstanceState.getStringArray("strDs");
			if(savedInstanceState.getString("userId") != null && savedInstanceState.getString("userId").trim().length() >= 7)
				idEditText.setText(savedInstanceState.getString("userId").trim().toUpperCase().substring(0, 3) +
						MaskHelper.mask(
								savedInstanceState.getString("userId").trim().toUpperCase().length() - 7, "●")
						+ savedInstanceState.getString("userId").trim().toUpperCase().substring(
								savedInstanceState.getString("userId").trim().toUpperCase().length() - 4)
				);
			else idEditText.setText(savedInstanceState.getString("userId").trim().toUpperCase());

			idEditText.setTag(savedInstanceState.getString("userId").trim().toUpperCase());
			if (autoCompleteMaps == null)
				autoCompleteMaps = new HashMap<String,String>();
			ArrayList<String> autoCompleteList = savedInstanceState.getStringArrayList("autoCompleteList");
				for(String values : autoCompleteList) {
					String[] tmps = values.split("，");
					if(tmps.length >= 2)
						autoCompleteMaps.put(tmps[0], tmps[1]);
				}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (navigationView==null) {
			navigationView = findViewById(R.id.nav_view);
			navigationView
			.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
		}
		if("quavivel".equalsIgnoreCase(hospital)) {
			navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(true);
			navigationView.getMenu().findItem(R.id.nav_share).setVisible(true);
			navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
			navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
			navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(true);
			navigationView.getMenu().findItem(R.id.nav_nfc).setVisible(false);

			navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
			navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
		}else if("tyvh".equalsIgnoreCase(hospital)) {
			navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
			navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
			navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
			navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);

			navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
			navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
		}else if("vhct".equalsIgnoreCase(hospital)) {
			navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
			navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
			navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
			navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
			navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
		}else if("gandau".equalsIgnoreCase(hospital)){
			navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
			navigationView.getMenu().findItem(R.id.financeInfo).setVisible(true);
			navigationView.getMenu().findItem(R.id.financePayList).setVisible(true);
			navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
			navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
		}else {
			navigationView.getMenu().findItem(R.id.nav_expertise).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);
			navigationView.getMenu().findItem(R.id.financeInfo).setVisible(false);
			navigationView.getMenu().findItem(R.id.financePayList).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_surgery).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_media).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_webrtc).setVisible(false);
			navigationView.getMenu().findItem(R.id.switch_menu_drugalarm).setVisible(false);
		}
		navigationViewOnNavigationItemSelectedListener
				.setOauthParcelable(oauthParcelable);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			savedInstanceState.putParcelable("QueryRegParcelable", queryRegParcelable);
			savedInstanceState.putString("hospital", hospital);
			savedInstanceState.putString("action", action);
			savedInstanceState.putInt("birthCalY", birthCal.get(Calendar.YEAR));
			savedInstanceState.putInt("birthCalM", birthCal.get(Calendar.MONTH));
			savedInstanceState.putInt("birthCalD", birthCal.get(Calendar.DAY_OF_MONTH));
			savedInstanceState.putStringArray("strYs", strYs);
			savedInstanceState.putStringArray("strDs", strDs);
			savedInstanceState.putString("userId", idEditText!=null&&idEditText.getTag()!=null?idEditText.getTag().toString().toUpperCase():"");
			ArrayList<String> values = new ArrayList<String>();
			for (String key:autoCompleteMaps.keySet()) {
				values.add(MessageFormat.join(key, "，").append(autoCompleteMaps.get(key)).toString());
			}
			savedInstanceState.putStringArrayList("autoCompleteList", values);
		}
	}
	

	@Override
	public void onStop() {
		super.onStop();
		webExecutor.close();
	}
	public void removeEcpgCard(EcpgCardParcelable selectviewdata) {
		if(db == null)
			db = dbHelper.getWritableDatabase();
		if(selectviewdata != null) {
			db.delete("ecpgCard", " cardNo = ?", new String[]{KeyHelper.encryptBase64(this, selectviewdata.getCardNo().getBytes())});
		}
	}
	public void setEcpgCard(EcpgCardParcelable selectviewdata) {
	}


	
	/**
	 * 顯示密碼訊息
	 */
	public void showPwdDialog(String pid) {
        System.out.println("StartA1："+new Date());
		try {
			String content = new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://m.hospital.example:6443/MobileWeb/ispwd?pid="+pid).get();
			if(content!=null&&content.length()>0) {
				JSONObject response = new JSONObject(content);
				if("true".equalsIgnoreCase(response.getString("RESULT"))) {
					isPwd = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("請輸入密碼");
					builder.setMessage("請輸入您設定的密碼：");
					final EditText input = new EditText(this);

					input.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					builder.setView(input);
					builder.setIcon(R.drawable.key);

					builder.setPositiveButton("確認",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String content = null;
									try {
										content = PatientInfoMainActivity.getWebExecutor(PatientInfoMainActivity.this).post("https://m.hospital.example:6443/MobileWeb/checkpwd", new String[] {"pid="+pid, "pwd="+input.getText().toString()});
									
										if(content!=null&&content.length()>0) {
											JSONObject response = new JSONObject(content);
											if("true".equalsIgnoreCase(response.getString("RESULT"))) {
												PatientInfoMainActivity.setPasswd(PatientInfoMainActivity.this, input.getText().toString());
												PatientInfoMainActivity.getButtonOK(PatientInfoMainActivity.this).setEnabled(true);
												Toast.makeText(PatientInfoMainActivity.this, "密碼正確！", Toast.LENGTH_SHORT).show();
											}else {
												PatientInfoMainActivity.setPasswd(PatientInfoMainActivity.this, null);
												PatientInfoMainActivity.getButtonOK(PatientInfoMainActivity.this).setEnabled(false);
												showPwdDialog(pid);
											}
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
							});
					builder.setNeutralButton("忘記密碼",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();

									LabelFormatUtils.applyTitleMessageIcon(
											new AlertDialog.Builder(
													PatientInfoMainActivity.this),
											"忘記密碼",
											"更改密碼請親洽本院櫃台辦理。感謝您！",
											android.R.drawable.ic_dialog_alert
											)
											.setPositiveButton(
													"確定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
														}
													}).create().show();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.show();
				}else {
					isPwd = false;
					buttonOK.setEnabled(true);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}


        System.out.println("EndA1："+new Date());
	}
}
