/*
 * Shows a patient's registration or exam results as a list and lets the user act on each row:
 * cancel it at the hospital, delete the local record, turn visit notifications on or off, or open
 * a calendar event. onCreate takes the action, hospital, QueryRegParcelable and comma-joined
 * result lines from saved state or the intent, then a list builder turns each line into an adapter
 * row. Row buttons read the raw line back from the row view and use its fields by position.
 * Network calls run through HttpTask and are awaited with get(). A successful change edits lines
 * and rebuilds the adapter.
 */
package tw.com.quariren.QUAVIVEL;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import gov.quavivel.util.KeyHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.banner.RegNoteMsg;
import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;

/**
 * The activity is also the drawer's item listener; the lines list, the hospital code and the
 * action string together drive list building, the button handlers and the saved state.
 */
public class QueryRegResultMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The values compared in this class are "find", "examfind" and "dbfind". "examfind" selects
     * the exam line format, and "dbfind" turns both calendar buttons into no-ops.
     */
    private String action;
	private NavigationView navigationView;
	private QueryRegParcelable queryRegParcelable;
	/**
	 * Each entry is one comma-separated record. Row buttons refer to entries by index through
	 * their view tags, so any removal or replacement must be followed by rebuilding the adapter.
	 */
	private ArrayList<String> lines;
    private ListView listView;
    /**
     * Opened lazily from dbHelper by the handlers that touch the regresult table, then kept until
     * onDestroy clears it.
     */
    private SQLiteDatabase db;
    private DBHelper dbHelper;

    /**
     * Created by the first HttpTask run and reused by every later task. Each task re-applies the
     * timeouts and connection specs before it builds a client.
     */
    private OkHttpClient.Builder okhttp3Builder;
    /**
     * Compared case-insensitively with "quavivel", "vhct", "gandau" and others. It picks the
     * server API, the "hospitalURL_" resource suffix, which menu items are visible and the
     * calendar label. Defaults to "quavivel".
     */
    private String hospital;
    OAuthParcelable oauthParcelable;

    /**
     * Registered in onCreate for several permissions at once; its result map is passed to
     * grantPermissionMap.
     */
    private ActivityResultLauncher requestPermissionLauncher;
    
    /**
     * Maps four-character server result codes to display text. btnCancelClickHandler looks up the
     * first four characters of the trimmed reply here.
     */
    private static final HashMap<String,String> _MESSAGEMAP;

    /**
     * Runs one blocking HTTP call in doInBackground and returns the body. Callers in this class
     * start it on THREAD_POOL_EXECUTOR and call get(), which waits for the result. The returned
     * string is therefore the only output, and onPostExecute does nothing.
     */
    public class HttpTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... strings) {
            if (okhttp3Builder == null)
                okhttp3Builder = new OkHttpClient.Builder();
            // Three-second read and connect timeouts bound how long each awaiting caller can wait
            // on a single attempt.
            okhttp3Builder.readTimeout(3, TimeUnit.SECONDS);
            okhttp3Builder.connectTimeout(3, TimeUnit.SECONDS);

            // OkHttp tries the specs in list order: modern TLS limited to 1.2 and 1.1, then the
            // compatible TLS set, then CLEARTEXT. OkHttp accepts plain http URLs only when
            // CLEARTEXT is in the list.
            ArrayList<ConnectionSpec> specs = new ArrayList<>();
            specs.add(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1)
                    .build());
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);
            okhttp3Builder.connectionSpecs(specs);

            String serverResponse = null;
            OkHttpClient client = okhttp3Builder.build();
            Request.Builder builder = new Request.Builder().url(strings[0]);
            if (strings.length > 1) {
                // 其餘參數以名稱、值成對送出表單
                FormBody.Builder formBuilder = new FormBody.Builder();
                // Pairs are read two at a time from index 1, so the number of arguments after the
                // URL must be even, or strings[i + 1] goes out of range. Example: (url, "a", "1",
                // "b", "2") posts a=1 and b=2. With only a URL the request stays a GET.
                for (int i = 1; i < strings.length; i += 2) {
                    formBuilder.add(strings[i], strings[i + 1]);
                }
                builder.post(formBuilder.build());
            }
            Response response;
            try {
                response = client.newCall(builder.build()).execute();
                int statusCode = response.code();
                // Only statuses below 400 yield a body. A 4xx or 5xx reply leaves serverResponse
                // null, the same result as a network failure, so callers cannot tell the two
                // apart.
                if (statusCode < 400) {
                    serverResponse = response.body().string();
                }
            } catch (IOException connException) {
            }
            return serverResponse;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String result) {
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Builds adapter rows for "examfind" lines. Field 0 is the section, shown as "放射線部" when it is
     * "RAD". Field 1 is a hyphenated date whose year is in the ROC era, 2 the time, 3 the number,
     * 4 an optional room label used by RAD rows, and 5 the room. A line needs at least six fields
     * or the field-5 read throws.
     */
    private void constractExamListView(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
		sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		
		ArrayList<HashMap<String, Object>> aList
		  = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item = new HashMap<String, Object>();
		
		for (String s : lines){
			// The pattern ",\\s*" splits at each comma and absorbs the spaces after it, so "A, B"
			// yields "A" and "B". String.split also drops trailing empty fields.
			String[] tmpsplit = s.split(",\\s*");
			item = new HashMap<String, Object>();
			item.put("rawData", s);
            // The "RAD" test ignores case and surrounding spaces.
            item.put("sectName", "RAD".equalsIgnoreCase(tmpsplit[0].trim()) ? "放射線部"
                    : tmpsplit[0].trim());
			item.put("regTimeSec", tmpsplit[2]);	// 時段
			item.put("room", tmpsplit[5]);	// 診間
			item.put("doc", "");
			// 日期為民國年，需加 1911
			Calendar dateCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			// The date is split into year, month and day. The year is in the ROC era, so 100
			// becomes 2011 by adding 1911. The month is reduced by one because Calendar months
			// start at 0. Only the date is set, and the fields read next depend only on the date.
			dateCal.set(Integer.parseInt(tmpsplit[1].split("-")[0]) + 1911
			        , Integer.parseInt(tmpsplit[1].split("-")[1]) - 1, Integer.parseInt(tmpsplit[1].split("-")[2]));
			// Calendar.MONTH runs from 0 to 11, so regMonthTC needs twelve entries with January at
			// index 0.
			item.put("resultMonth", getResources().getStringArray(R.array.regMonthTC)[dateCal.get(Calendar.MONTH)]);
			item.put("resultDate", String.valueOf(dateCal.get(Calendar.DATE)));
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting one gives index 0 to
			// 6, so regWeekTC is read with Sunday first.
			item.put("resultWeekName", getResources().getStringArray(R.array.regWeekTC)[dateCal.get(Calendar.DAY_OF_WEEK) - 1]);
			item.put("regNo", tmpsplit[3].trim());
			String addrString = "";
			// Only RAD rows get an address: the fixed floor text, plus the room label from field 4
			// when it is non-empty. Every other section shows an empty address.
			if ("RAD".equalsIgnoreCase(tmpsplit[0].trim())) {
                if (tmpsplit[4] != null && tmpsplit[4].length() > 0)
                    addrString = "中正樓二樓，室別：" + tmpsplit[4];
                else
                    addrString = "中正樓二樓";
            }
			item.put("addr", addrString);
			aList.add(item);
		}

        // Each key is paired with the view id at the same position. "rawData" goes to
        // rawDataTextView, and the button handlers later read the full line back from that view.
        QueryRegResultMainAdapter mSchedule = new QueryRegResultMainAdapter(this
				, aList	// 資料來源
				, hospital
                , action
				, R.layout.query_reg_result_layout	//Layout ID
				,new String[] {"rawData", "sectName", "resultMonth", "resultDate", "resultWeekName", "regTimeSec", "room", "doc", "regNo", "addr"}	//資料的Map Key
				,new int[] {R.id.rawDataTextView, R.id.resultSectName, R.id.resultMonth, R.id.resultDate, R.id.resultWeekName, R.id.regTimeSec, R.id.resultRoom, R.id.resultDoc, R.id.resultRegNo, R.id.resultAddr}	//顯示資料的TextView ID
		);
		
		// Setting a new adapter is how every change to lines becomes visible, so the handlers call
		// a builder again after editing lines.
		listView.setAdapter(mSchedule);
    }

    /**
     * Builds rows for registration lines, used for every action except "examfind". Field 1 is a
     * code whose first digit picks the slot text, 2 the section name, 3 the room, 4 the doctor, 5
     * the number, 7 a yyyyMMdd date and 8 the location. A line needs at least nine fields or the
     * field-8 access throws.
     */
    private void constractListView(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
	    sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		
		ArrayList<HashMap<String, Object>> aList
		  = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item = new HashMap<String, Object>();
		
		for (String s : lines){
			String[] tmpsplit = s.split(",\\s*");
			item = new HashMap<String, Object>();
			item.put("rawData", s);
			item.put("sectName", tmpsplit[2]);
			// The first character of field 1 minus '0' is the slot index, used only when it lies
			// between 0 and the array length. Example: "1…" gives index 1. A leading "A" gives 17,
			// which is out of range for a short array, so the slot shows blank.
			item.put("regTimeSec", getResources().getStringArray(R.array.regTimeSec).length > (tmpsplit[1].charAt(0) - '0') && (tmpsplit[1].charAt(0) - '0') >= 0 ? getResources().getStringArray(R.array.regTimeSec)[tmpsplit[1].charAt(0) - '0'] : "");
            String tmpDocString = tmpsplit[4];
			item.put("room", tmpsplit[3]);
			item.put("doc", tmpDocString);

			// 取得星期幾
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			try {
				// If parsing fails, the raw field 7 goes into the day slot and the month and
				// weekday stay blank, so a malformed date still shows something.
				cal.setTime(sDateFormat.parse(tmpsplit[7]));
				item.put("resultMonth", getResources().getStringArray(R.array.regMonthTC)[cal.get(Calendar.MONTH)]);
				item.put("resultDate", String.valueOf(cal.get(Calendar.DATE)));
				item.put("resultWeekName", getResources().getStringArray(R.array.regWeekTC)[cal.get(Calendar.DAY_OF_WEEK) - 1]);
			} catch (ParseException e) {
				item.put("resultMonth", "");
				item.put("resultDate", tmpsplit[7]);
				item.put("resultWeekName", "");
			}
			item.put("regNo", tmpsplit[5]);

			// These replacements only shorten the displayed location. The raw line stored under
			// "rawData" keeps the original text, and btnGoogleCalClickHandler uses that text as
			// the event location.
			tmpsplit[8] = tmpsplit[8].replaceAll("第", ""); // 不要顯示「第」
			tmpsplit[8] = tmpsplit[8].replaceAll("湖畔門診", "湖畔");
			tmpsplit[8] = tmpsplit[8].replaceAll("急診室中正樓", "中正樓急診");
			item.put("addr", tmpsplit[8]);
			aList.add(item);
		}

        QueryRegResultMainAdapter mSchedule = new QueryRegResultMainAdapter(this
				, aList	// 資料來源
                , hospital
                , action
				, R.layout.query_reg_result_layout	//Layout ID
				,new String[] {"rawData", "sectName", "resultMonth", "resultDate", "resultWeekName", "regTimeSec", "room", "doc", "regNo", "addr"}	//資料的Map Key
				,new int[] {R.id.rawDataTextView, R.id.resultSectName, R.id.resultMonth, R.id.resultDate, R.id.resultWeekName, R.id.regTimeSec, R.id.resultRoom, R.id.resultDoc, R.id.resultRegNo, R.id.resultAddr}	//顯示資料的TextView ID 
		);
		
		listView.setAdapter(mSchedule);
    }

    /**
     * Queries the "quavivel" server once per section code and groups the reply lines by field 0,
     * then by field 2. A reply is plain text with one record per line. A record is kept only if it
     * has at least nine comma-separated fields and a non-blank field 0, and only its first nine
     * fields are stored. The map is empty when sectCodes is null or empty or every call fails. Any
     * exception stops the loop and returns what has been gathered.
     */
    private HashMap<String, HashMap<String, ArrayList<String[]>>> getRegData(String _url, String[] sectCodes){
		String serverRes = "";
		String params = "";
		
		HashMap<String, HashMap<String, ArrayList<String[]>>> lists = new HashMap<String, HashMap<String, ArrayList<String[]>>>();
		
		if (null == sectCodes || sectCodes.length <= 0) {
            return lists;
        }
		try{
			// Full-width spaces (U+3000) are removed from the section code before trim(), because
			// trim() only strips characters up to U+0020.
			for (String sect : sectCodes){	// 每一個問診類別做一次
				// 一般門診初診時加上 newpatient 參數
				params = "sect=" + sect.replaceAll("　", "").trim() + "&";
                // newpatient=true is added only when the class number is 0 and the class name is
                // exactly the first-visit general clinic name.
                if (queryRegParcelable.getRegClassNo() == 0
                        && "一般門診初診".equalsIgnoreCase(queryRegParcelable.getRegClassName()))
                    params += "newpatient=true&";
				// get() waits for each task, so sections are fetched one after another. A null
				// reply, from a failure or a status of 400 or above, just skips that section.
				serverRes = new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"https://m.quavivel.gov.tw:6443/MobileWeb/register/regfindsect0?" + params).get();

				if (null != serverRes && serverRes.length() > 0){
					String[] tmpsplit = serverRes.split("\n");
					for (String s : tmpsplit){
						// Lines without a comma are skipped, and so are lines whose only comma
						// sits at position 0.
						if (s.lastIndexOf(",") > 0){
							String[] tmpSplit2 = s.split(",\\s*");
                            if (tmpSplit2.length >= 9 && tmpSplit2[0].trim().length() > 0) {
                                // Rows are appended to the list, so a section code that appears
                                // twice adds its rows twice.
                                if (!lists.containsKey(tmpSplit2[0]))
                                    lists.put(tmpSplit2[0], new HashMap<String, ArrayList<String[]>>());
                                if (!lists.get(tmpSplit2[0]).containsKey(tmpSplit2[2]))
                                    lists.get(tmpSplit2[0]).put(tmpSplit2[2], new ArrayList<String[]>());
                                lists.get(tmpSplit2[0]).get(tmpSplit2[2]).add(new String[] {tmpSplit2[0], tmpSplit2[1], tmpSplit2[2], tmpSplit2[3], tmpSplit2[4], tmpSplit2[5], tmpSplit2[6], tmpSplit2[7], tmpSplit2[8]});
                            }
						}
					}
				}
			}
		} catch (InterruptedException | ExecutionException ex) {
			ex.printStackTrace();
		} catch (Throwable e) {
		}
		
		return lists;
	}

    /**
     * Builds the same nested map as getRegData for hospitals that answer in JSON. For each section
     * it asks GetDoctor.ashx for doctor records, then asks GetRegCond.ashx for each record's
     * sessions by STAMPID. Each session becomes a nine-field row: date, raw time flag,
     * digit-prefixed section, room, STAMPID, doctor name with a full mark, sectName, an empty
     * field and ROOMSTATUS. A missing "RECORDS" array or field raises JSONException, which the
     * Throwable catch absorbs, so the partial map is returned.
     */
    private HashMap<String, HashMap<String, ArrayList<String[]>>> getRegDataJSON(String hospitalURL, String[] sectCodes, String sectName){
        String serverRes = "";

        HashMap<String, HashMap<String, ArrayList<String[]>>> lists = new HashMap<String, HashMap<String, ArrayList<String[]>>>();

        if (null == sectCodes || sectCodes.length <= 0) {
            return lists;
        }
        try{
            for (String sect : sectCodes){	// 每一個問診類別做一次
                // The first character of the section code is dropped before it is sent, and
                // HOSPAREA is always 1.
                serverRes = new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                        , hospitalURL + "/GetDoctor.ashx?OPDSECTION=" + sect.substring(1) + "&HOSPAREA=1").get();

                if (null != serverRes && serverRes.length() > 0){
                    JSONObject obj = new JSONObject(serverRes);
                    JSONArray jsonArray = obj.getJSONArray("RECORDS");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // One GetRegCond request is sent per doctor record and each is awaited in
                        // turn, so the total time grows with the number of doctors.
                        serverRes = new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                                , hospitalURL + "/GetRegCond.ashx?OPDSECTION=" + sect.substring(1) + "&HOSPAREA=1&STAMPID=" + obj.getJSONArray("RECORDS").getJSONObject(i).getString("STAMPID")).get();
                        if (null != serverRes && serverRes.length() > 0) {
                            JSONObject obj2 = new JSONObject(serverRes);
                            JSONArray jsonArray2 = obj2.getJSONArray("RECORDS");
                            for (int j = 0; j < jsonArray2.length(); j++) {

                                // OPDTIMEFLAG values A, P and N become "0", "1" and "2", and any
                                // other value keeps "0". The digit is placed in front of the
                                // section code minus its first character, so flag "P" with code
                                // "x12" gives "112".
                                String opdTimeflag = "0";
                                if ("A".equalsIgnoreCase(jsonArray2.getJSONObject(j).getString("OPDTIMEFLAG"))) {
                                    opdTimeflag = "0";
                                } else if ("P".equalsIgnoreCase(jsonArray2.getJSONObject(j).getString("OPDTIMEFLAG"))) {
                                    opdTimeflag = "1";
                                } else if ("N".equalsIgnoreCase(jsonArray2.getJSONObject(j).getString("OPDTIMEFLAG"))) {
                                    opdTimeflag = "2";
                                }
                                // A ROOMSTATUS of "1" or "2" appends " (滿)" (full) to the doctor
                                // name. buildQueryReg later cuts the name at "(" when it copies
                                // it.
                                String[] timeflagSplit = {jsonArray2.getJSONObject(j).getString("OPDDATE")
                                                        , jsonArray2.getJSONObject(j).getString("OPDTIMEFLAG")
                                                        , opdTimeflag + sect.substring(1)
                                                        , jsonArray2.getJSONObject(j).getString("OPDROOM")
                                                        , jsonArray2.getJSONObject(j).getString("STAMPID")
                                                        , (jsonArray2.getJSONObject(j).getString("OPDDRNMC")
                                                            + (("1".equalsIgnoreCase(jsonArray2.getJSONObject(j).getString("ROOMSTATUS"))
                                                                || "2".equalsIgnoreCase(jsonArray2.getJSONObject(j).getString("ROOMSTATUS")))
                                                                               ? " (滿)" : ""))
                                                        , sectName
                                                        , ""
                                                        , jsonArray2.getJSONObject(j).getString("ROOMSTATUS")
                                                        };
                                // Sessions with a blank OPDDATE are dropped. The rest are grouped
                                // by date, then by the digit-prefixed section code.
                                if (timeflagSplit[0].trim().length() > 0) {
                                    if (!lists.containsKey(timeflagSplit[0]))
                                        lists.put(timeflagSplit[0], new HashMap<String, ArrayList<String[]>>());
                                    if (!lists.get(timeflagSplit[0]).containsKey(timeflagSplit[2]))
                                        lists.get(timeflagSplit[0]).put(timeflagSplit[2], new ArrayList<String[]>());
                                    lists.get(timeflagSplit[0]).get(timeflagSplit[2]).add(new String[] {timeflagSplit[0], timeflagSplit[1], timeflagSplit[2], timeflagSplit[3], timeflagSplit[4], timeflagSplit[5], timeflagSplit[6], timeflagSplit[7], timeflagSplit[8]});
                                }
                            }
                        }
                    }
                }
            }
        } catch (InterruptedException | ExecutionException ex) {
            ex.printStackTrace();
        } catch (Throwable e) {
        }

        return lists;
    }

    static {
        // Built once when the class loads. Codes that are not listed fall back to the generic
        // failure text in the cancel handler.
        _MESSAGEMAP = new HashMap<>();
        _MESSAGEMAP.put("OK00", "執行成功");
        _MESSAGEMAP.put("OK10", "已取消");
        _MESSAGEMAP.put("OK90", "已就診");
        _MESSAGEMAP.put("ER01", "無法取號");
        _MESSAGEMAP.put("ER03", "無此病歷");
        _MESSAGEMAP.put("ER04", "生日錯誤");
        _MESSAGEMAP.put("ER05", "限將官");
        _MESSAGEMAP.put("ER06", "病患住院");
        _MESSAGEMAP.put("ER07", "已掛該科");
        _MESSAGEMAP.put("ER08", "同時段已掛兩科");
        _MESSAGEMAP.put("ER10", "額滿");
        _MESSAGEMAP.put("ER11", "門診費用累計達２次未結清數");
        _MESSAGEMAP.put("ER16", "病患死亡");
        _MESSAGEMAP.put("ER21", "搶號");
        _MESSAGEMAP.put("ER22", "無此診間");
        _MESSAGEMAP.put("ER23", "關診");
        _MESSAGEMAP.put("ER24", "其他錯誤");
        _MESSAGEMAP.put("ER28", "系統忙碌");
        _MESSAGEMAP.put("ER29", "日期錯誤");
    }

    /**
     * Handles one entry of the permission result, a permission name mapped to a Boolean. A grant
     * is only logged. A denial shows a toast naming the permission through
     * MainActivity.permissionMap, but only when shouldShowRequestPermissionRationale returns true,
     * which Android stops doing once the user has chosen not to be asked again.
     */
    private void grantPermissionEntry(Map.Entry entry) {
        boolean isGranted = (Boolean) entry.getValue();
        if (isGranted) {
            Log.i("MainActivity", entry.getKey() + "：The Permission granted!");
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, (String) entry.getKey())) {
                Toast.makeText(this, "可至「設定」中，開啟「" + MainActivity.permissionMap.get(entry.getKey()) + "」權限。", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void grantPermissionMap(Map map) {
        // The launcher delivers a raw Map, so each entry is cast and handled on its own.
        map.entrySet().forEach(entry -> grantPermissionEntry((Map.Entry) entry));
    }


    /**
     * Cancel-button handler. It reads the row's raw line, asks for confirmation, then sends the
     * cancellation. "quavivel" uses register/remove or register/firstremove and answers with a
     * four-character code. Other hospitals use CancelReservation.ashx and answer with a JSON
     * SRESULT flag. On success the entry at the tag's index is removed and the list rebuilt; when
     * no entries remain, the activity finishes.
     */
    public void btnCancelClickHandler(final View v) {
        // Expects the button's grandparent to be a LinearLayout whose first child is a
        // LinearLayout with the raw-data TextView at index 1. Every row handler walks this path,
        // so changing query_reg_result_layout affects all of them.
        LinearLayout layout1 = (LinearLayout) v.getParent().getParent();
        LinearLayout layout2 = (LinearLayout) layout1.getChildAt(0);
        TextView textView3 = (TextView) layout2.getChildAt(1);
        final String[] lineSplit = textView3.getText().toString().split(",\\s*");

        String timeFlag = "";
        // The first digit of field 1 gives the slot: 0 morning, 1 afternoon, 2 evening. Any other
        // value leaves timeFlag empty in the dialog text.
        switch (lineSplit[1].charAt(0) - '0') {
            case 0: timeFlag = "上午";break;
            case 1: timeFlag = "下午";break;
            case 2: timeFlag = "夜間";break;
        }

        SimpleDateFormat displaySimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat toSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        displaySimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        toSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String regDate = "";
        try {
            // Field 7 is yyyyMMdd and is shown as yyyy-MM-dd. If parsing fails, regDate stays
            // empty and the dialog still opens.
            regDate = displaySimpleDateFormat.format(toSimpleDateFormat.parse(lineSplit[7]));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When field 4 is the placeholder "排班醫師" (scheduled doctor), the "醫師" suffix is left off.
        new AlertDialog.Builder(this)
                .setTitle("確認要取消掛號紀錄？")
                .setMessage("確認要取消\n\n" + regDate + " "
                        + timeFlag + " " + lineSplit[2] + "，\n" + lineSplit[3] + " " + lineSplit[4] + ("排班醫師".equalsIgnoreCase(lineSplit[4]) ? " " : "醫師 ") + " 第" + lineSplit[5] + "號 " + "\n\n此筆掛號紀錄？")
                .setPositiveButton("確認取消掛號", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Connectivity is checked when the user confirms. Offline, an alert is
                        // shown, and pressing OK finishes the activity.
                        if (isOnline()) {
                            try {
                                Resources resources = getResources();
                                String removeResString = "無法執行取消掛號！";
                                String serverRes = "";
                                if ("quavivel".equalsIgnoreCase(hospital)) {
                                    // When field 8 is "初診先報到" (first-visit check-in), firstremove
                                    // is used and also sends the number from field 5. Both
                                    // endpoints send the last field of the line as id.
                                    if ("初診先報到".equalsIgnoreCase(lineSplit[8]))
                                        serverRes = new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                                            , resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"))
                                                + "/register/firstremove?date=" + lineSplit[7] + "&id=" + lineSplit[lineSplit.length - 1] + "&sect=" + lineSplit[1] + "&room=" + lineSplit[3] + "&seqNo=" + lineSplit[5]).get();
                                    else
                                        serverRes = new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                                            , resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"))
                                                + "/register/remove?date=" + lineSplit[7] + "&id=" + lineSplit[lineSplit.length - 1] + "&sect=" + lineSplit[1] + "&room=" + lineSplit[3]).get();
                                    // A null reply, or one shorter than four characters after
                                    // trimming, cannot hold a code and gets the generic failure
                                    // toast.
                                    if (serverRes == null || serverRes.trim().length() < 4) {
                                        Toast.makeText(QueryRegResultMainActivity.this, "執行情形：" + removeResString, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Example: a reply of "OK10 …" trims to the prefix "OK10",
                                    // which is in _MESSAGEMAP, so its text is shown. An unknown
                                    // prefix shows the generic failure text.
                                    Toast.makeText(QueryRegResultMainActivity.this, "執行情形：" + (_MESSAGEMAP.containsKey(serverRes.trim().substring(0, 4)) ? _MESSAGEMAP.get(serverRes.trim().substring(0, 4)) : removeResString), Toast.LENGTH_SHORT).show();

                                    // Only OK10 removes the entry; other success codes such as
                                    // OK00 leave the list unchanged.
                                    if ("OK10".equalsIgnoreCase(serverRes.trim().substring(0, 4))) {
                                        // 若沒成功就不需要再執行之後動作
                                        lines.remove(((Integer)v.getTag()).intValue());
                                        if (lines.size() <= 0)
                                            finish();
                                        else if ("examfind".equalsIgnoreCase(action))
                                            constractExamListView();
                                        else
                                            constractListView();
                                    }
                                } else {
                                    // The base URL comes from the string resource "hospitalURL_" +
                                    // hospital. A value that does not start with "http" ends the
                                    // handler without any message.
                                    String HOSPURLs = resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"));
                                    if (HOSPURLs.startsWith("http")) {
                                        // 時段代碼 0/1/2 對應 A/P/N
                                        String tmpFlag = "";
                                        // Reverse of getRegDataJSON's mapping: digit 0, 1 or 2
                                        // becomes A, P or N. Subtracting '1' or '2' and testing
                                        // for zero is the same as comparing charAt(0) with that
                                        // character.
                                        if (lineSplit[1].charAt(0) - '0' == 0){
                                            tmpFlag = "A";
                                        } else if (lineSplit[1].charAt(0) - '1' == 0){
                                            tmpFlag = "P";
                                        } else if (lineSplit[1].charAt(0) - '2' == 0){
                                            tmpFlag = "N";
                                        }
                                        // Field 6 is sent as BIRTHDT and field 1 without its
                                        // leading digit as OPDSECTION.
                                        serverRes = new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                                                , HOSPURLs + "/CancelReservation.ashx?IDNO=" + lineSplit[lineSplit.length - 1] + "&BIRTHDT=" + lineSplit[6] + "&OPDDATE=" + lineSplit[7] + "&OPDSECTION=" + lineSplit[1].substring(1) + "&OPDROOM=" + lineSplit[3] + "&OPDTIMEFLAG=" + tmpFlag + "&HOSPAREA=1").get();
                                        if (serverRes != null && serverRes.length() > 0) {
                                            JSONObject reader = new JSONObject(serverRes);
                                            Toast.makeText(QueryRegResultMainActivity.this, "執行情形："
                                                    + ("true".equalsIgnoreCase(reader.getString("SRESULT")) ? "執行成功：已取消" + lineSplit[7] + "預約掛號！" : removeResString), Toast.LENGTH_SHORT).show();
                                            // SRESULT is compared with "true" ignoring case, and
                                            // any other value stops after the toast. A reply
                                            // without SRESULT throws JSONException, which is
                                            // caught below.
                                            if (!"true".equalsIgnoreCase(reader.getString("SRESULT"))) return;
                                            // 若沒成功就不需要再執行之後動作
                                            lines.remove(((Integer)v.getTag()).intValue());
                                            if (lines.size() <= 0)
                                                finish();
                                            else if ("examfind".equalsIgnoreCase(action))
                                                constractExamListView();
                                            else
                                                constractListView();
                                        }
                                    } else {
                                        return;
                                    }
                                }
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            } catch (ExecutionException ex) {
                                ex.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            new AlertDialog.Builder(QueryRegResultMainActivity.this).setTitle("網路連線異常")
                                    .setMessage("網路連線異常，請確認網路連線後重新啟動")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .create().show();
                            return;
                        }
                    }
                })
                .setNegativeButton("放棄動作", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Deletes the local regresult rows that match a line on user id, section code (field 1), room
     * (field 3), hospital and the calendar day of regDate. It queries first and deletes only when
     * a row exists, with a toast when something is deleted. If field 7 does not parse, both steps
     * are skipped.
     */
    public void btnDelDBRegClickHandler(View v) {
        LinearLayout layout1 = (LinearLayout) v.getParent().getParent();
        LinearLayout layout2 = (LinearLayout) layout1.getChildAt(0);
        TextView textView3 = (TextView) layout2.getChildAt(1);
        String[] lineSplit = textView3.getText().toString().split(",\\s*");

        SimpleDateFormat displaySimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat displaySimpleDateFormatYMD = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat toSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        displaySimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        displaySimpleDateFormatYMD.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        toSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        if (db == null) db = this.dbHelper.getWritableDatabase();
        try {

            // The last field is passed through KeyHelper.encryptBase64 before comparison, so the
            // userId column must hold values produced the same way. The yyyyMMdd date is
            // reformatted to yyyy-MM-dd to match date(regDate).
            Cursor cursor = db.rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note  FROM regresult  WHERE userId = ?  AND sectCode = ? AND sectRoom = ?  AND hospital = ?   AND date(regDate) = '"
                    + displaySimpleDateFormatYMD.format(toSimpleDateFormat.parse(lineSplit[7])) + "'   ORDER BY _ID DESC"
                    , new String[]{KeyHelper.encryptBase64(QueryRegResultMainActivity.this, lineSplit[lineSplit.length - 1].getBytes()), lineSplit[1], lineSplit[3], hospital});
            // The query only tests whether a row exists and reads no columns. The delete repeats
            // the conditions with the date as a bound argument.
            if (cursor.getCount() > 0) {
                if (db.delete("regresult", "  userId = ?  AND sectCode = ? AND sectRoom = ?  AND hospital = ? AND date(regDate) = ? "
                        , new String[]{KeyHelper.encryptBase64(QueryRegResultMainActivity.this, lineSplit[lineSplit.length - 1].getBytes())
                                , lineSplit[1], lineSplit[3], hospital
                                , displaySimpleDateFormatYMD.format(toSimpleDateFormat.parse(lineSplit[7]))}) > 0)
                    Toast.makeText(this, "已刪除！", Toast.LENGTH_SHORT).show();
            }
            cursor.close();
        } catch (ParseException ep) {
            ep.printStackTrace();
        }
    }

    /**
     * Notification toggle, offered only for "quavivel" or a null hospital. The button tag is
     * "index,flag": a non-zero flag means set and zero means remove, and the dialog wording
     * follows the same flag. When the reply starts with "OK", field 10 of the line becomes the
     * device id or is cleared. The list is then rebuilt and the matching regresult row's regNo and
     * phoneNum are updated.
     */
    public void btnGcmClickHandler(View v) {
        if ((this.hospital == null || "quavivel".equalsIgnoreCase(this.hospital))) {
            String phoneNumString = "";
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The Permission NOT granted
                requestPermissionLauncher.launch(new String[]{Manifest.permission.READ_PHONE_STATE});
            }
            // The device id is ANDROID_ID. Only below Android 10, and only when that is empty,
            // does it fall back to TelephonyManager.getDeviceId(). A SecurityException there is
            // ignored and the earlier value is kept.
            phoneNumString = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && (phoneNumString == null || phoneNumString.length() <= 0)) {
                try {
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null && tm.getDeviceId() != null && tm.getDeviceId().length() > 0)
                        phoneNumString = tm.getDeviceId();
                    else
                        phoneNumString = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (SecurityException se) {

                }
            }

            // Same view walk as the other handlers. tv is kept so its text can be replaced with
            // the rebuilt line.
            TextView tv = (TextView) ((LinearLayout) ((LinearLayout) v.getParent()
                    .getParent()).getChildAt(0)).getChildAt(1);
            final String stringLine = tv.getText().toString();
            final String[] lineSplit = stringLine.split(",\\s*");
            final String phoneNum = phoneNumString;
            new AlertDialog.Builder(this)
                    .setTitle("您要將此掛號" + (Integer.parseInt(v.getTag().toString().split(",\\s*")[1]) != 0 ? "設定" : "取消")  + "到診推播通知？")
                    .setPositiveButton((Integer.parseInt(v.getTag().toString().split(",\\s*")[1]) != 0 ? "設定" : "取消") + "到診推播通知"
                            , new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();

                                    if (isOnline()) {
                                        String serverRes = "";
                                        try {
                                            int lineIndex = Integer.parseInt(v.getTag().toString().split(",\\s*")[0]);
                                            int changeFlag = Integer.parseInt(v.getTag().toString().split(",\\s*")[1]);
                                            // A non-zero flag calls gcmsave and zero calls
                                            // gcmremove. Both send field 7 as date, the last field
                                            // as id, field 1 as sect, field 3 as room and the
                                            // device id.
                                            if (changeFlag != 0) {
                                                serverRes = new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                                                        , getResources().getString(getResources().getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"))
                                                                + "/register/gcmsave?date=" + lineSplit[7] + "&id=" + lineSplit[lineSplit.length - 1] + "&sect=" + lineSplit[1] + "&room=" + lineSplit[3] + "&phoneNum=" + phoneNum).get();
                                            } else {
                                                serverRes = new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                                                        , getResources().getString(getResources().getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL"))
                                                                + "/register/gcmremove?date=" + lineSplit[7] + "&id=" + lineSplit[lineSplit.length - 1] + "&sect=" + lineSplit[1] + "&room=" + lineSplit[3] + "&phoneNum=" + phoneNum).get();
                                            }

                                            // regionMatches(true, 0, "OK", 0, 2) tests for a
                                            // case-insensitive "OK" prefix, so "ok00" also counts
                                            // as success.
                                            Toast.makeText(QueryRegResultMainActivity.this,
                                                    (serverRes != null && serverRes.trim().regionMatches(true, 0, "OK", 0, 2)
                                                            ? "已" + (changeFlag != 0 ? "設定" : "取消") + "推播通知"
                                                            : "無法執行推播通知"), Toast.LENGTH_SHORT).show();
                                            if (serverRes == null || !serverRes.trim().regionMatches(true, 0, "OK", 0, 2))
                                                return;
                                            StringBuffer sb = new StringBuffer();
                                            // Field 10 is overwritten, so the stored line must
                                            // have at least eleven fields.
                                            String[] tmpSplit = lines.get(Integer.parseInt(v.getTag().toString().split(",\\s*")[0])).split(",\\s*");
                                            if (changeFlag != 0)
                                                tmpSplit[10] = phoneNum;
                                            else
                                                tmpSplit[10] = "";
                                            // Fields are rejoined with bare commas, so any spaces
                                            // after commas are lost. split(",\\s*") reads both
                                            // forms the same way.
                                            for (int i=0; i<tmpSplit.length; i++){
                                                if (i == 0){
                                                    sb.append(tmpSplit[i]);
                                                } else {
                                                    sb.append("," + tmpSplit[i]);
                                                }
                                            }
                                            // Both lines and the row's text view receive the
                                            // rebuilt line before the adapter is recreated.
                                            lines.set(Integer.parseInt(v.getTag().toString().split(",\\s*")[0]), sb.toString());
                                            tv.setText(sb.toString());

                                            if ("examfind".equalsIgnoreCase(action))
                                                constractExamListView();
                                            else
                                                constractListView();

                                            SimpleDateFormat displaySimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            SimpleDateFormat displaySimpleDateFormatYMD = new SimpleDateFormat("yyyy-MM-dd");
                                            SimpleDateFormat toSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                                            displaySimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                                            displaySimpleDateFormatYMD.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                                            toSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                                            if (db == null) db = dbHelper.getWritableDatabase();
                                            try {

                                                // Uses the same matching rule as
                                                // btnDelDBRegClickHandler on the rejoined fields. An
                                                // existing row is updated in place; nothing is
                                                // inserted when no row matches.
                                                Cursor cursor = db.rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note  FROM regresult  WHERE userId = ?  AND sectCode = ? AND sectRoom = ?  AND hospital = ?   AND date(regDate) = '"
                                                                + displaySimpleDateFormatYMD.format(toSimpleDateFormat.parse(tmpSplit[7])) + "'   ORDER BY _ID DESC"
                                                        , new String[]{KeyHelper.encryptBase64(QueryRegResultMainActivity.this, tmpSplit[tmpSplit.length - 1].getBytes())
                                                                , tmpSplit[1], tmpSplit[3], hospital});
                                                if (cursor.getCount() > 0) {
                                                    ContentValues contentValues = new ContentValues();
                                                    contentValues.put("regNo", tmpSplit[5]);
                                                    contentValues.put("phoneNum", tmpSplit[10]);
                                                    db.update("regresult", contentValues
                                                            , "  userId = ?  AND sectCode = ? AND sectRoom = ?  AND hospital = ? AND date(regDate) = ? "
                                                            , new String[]{KeyHelper.encryptBase64(QueryRegResultMainActivity.this, tmpSplit[tmpSplit.length - 1].getBytes())
                                                                    , tmpSplit[1], tmpSplit[3], hospital
                                                                    , displaySimpleDateFormatYMD.format(toSimpleDateFormat.parse(tmpSplit[7]))});
                                                }
                                                cursor.close();
                                            } catch (ParseException ep) {
                                                ep.printStackTrace();
                                            }
                                        } catch (InterruptedException ex) {
                                            ex.printStackTrace();
                                        } catch (ExecutionException ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        new AlertDialog.Builder(QueryRegResultMainActivity.this).setTitle("網路連線異常")
                                                .setMessage("網路連線異常，請確認網路連線後重新啟動")
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                })
                                                .create().show();
                                        return;
                                    }
                                }
                            })
                    .setNegativeButton("離開", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    })
                    .create().show();
        }
	}

	/**
	 * Opens a calendar event editor for a registration row through an ACTION_EDIT intent; the user
	 * saves the event in the calendar app. Does nothing for "dbfind". The slot digit sets the
	 * times in GMT+8: 0 gives 08:30–12:00, 1 gives 13:30–17:00 and 2 gives 18:00–21:00.
	 */
	public void btnGoogleCalClickHandler(final View v) {
        if (this.action != null && "dbfind".equalsIgnoreCase(this.action))
            return;

		new AlertDialog.Builder(v.getContext()).setTitle("將掛號資訊匯入Google行事曆").setMessage("")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("確定", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LinearLayout layout1 = (LinearLayout) v.getParent().getParent();
						LinearLayout layout2 = (LinearLayout) layout1.getChildAt(0);
						TextView textView3 = (TextView) layout2.getChildAt(1);
						String[] lineSplit = textView3.getText().toString().split(",\\s*");
				
						Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
						Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

						// 設定日曆參數
						if (lineSplit.length > 10) {
							int year = Integer.parseInt(lineSplit[7].substring(0, 4));
							int month = Integer.parseInt(lineSplit[7].substring(4, 6));
							int day = Integer.parseInt(lineSplit[7].substring(6, 8));
							if (lineSplit[1].charAt(0) - '0' == 0) {
								cal.set(year, month - 1, day, 8, 30);
								cal2.set(year, month - 1, day, 12, 0);
							} else if (lineSplit[1].charAt(0) - '0' == 1) {
								cal.set(year, month - 1, day, 13, 30);
								cal2.set(year, month - 1, day, 17, 0);
							} else if (lineSplit[1].charAt(0) - '0' == 2) {
								cal.set(year, month - 1, day, 18, 0);
								cal2.set(year, month - 1, day, 21, 0);
							}
						}
				
						String hospitalOrig_TW = "";
						// The hospital code picks a position in R.array.hospitalgroup, from
						// "quavivel" at 0 to "gandau" at 8, so the array order must match this
						// chain. An unknown code leaves the label empty.
						String[] tmpArray = getResources().getStringArray(R.array.hospitalgroup);
						if ("quavivel".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[0];
						} else if ("tyvh".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[1];
						} else if ("vhct".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[2];
						} else if ("ysvh".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[3];
						} else if ("savh".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[4];
						} else if ("vhyl".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[5];
						} else if ("vhtt".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[6];
						} else if ("flvh".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[7];
						} else if ("gandau".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[8];
						}
						Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
						calendarIntent.setType("vnd.android.cursor.item/event");
						// The title and description are built from field 2 (section), 3 (room), 4
						// (doctor) and 5 (number).
						calendarIntent.putExtra(Events.TITLE, hospitalOrig_TW + "看診" + lineSplit[2] + lineSplit[3] + "診");
						calendarIntent.putExtra(Events.DESCRIPTION, hospitalOrig_TW + "看診" + lineSplit[2] + " 第" + lineSplit[3] + "診" + "，醫師：" + lineSplit[4] + "就診號：" + lineSplit[5] + "號");
						calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
						calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal2.getTimeInMillis());
						calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
						// "quavivel" rows use field 8 of the raw line, so the location text is the
						// unshortened one, not the display form from constractListView.
						if ("quavivel".equalsIgnoreCase(hospital))
							calendarIntent.putExtra(Events.EVENT_LOCATION, "臺北榮民總醫院 " + lineSplit[8]);
						else
							calendarIntent.putExtra(Events.EVENT_LOCATION, hospitalOrig_TW);
						startActivity(calendarIntent);
					}
				}).create().show();
	}

	/**
	 * Same flow for "examfind" rows. The date is field 1 as year-month-day and the time is field 2
	 * as hour:minute. Year parts below 1000 are ROC years and get 1911 added; larger values are
	 * used as given.
	 */
	public void btnGoogleCalExamClickHandler(final View v) {
        if (this.action != null && "dbfind".equalsIgnoreCase(this.action))
            return;

		new AlertDialog.Builder(v.getContext()).setTitle("將門診檢查資訊匯入Google行事曆").setMessage("")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("確定", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LinearLayout layout1 = (LinearLayout) v.getParent().getParent();
						LinearLayout layout2 = (LinearLayout) layout1.getChildAt(0);
						TextView textView3 = (TextView) layout2.getChildAt(1);
						String[] lineSplit = textView3.getText().toString().split(",\\s*");
				
						Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
						Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

						// 設定日曆參數：提前 5 分鐘開始，共 55 分鐘
						if (lineSplit.length > 5) {
							int year = Integer.parseInt(lineSplit[1].split("-")[0]) < 1000 ? Integer.parseInt(lineSplit[1].split("-")[0]) + 1911 : Integer.parseInt(lineSplit[1].split("-")[0]);
							int month = Integer.parseInt(lineSplit[1].split("-")[1]) - 1;
							int day = Integer.parseInt(lineSplit[1].split("-")[2]);
							int hour = Integer.parseInt(lineSplit[2].split(":")[0]);
							int minute = Integer.parseInt(lineSplit[2].split(":")[1]);
							Calendar examCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
							examCal.set(year, month, day, hour, minute);
							// Example: an exam at 09:00 starts at 08:55 after subtracting 5
							// minutes, and adding 55 to that gives an end of 09:50. Calendar.add
							// carries across hour and day boundaries, so an exam at 00:03 starts
							// at 23:58 the day before.
							examCal.add(Calendar.MINUTE, -5);
							cal.set(examCal.get(Calendar.YEAR), examCal.get(Calendar.MONTH), examCal.get(Calendar.DATE), examCal.get(Calendar.HOUR_OF_DAY), examCal.get(Calendar.MINUTE));
							examCal.add(Calendar.MINUTE, 55);
							cal2.set(examCal.get(Calendar.YEAR), examCal.get(Calendar.MONTH), examCal.get(Calendar.DATE), examCal.get(Calendar.HOUR_OF_DAY), examCal.get(Calendar.MINUTE));
						}
				
						String hospitalOrig_TW = "";
						String[] tmpArray = getResources().getStringArray(R.array.hospitalgroup);
						if ("quavivel".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[0];
						} else if ("tyvh".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[1];
						} else if ("vhct".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[2];
						} else if ("ysvh".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[3];
						} else if ("savh".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[4];
						} else if ("vhyl".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[5];
						} else if ("vhtt".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[6];
						} else if ("flvh".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[7];
						} else if ("gandau".equalsIgnoreCase(hospital)) {
							hospitalOrig_TW = tmpArray[8];
						}
						Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
						calendarIntent.setType("vnd.android.cursor.item/event");
						calendarIntent.putExtra(Events.TITLE, hospitalOrig_TW + "門診檢查");
						// The description is field 5, then field 3 on a new line. For "quavivel"
						// the location is fixed floor text, not a field of the line.
						calendarIntent.putExtra(Events.DESCRIPTION, hospitalOrig_TW + "門診檢查項目：" + lineSplit[5] + "\n" + lineSplit[3]);
						calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
						calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal2.getTimeInMillis());
						calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
						if ("quavivel".equalsIgnoreCase(hospital))
							calendarIntent.putExtra(Events.EVENT_LOCATION, "臺北榮民總醫院 中正樓二樓");
						else
							calendarIntent.putExtra(Events.EVENT_LOCATION, hospitalOrig_TW);
						startActivity(calendarIntent);
					}
				}).create().show();
	}
    
	/**
	 * Fetches available sessions for the parcelable's section codes. When a doctor is set, it
	 * copies the first matching session's room, doctor, id, date and section into the parcelable
	 * and returns. Brackets are stripped before splitting, so "[a, b]" becomes "a" and "b". An
	 * empty result shows a "no doctor within 28 days" dialog that finishes the activity. Being
	 * offline shows a network dialog that also finishes it.
	 */
	public void buildQueryReg(QueryRegParcelable queryRegParcelable) {
    	if (isOnline()) {
    		HashMap<String, HashMap<String, ArrayList<String[]>>> reglists = null;
    		
    		if ("quavivel".equalsIgnoreCase(this.hospital))
    			reglists = getRegData("", queryRegParcelable.getSectCode().replaceAll("\\[", "").replaceAll("\\]", "").split(",\\s*"));
    		else {
                Resources resources = this.getResources();
    			reglists = getRegDataJSON(resources.getString(resources.getIdentifier("hospitalURL_"+hospital, "string", "tw.com.quariren.QUAVIVEL")), queryRegParcelable.getSectCode().replaceAll("\\[", "").replaceAll("\\]", "").split(",\\s*"), queryRegParcelable.getSectName());
    		}
            if (reglists != null && reglists.size() > 0) {
				SimpleDateFormat tmpSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
				tmpSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    			if (queryRegParcelable.getDoctor() != null) {
    				for(String timeKeyString : reglists.keySet()){
    					for(String sectKeyString : reglists.get(timeKeyString).keySet()) {
    						for (String[] splines : reglists.get(timeKeyString).get(sectKeyString)){
    							// A row matches when the chosen doctor is the "排班醫師" placeholder,
    							// which matches any row, or when field 4 starts with the docId, or
    							// field 5 starts with the doctor name. HashMap iteration order is
    							// unspecified, so the chosen row is not picked by date.
    							if (queryRegParcelable.getDoctor().startsWith("排班醫師") || splines[4].startsWith(queryRegParcelable.getDocId()) || splines[5].startsWith(queryRegParcelable.getDoctor())){	// 有選定醫師
    								try {
    									queryRegParcelable.setRoom(splines[3]);
    									// Keeping only the text before the first "(" drops the "
    									// (滿)" mark but keeps the space in front of it.
    									queryRegParcelable.setDoctor(splines[5].split("\\(")[0]);
    									queryRegParcelable.setDocId(splines[4]);
    									// splines[0] must be yyyyMMdd. If parsing fails, the room,
    									// doctor and id already set stay changed and the search
    									// continues with the next row.
    									queryRegParcelable.setRegDate(tmpSimpleDateFormat.parse(splines[0]).getTime());	// yyyyMMdd
    									queryRegParcelable.setRegStrDate(splines[0]);
    									queryRegParcelable.setRegSectCode(splines[2]);
    									queryRegParcelable.setRegSectName(splines[6]);
    									return;
    								} catch (ParseException e) {
    									e.printStackTrace();
    								}
    							}
    						}
    					}
    				}
    			}
    		} else {
                new AlertDialog.Builder(this).setTitle("無可看診醫師").setMessage("連續28天內無可看診醫師！")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create().show();
                return;
    		}
    	} else {
            new AlertDialog.Builder(this).setTitle("網路連線異常").setMessage("網路連線異常，請確認網路連線後重新啟動")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
            return;
    	}
    }
	
	/**
	 * True when an active network is connected or connecting. No server is contacted.
	 */
	public boolean isOnline(){
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return (ni != null && ni.isConnectedOrConnecting());
	}
	
	/**
	 * Stricter check: with a network present, it also requests the quavivel health endpoint and
	 * returns true only for a non-empty reply. It waits for the request, so it can take as long as
	 * the HttpTask timeouts.
	 */
	public boolean isOnline2(){
		boolean onlineResult = false;
		
		ConnectivityManager connectivityManger = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = connectivityManger.getActiveNetworkInfo();		
		if (nInfo != null && nInfo.isConnectedOrConnecting()){
			try{
				String tmpString = new HttpTask(){
				@Override
				public void onPostExecute(String result) {
				}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://m.quavivel.gov.tw:6443/MobileWeb/health").get();
				if (tmpString != null && tmpString.length() > 0) {
					onlineResult = true;
				} else {
					tmpString = new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
							, "http://m.quavivel.gov.tw/cgi-bin/email.pl").get();
				}
			} catch(InterruptedException | ExecutionException ex){
				
			}
		}
		
		return onlineResult;
	}
	
	/**
	 * State is restored in a fixed order: saved instance state first, then intent extras for
	 * anything still null, then defaults (an empty parcelable, an empty list, "quavivel"). The
	 * list is built before the drawer is set up. The action then sets the title, notice text and
	 * checked drawer item, and the drawer header shows the logged-in account.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_query_reg_result_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// AndroidX requires the launcher to be registered before the activity is started;
		// btnGcmClickHandler launches it later.
		requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
										  isGranted -> grantPermissionMap((Map) isGranted)
                );
        if ( savedInstanceState != null ) {
            queryRegParcelable = savedInstanceState.getParcelable("QueryRegParcelable");
            lines = savedInstanceState.getStringArrayList("ResultStringArrayList");
            action = savedInstanceState.getString("action");
        }

        // When no action was saved, the intent must carry extras, since getExtras() is
        // dereferenced here.
        if ( action == null ) {
            Bundle extras = getIntent().getExtras();
            action = extras.getString("action");
        }
        // The assignment inside the condition tries the intent's parcelable first. A new one is
        // created only when that is also null.
        if (queryRegParcelable == null && (queryRegParcelable = getIntent().getParcelableExtra("QueryRegParcelable")) == null)
            queryRegParcelable = new QueryRegParcelable();
        if (lines == null && (lines = getIntent().getExtras().getStringArrayList("ResultStringArrayList")) == null)
            lines = new ArrayList<String>();
    	// With saved state, hospital comes only from that state. Otherwise it comes from the
    	// "hospital" extra, which must be present because toString() is called on it.
    	if (savedInstanceState != null)
    		hospital = savedInstanceState.getString("hospital");
    	else {
    		Bundle extras = getIntent().getExtras();
            hospital = extras.get("hospital").toString();
    	}
        if (hospital == null)
        	hospital = "quavivel";
    	
        if (dbHelper == null) dbHelper = DBHelper.getInstance(this);
        
        listView = (ListView)findViewById(R.id.regResultListView);

        // The action decides how lines are parsed. Exam lines given to constractListView, or
        // registration lines given to constractExamListView, would be read by the wrong field
        // positions.
        if ("examfind".equalsIgnoreCase(action))
            constractExamListView();
        else
            constractListView();

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
	    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
	            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
	    toggle.syncState();
	    final TextView regResultTextView = (TextView)findViewById(R.id.regResultTextView);
	    navigationView = (NavigationView) findViewById(R.id.nav_view);
	    navigationView.setNavigationItemSelectedListener(this);
	    
	    // "find" and the default branch show the first-visit notice (empty for "gandau") and check
	    // drawer item 1 or 0. "examfind" and "dbfind" set their own title and notice and uncheck
	    // every item.
	    if ("find".equalsIgnoreCase(action)){
            if ("gandau".equalsIgnoreCase(hospital))
                regResultTextView.setText("");
            else
                regResultTextView.setText("＊初診者請先至一門診1樓初診掛號櫃檯辦理\n"
                        + "    掛號手續：請持初診單、健保卡、身分證與\n"
                        + "    相關優免身分證件(正本)，於現場掛號時間\n"
                        + "    內(上午診11：00前/下午診16：00前/夜診\n"
                        + "    19：00前)完成手續，始可至診間就診。\n"
                        + "＊因各科病人病況不同，建議到診時間\n"
                        + "     僅供參考。\n"
                        + "＊因故無法到診請事先取消，若28天內\n"
                        + "     門診缺診3天(含)以上，暫停預約掛號\n"
                        + "     權限，如須掛號請親\uf9f6本院櫃檯辦\uf9e4。");
	    	navigationView.getMenu().getItem(1).setChecked(true);
	    	navigationView.setCheckedItem(R.id.nav_gallery);
	    }else if ("examfind".equalsIgnoreCase(action)) {
			setTitle("門診排檢查詢");
			regResultTextView.setText("※提醒您！因故無法到診請事先取消。");
			for (int i=0; i<navigationView.getMenu().size(); i++) {
				navigationView.getMenu().getItem(i).setChecked(false);
			}
	    }else if ("dbfind".equalsIgnoreCase(action)) {
			setTitle("我的紀錄");
			regResultTextView.setText("※此紀錄僅顯示最近一個月內，以此App掛號或查詢的紀錄。");
			for (int i=0; i<navigationView.getMenu().size(); i++) {
				navigationView.getMenu().getItem(i).setChecked(false);
			}
	    }else{
            if ("gandau".equalsIgnoreCase(hospital))
                regResultTextView.setText("");
            else
                regResultTextView.setText("＊初診者請先至一門診1樓初診掛號櫃檯辦理\n"
                        + "    掛號手續：請持初診單、健保卡、身分證與\n"
                        + "    相關優免身分證件(正本)，於現場掛號時間\n"
                        + "    內(上午診11：00前/下午診16：00前/夜診\n"
                        + "    19：00前)完成手續，始可至診間就診。\n"
                        + "＊因各科病人病況不同，建議到診時間\n"
                        + "     僅供參考。\n"
                        + "＊因故無法到診請事先取消，若28天內\n"
                        + "     門診缺診3天(含)以上，暫停預約掛號\n"
                        + "     權限，如須掛號請親\uf9f6本院櫃檯辦\uf9e4。");
	    	navigationView.getMenu().getItem(0).setChecked(true);
	    	navigationView.setCheckedItem(R.id.nav_camera);
	    }

        // Read only from the intent, not from saved state. It is passed on to every screen opened
        // from the drawer.
        this.oauthParcelable = getIntent().getParcelableExtra("oauthParcelable");
        TextView textLoginView = navigationView.getHeaderView(0).findViewById(R.id.textLoginView);
        if (null == oauthParcelable
                || null == oauthParcelable.getUsername() || oauthParcelable.getUsername().length() <= 0)
            textLoginView.setText("網路會員登入");
        else {
            String accountHeadString = "";
            // 非 e-mail 帳號時遮蔽中間字元
            if (oauthParcelable.getUsername().indexOf("@") <= 0
                    && oauthParcelable.getUsername().length() >= 7) {
                // A username with no "@" after its first character and at least seven characters
                // has characters 3–6 replaced by four dots, so "ABCDEFGHIJ" shows as "ABC●●●●HIJ".
                // Other usernames are shown as they are.
                accountHeadString = oauthParcelable.getUsername().substring(0, 3) + "●●●●"
                        + oauthParcelable.getUsername().substring(7);
            } else
                accountHeadString = oauthParcelable.getUsername();
            // A seqNo above zero adds a logout line with the number padded to five digits, so 42
            // becomes "00042". The closing ")" is appended in both cases.
            String accountTailString = "";
            if (oauthParcelable.getSeqNo() > 0)
                accountTailString = "\n會員登出(編號" + String.format("%05d", oauthParcelable.getSeqNo());
            textLoginView.setText(new StringBuilder().append(accountHeadString).append(accountTailString)
                    .append(")").toString());
        }

		// Back finishes this activity directly instead of using the default back handling.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				QueryRegResultMainActivity.this.finish();
			}
		});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.query_reg_result_main, menu);
        // The instanceof test guards the cast. setOptionalIconsVisible makes menu icons show in
        // the overflow list.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the references are dropped; handlers reopen db through dbHelper when they need it.
        db = null;
        dbHelper = null;
    }

	/**
	 * Each drawer item opens another screen with a bundle carrying hospital and oauthParcelable,
	 * plus an action or title where the target needs one. Most branches finish this activity. The
	 * referral and parking items open the same screen with the same title and keep this activity
	 * alive. The drawer is closed afterwards in every case.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		Bundle bundle = new Bundle();
		bundle.putString("hospital", hospital);
		bundle.putParcelable("oauthParcelable", oauthParcelable);
		if (id == R.id.nav_camera) {
			if ("quavivel".equalsIgnoreCase(hospital)) {
				RegNoteMsg regNoteMsg = null;
				SharedPreferences sharedPreferences = getSharedPreferences("tw.com.quariren.QUAVIVEL",Context.MODE_PRIVATE);
				// For "quavivel", a stored notice (a title plus newline-separated chunks in
				// SharedPreferences) is shown before the query screen opens. Both keys must exist,
				// otherwise the notice is skipped.
				if (sharedPreferences.contains("RegNoteMsg_title") && sharedPreferences.contains("RegNoteMsg_chunks")) {
					regNoteMsg = new RegNoteMsg();
					regNoteMsg.setTitle(sharedPreferences.getString("RegNoteMsg_title","請注意"));
					String[] tmpString = sharedPreferences.getString("RegNoteMsg_chunks","").split("\n");
					for (String chunkStringString : tmpString) {
                        regNoteMsg.addChunk(chunkStringString);
                    }
				}
				if (regNoteMsg != null && regNoteMsg.getChunks().size() > 0) {
					String message = "";
					// Chunks are joined with a blank line between them; the first gets no
					// separator in front.
					for (RegNoteMsg.Chunk chunk : regNoteMsg.getChunks()) {
						message = new StringBuilder().append(message)
								.append(message.length() > 0 ? "\n\n" : "")
								.append(chunk.getContext())
								.toString();
					}
					TextView customTitle = new TextView(this);
					customTitle.setText(regNoteMsg.getTitle());
					customTitle.setPadding(20, 20, 20, 20);
					customTitle.setTextSize(26);
					customTitle.setTextColor(Color.RED);
					new AlertDialog.Builder(this).setCustomTitle(customTitle)
							.setMessage(message)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("繼續掛號", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The listener captures the method's bundle, which only
									// receives "action" when the user confirms.
									Intent i = new Intent();
									i.setClass(QueryRegResultMainActivity.this, QueryRegMainActivity.class);

									bundle.putString("action", "query");
									i.putExtras(bundle);
									i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(i);
									dialog.dismiss();
									QueryRegResultMainActivity.this.finish();
								}
							}).setNegativeButton("取消掛號", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				} else {
					Intent i = new Intent();
					i.setClass(QueryRegResultMainActivity.this, tw.com.quariren.QUAVIVEL.QueryRegMainActivity.class);
					bundle.putString("action", "query");
					i.putExtras(bundle);
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i);
					finish();
				}
			} else {
				Intent i = new Intent();
				i.setClass(QueryRegResultMainActivity.this, tw.com.quariren.QUAVIVEL.QueryRegMainActivity.class);
				bundle.putString("action", "query");
				i.putExtras(bundle);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				finish();
			}
        } else if (id == R.id.nav_gallery) {
        	Intent i = new Intent();
        	i.setClass(QueryRegResultMainActivity.this, tw.com.quariren.QUAVIVEL.PatientInfoMainActivity.class);

        	bundle.putString("action", "find");
        	i.putExtras(bundle);
        	// setFlags replaces any earlier flags and REORDER_TO_FRONT is then added, so the
        	// intent carries NO_HISTORY and REORDER_TO_FRONT.
        	i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        	i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	
        	startActivity(i);
        	finish();
        } else if (id == R.id.nav_slideshow) {
        	Intent i = new Intent();
        	i.setClass(QueryRegResultMainActivity.this, tw.com.quariren.QUAVIVEL.ProgressMainActivity.class);
        	i.putExtras(bundle);
        	i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(i);
        	finish();
        } else if (id == R.id.nav_nhireferral){
			Intent i = new Intent();
			i.setClass(QueryRegResultMainActivity.this, tw.com.quariren.QUAVIVEL.NIHReferralTabActivity.class);
			bundle.putString("title","診所、藥局與停車場資訊");
			i.putExtras(bundle);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		} else if (id == R.id.nav_parking) {
        	Intent i = new Intent();
        	i.setClass(QueryRegResultMainActivity.this, tw.com.quariren.QUAVIVEL.NIHReferralTabActivity.class);
        	bundle.putString("title","診所、藥局與停車場資訊");
        	i.putExtras(bundle);
        	i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(i);
        } else if (id == R.id.nav_expertise) {
        	Intent i = new Intent();
        	i.setClass(QueryRegResultMainActivity.this, tw.com.quariren.QUAVIVEL.ExpertKeywordMainActivity.class);
        	i.putExtras(bundle);
        	i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(i);
        	finish();
        } else if (id == R.id.financeInfo) {
			Intent i = new Intent();
			i.setClass(QueryRegResultMainActivity.this, tw.com.quariren.QUAVIVEL.PatientInfoMainActivity.class);

			bundle.putString("action", "bill");
			i.putExtras(bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			startActivity(i);
			finish();
		}  else if (id == R.id.financePayList) {
			Intent i = new Intent();
			i.setClass(QueryRegResultMainActivity.this, tw.com.quariren.QUAVIVEL.PatientInfoMainActivity.class);

			bundle.putString("action", "paylist");
			i.putExtras(bundle);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			startActivity(i);
			finish();
		} else if (id == R.id.nav_surgery) {
			Intent i = new Intent();
			i.setClass(QueryRegResultMainActivity.this, tw.com.quariren.QUAVIVEL.ScanBarCodeMainActivity.class);

			// The scanner screen gets mode array {1}, the system name "Surgery", the hospital and
			// the texts to show. It is started with request code 11.
			bundle.putIntArray("mlTypeMode", new int[]{1});
			bundle.putString("requestSYSTEM", "Surgery");
			bundle.putString("hospital", this.hospital);
			bundle.putString("toastMessage", "掃描住院病患手圈後，此手機可綁定病人手術推播通知。限單次有效！");

			bundle.putString("subTitle", "請掃描病患手圈條碼");
			i.putExtras(bundle);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(i, 11);
			finish();
        } else if (id == R.id.nav_quit) {
        	finish();
        	Intent i = new Intent();
        	i.setClass(QueryRegResultMainActivity.this, MainActivity.class);
        	i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	i.putExtras(bundle);
        	startActivity(i);
        }

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawers();
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is read but not used; handling is left to the superclass.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the same four keys that onSaveInstanceState writes. It runs after onCreate, which
     * already built the list from the saved lines, so the adapter is not rebuilt here.
     */
    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			queryRegParcelable = savedInstanceState.getParcelable("QueryRegParcelable");
			lines = savedInstanceState.getStringArrayList("ResultStringArrayList");
			hospital = savedInstanceState.getString("hospital");
            action = savedInstanceState.getString("action");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	    // Guards the case where navigationView has not been set up yet by finding the view and
	    // registering the listener.
	    if (!(navigationView != null)) {
	    	navigationView = (NavigationView) findViewById(R.id.nav_view);
	    	navigationView.setNavigationItemSelectedListener(this);
	    }
        // Visibility is reapplied on every resume. "quavivel" shows the expertise, share, finance
        // and surgery items. "vhct" and "gandau" show only the finance items, and any other
        // hospital hides all of them. The drug-alarm switch is always hidden.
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
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must stay the same as those read in onCreate and onRestoreInstanceState.
        // oauthParcelable is not saved.
        if ( outState != null ) {
        	outState.putParcelable("QueryRegParcelable", queryRegParcelable);
            outState.putStringArrayList("ResultStringArrayList", lines);
            outState.putString("hospital", hospital);
            outState.putString("action", action);
        }
	}
}
