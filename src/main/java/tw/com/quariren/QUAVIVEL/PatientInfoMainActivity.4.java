package tw.com.quariren.QUAVIVEL;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import gov.quavivel.util.KeyHelper;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.dao.DBHelper;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;
import unnamed.BaseActivity;

public class PatientInfoMainActivity extends BaseActivity {

    private HashMap<String, String> autoCompleteMaps = new HashMap<>();
    private WebAsyncExecutor webExecutor;
    private OAuthParcelable oauthParcelable;
    private DBHelper dbHelper;
    private SQLiteDatabase db;
    private String hospital;

    /**
     * Looks up registrations by ID and birth month/day, saves each one into regresult, then opens
     * the results screen or shows a no-records dialog. A ParseException from a bad date field
     * stops the whole loop, so later records are neither saved nor shown.
     */
    private void findRegData(final String id, final Date pid_birth) {
        try {
            // Month and day are read in GMT+8 so a birth date held as midnight local time does not
            // shift to the previous day.
            Calendar selectedDateCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            selectedDateCalendar.setTime(pid_birth);
            String phoneNum = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Fall back to the device ID on older versions when the Android ID is missing
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (phoneNum == null || phoneNum.length() <= 0) {
                    try {
                        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                        if (telephonyManager != null && telephonyManager.getDeviceId() != null && telephonyManager.getDeviceId().length() > 0) {
                            phoneNum = telephonyManager.getDeviceId();
                        } else {
                            phoneNum = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        }
                    } catch (SecurityException e) {
                        /** skip */
                    }
                }
            }
            // Only month and day of the birth date are sent; the year is not part of the query.
            String inputText = webExecutor.post("https://m.quavivel.gov.tw:6443/MobileWeb/register/find",
                    new String[]{"id=" + id,
                            "selMonth=" + (selectedDateCalendar.get(Calendar.MONTH) + 1),
                            "selDay=" + selectedDateCalendar.get(Calendar.DAY_OF_MONTH),
                            "phoneNum=" + phoneNum
                    });
            ArrayList<String> regInfoArray = new ArrayList<String>();
            if (inputText != null && inputText.length() > 0) {

                // A body of the literal text "null" means the regular lookup found nothing; only
                // then is the first-visit endpoint queried, and it is sent no phone identifier.
                if ("null".equalsIgnoreCase(inputText.trim())) {
                    inputText = webExecutor.post("https://m.quavivel.gov.tw:6443/MobileWeb/register/firstfind",
                            new String[]{"id=" + id,
                                    "selMonth=" + (selectedDateCalendar.get(Calendar.MONTH) + 1),
                                    "selDay=" + selectedDateCalendar.get(Calendar.DAY_OF_MONTH),
                            });
                    if (inputText != null && inputText.length() > 0 && !"null".equalsIgnoreCase(inputText.trim()))
                        for (String line : inputText.split("\n")) {
                            if (line.lastIndexOf(",") > 0) {
                                String tmpStr[] = line.split(",\\s*");
                                if (tmpStr.length >= 8 && tmpStr[0].trim().length() > 0) {
                                    if (tmpStr.length < 11) {
                                        tmpStr = Arrays.copyOf(tmpStr, 11);
                                        tmpStr[10] = "";
                                    }

                                    regInfoArray.add(tmpStr[0].trim() + "," //  0 狀態,
                                            + tmpStr[1].trim() + "," //  1 科別代號,
                                            + tmpStr[2].trim() + "," //  2 科別,
                                            + (tmpStr[3].trim().length() > 2 ? tmpStr[3].trim().substring(tmpStr[3].trim().length() - 2) : tmpStr[3].trim()) + "," //  3 診別代號,
                                            + tmpStr[4].trim() + "," //  4 醫師姓名,
                                            + (tmpStr[5].trim().length() > 2 ? tmpStr[5].trim() : String.format("%03d", Integer.parseInt(tmpStr[5].trim()))) + "," //  5 號碼,
                                            + tmpStr[6].trim() + "," //  6 姓名,
                                            + tmpStr[7].trim() + "," //  7 日期,
                                            + "初診先報到,"//  8
                                            + tmpStr[9] + "," //  9 The NO. of your current number,
                                            + (tmpStr.length > 10 && tmpStr[10] != null && tmpStr[10].length() > 0 ? tmpStr[10] : "") + "," // 10.
                                            + id);
                                }
                            }
                        }
                } else {
                    for (String line : inputText.split("\n")) {
                        if (line.lastIndexOf(",") > 0) {
                            String tmpStr[] = line.split(",\\s*");
                            // Regular results must have at least nine fields; the raw line is kept
                            // as-is with the ID appended as an extra field.
                            if (tmpStr.length >= 9 && tmpStr[0].trim().length() > 0) {
                                regInfoArray.add(line
                                        + ","
                                        + id);
                            }
                        }
                    }
                }
            }
            if (regInfoArray.size() > 0) {
                SimpleDateFormat myDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat myDataFormat_Output = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat myDataFormat_Input = new SimpleDateFormat("yyyyMMdd");
                myDataFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                myDataFormat_Output.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                myDataFormat_Input.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                if (db == null) {
                    db = dbHelper.getWritableDatabase();
                }
                // The stored userId is the encrypted form of the ID, so lookups must encrypt the
                // same way to match existing rows.
                String userID = KeyHelper.encryptBase64(this, id.getBytes());
                ArrayList<String> regRecords = new ArrayList<String>();
                for (String tmpStr1 : regInfoArray) {
                    String tmpStr[] = tmpStr1.split(",\\s*");
                    // Re-pads to 11 fields because lines from the regular lookup may have fewer,
                    // and index 10 is read below.
                    if (tmpStr.length < 11) {
                        tmpStr = Arrays.copyOf(tmpStr, 11);
                        tmpStr[10] = "";
                    }
                    // Keep the stored phone serial only when it matches this device
                    if (tmpStr[10] != null && tmpStr[10].length() > 0 && phoneNum != null && phoneNum.length() > 0) {
                        if (tmpStr[10].startsWith(phoneNum) || phoneNum.startsWith(tmpStr[10]))
                            tmpStr[10] = phoneNum;
                        else
                            tmpStr[10] = "";
                    }
                    // The list passed to the results screen holds the rows after serial filtering,
                    // not the raw server lines.
                    regRecords.add(TextUtils.join(", ", tmpStr));
                    Cursor cursor = db.rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note "
                                    + " FROM regresult "
                                    + " WHERE userId = ? "
                                    + " AND sectCode = ? AND sectRoom = ? "
                                    + " AND hospital = ? "
                                    + "  AND date(regDate) = '" + myDataFormat_Output.format(myDataFormat_Input.parse(tmpStr[7])) + "' "
                                    + " ORDER BY _ID DESC",
                            new String[]{userID,
                                    tmpStr[1], tmpStr[3],
                                    hospital});
                    // No existing row for this user, section, room, hospital and day means a new
                    // record is inserted; otherwise only the number and phone serial are
                    // refreshed, so other stored columns keep their first values.
                    if (cursor.getCount() <= 0) {
                        ContentValues newValues = new ContentValues();
                        newValues.put("regClassNo", "1");
                        newValues.put("regClassName", getResources().getStringArray(R.array.queryMainGroup_quavivel)[1]);
                        newValues.put("userId", userID);
                        newValues.put("hisId", KeyHelper.encryptBase64(this, tmpStr[6].getBytes()));
                        // Birth date is stored encrypted in the full date-time format, taken from
                        // the calendar set to pid_birth.
                        newValues.put("userBirth", KeyHelper.encryptBase64(this, myDataFormat.format(selectedDateCalendar.getTime()).getBytes()));
                        newValues.put("sectCode", tmpStr[1]);
                        newValues.put("sectName", tmpStr[2]);
                        newValues.put("sectRoom", tmpStr[3]);
                        newValues.put("docId", tmpStr[4]);
                        newValues.put("docName", tmpStr[4]);
                        newValues.put("regNo", tmpStr[5]);
                        newValues.put("regDate", myDataFormat.format(myDataFormat_Input.parse(tmpStr[7])));
                        newValues.put("hospital", hospital);
                        newValues.put("phoneNum", tmpStr[10]);
                        newValues.put("posttime", myDataFormat.format(new Date()));
                        db.insert("regresult", null, newValues);
                    } else {
                        db.execSQL(" UPDATE regresult SET regNo = ?, phoneNum = ? "
                                        + " WHERE userId = ? "
                                        + " AND sectCode = ? AND sectRoom = ? "
                                        + " AND hospital = ?"
                                        + " AND date(regDate) = '" + myDataFormat_Output.format(myDataFormat_Input.parse(tmpStr[7])) + "' ",
                                new Object[]{tmpStr[5], tmpStr[10], userID, tmpStr[1], tmpStr[3], hospital});
                    }
                    cursor.close();

                    // 更新登入鍵盤
                    autoCompleteMaps.put(id.toUpperCase(), myDataFormat_Output.format(pid_birth));
                }

                Intent callIntent = new Intent(this, QueryRegResultScrollActivity.class);
                Bundle params = new Bundle();
                params.putString("action", "find");
                params.putStringArrayList("ResultStringArrayList", regRecords);
                params.putString("hospital", hospital);
                params.putParcelable("oauthParcelable", oauthParcelable);
                callIntent.putExtras(params);
                startActivity(callIntent);

                // This screen closes once results are shown, so Back does not return to the query
                // form.
                finish();

            } else {
                // Shown when neither query yields a line with enough fields; confirming closes the
                // screen.
                new AlertDialog.Builder(this)
                        .setTitle("無任何掛號紀錄")
                        .setMessage("查無任何掛號紀錄。")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create().show();

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * JSON variant of the lookup: queries the given server with ID and full birth date, builds the
     * same comma-separated record layout, and saves it. Unlike findRegData, a bad date skips only
     * that record, yet the unsaved record is still passed to the results screen.
     */
    private void findRegDataJSON(String prefs_serverURL, final String id, final Date pid_birth) {

        try {
            SimpleDateFormat myDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat myDataFormat_Output = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat myDataFormat_Input = new SimpleDateFormat("yyyyMMdd");
            myDataFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            myDataFormat_Output.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            myDataFormat_Input.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            String URI_ReservationInquiryJSON = prefs_serverURL + "/GetReservation.ashx";
            String myResult = webExecutor.post(URI_ReservationInquiryJSON,
                    new String[]{"IDNO=" + id,
                            "BIRTHDT=" + myDataFormat_Input.format(pid_birth)
                    });
            ArrayList<String> regInfoArray = new ArrayList<String>();
            if (myResult != null && myResult.length() > 0) {
                JSONObject jObj = new JSONObject(myResult);
                // Records are read only when SRESULT is "true" (any case); any other value is
                // treated as no records.
                if ("true".equalsIgnoreCase(jObj.getString("SRESULT"))) {
                    JSONArray recordsArray = jObj.getJSONArray("RECORDS");
                    for (int i = 0; i < recordsArray.length(); i++) {
                        String sectCode = "";
                        // The session flag becomes a leading digit of the section code: A gives 0,
                        // P gives 1, N gives 2. Any other flag leaves the code empty, so the
                        // record is keyed without a section.
                        if ("A".equalsIgnoreCase(recordsArray.getJSONObject(i).getString("OPDTIMEFLAG")))
                            sectCode = "0" + recordsArray.getJSONObject(i).getString("OPDSECTION");
                        else if ("P".equalsIgnoreCase(recordsArray.getJSONObject(i).getString("OPDTIMEFLAG")))
                            sectCode = "1" + recordsArray.getJSONObject(i).getString("OPDSECTION");
                        else if ("N".equalsIgnoreCase(recordsArray.getJSONObject(i).getString("OPDTIMEFLAG")))
                            sectCode = "2" + recordsArray.getJSONObject(i).getString("OPDSECTION");
                        // Commas inside any server value would shift the fields when the string is
                        // split again below, since split is on commas.
                        String regInfoStr = "OK00,"       //  狀態,
                                + sectCode + ","            //  科別代號,
                                + recordsArray.getJSONObject(i).getString("SECTIONNMC") + ","           //  科別,
                                + recordsArray.getJSONObject(i).getString("OPDROOM") + ","             //  診別代號,
                                + recordsArray.getJSONObject(i).getString("OPDDRNMC") + ","           //  醫師姓名,
                                + recordsArray.getJSONObject(i).getString("OPDSEQ") + ","               //  號碼,
                                + myDataFormat_Input.format(pid_birth) + ","           //  生日,
                                + recordsArray.getJSONObject(i).getString("OPDDATE") + ","             //  日期,
                                + ((recordsArray.getJSONObject(i).getString("OPDROOMPLACE") == null || "null".equals(recordsArray.getJSONObject(i).getString("OPDROOMPLACE"))) ? "各診間" : recordsArray.getJSONObject(i).getString("OPDROOMPLACE")) + ","
                                + "0,"       //  當天-更新中第幾號,
                                + ","; // 11.無Phone SN

                        regInfoArray.add(regInfoStr
                                + id);
                    }
                }
            }
            if (regInfoArray.size() > 0) {

                String userID = KeyHelper.encryptBase64(this, id.getBytes());
                if (db == null) {
                    db = dbHelper.getWritableDatabase();
                }
                for (String tmpStr1 : regInfoArray) {
                    String tmpStr[] = tmpStr1.split(",\\s*");
                    if (tmpStr.length < 11) {
                        tmpStr = Arrays.copyOf(tmpStr, 11);
                        tmpStr[10] = "";
                    }
                    try {
                        Cursor cursor = db.rawQuery("SELECT _ID, regClassNo , regClassName , userId , userBirth , sectCode , sectName , sectRoom , docId , docName , regNo , regDate , hospital, phoneNum, posttime , currenttime , note "
                                        + " FROM regresult "
                                        + " WHERE userId = ? "
                                        + " AND sectCode = ? AND sectRoom = ? "
                                        + " AND hospital = ? "
                                        + "  AND date(regDate) = '" + myDataFormat_Output.format(myDataFormat_Input.parse(tmpStr[7])) + "'  "
                                        + " ORDER BY _ID DESC",
                                new String[]{userID,
                                        tmpStr[1], tmpStr[3],
                                        hospital});
                        if (cursor.getCount() <= 0) {
                            Resources resources = getResources();
                            ContentValues newValues = new ContentValues();
                            newValues.put("regClassNo", 0);
                            // Class name is looked up per hospital by resource name; if no array
                            // named queryMainGroup_ plus the hospital exists, getIdentifier
                            // returns 0 and getStringArray throws.
                            newValues.put("regClassName", resources.getStringArray(resources.getIdentifier("queryMainGroup_" + hospital, "array", "tw.com.quariren.QUAVIVEL"))[0]);
                            newValues.put("userId", userID);
                            // hisId reuses the encrypted ID here, whereas findRegData stores the
                            // encrypted name field.
                            newValues.put("hisId", userID);
                            newValues.put("userBirth", KeyHelper.encryptBase64(this, myDataFormat.format(pid_birth).getBytes()));
                            newValues.put("sectCode", tmpStr[1]);
                            newValues.put("sectName", tmpStr[2]);
                            newValues.put("sectRoom", tmpStr[3]);
                            newValues.put("docId", tmpStr[4]);
                            newValues.put("docName", tmpStr[4]);
                            newValues.put("regNo", tmpStr[5]);
                            newValues.put("regDate", myDataFormat.format(myDataFormat_Input.parse(tmpStr[7])));
                            newValues.put("hospital", hospital);
                            newValues.put("phoneNum", tmpStr[10]);
                            newValues.put("posttime", myDataFormat.format(new Date()));
                            db.insert("regresult", null, newValues);
                        } else {
                            db.execSQL(" UPDATE regresult SET regNo = ?, phoneNum = ? "
                                            + " WHERE userId = ? "
                                            + " AND sectCode = ? AND sectRoom = ? "
                                            + " AND hospital = ?"
                                            + " AND date(regDate) = '" + myDataFormat_Output.format(myDataFormat_Input.parse(tmpStr[7])) + "' ",
                                    new Object[]{tmpStr[5], tmpStr[10], userID, tmpStr[1], tmpStr[3], hospital});
                        }
                        cursor.close();

                        // 更新登入鍵盤
                        autoCompleteMaps.put(id.toUpperCase(), myDataFormat_Output.format(pid_birth));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                Intent callIntent = new Intent(PatientInfoMainActivity.this, QueryRegResultScrollActivity.class);
                Bundle params = new Bundle();
                params.putString("action", "find");
                // Passes the unfiltered records built from the JSON, including any whose date
                // failed to parse.
                params.putStringArrayList("ResultStringArrayList", regInfoArray);
                params.putString("hospital", hospital);
                params.putParcelable("oauthParcelable", oauthParcelable);
                callIntent.putExtras(params);
                startActivity(callIntent);
                finish();
            } else {
                new AlertDialog.Builder(PatientInfoMainActivity.this)
                        .setTitle("無任何掛號紀錄")
                        .setMessage("查無任何掛號紀錄。")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create().show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
