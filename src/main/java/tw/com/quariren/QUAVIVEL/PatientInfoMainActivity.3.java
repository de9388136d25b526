package tw.com.quariren.QUAVIVEL;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tw.com.quariren.QUAVIVEL.finance.HppPayMainActivity;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.FinancePayListReport;
import tw.com.quariren.QUAVIVEL.om.RegPharmaParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;
import unnamed.BaseActivity;
import unnamed.ContentValuesUtil;

public class PatientInfoMainActivity extends BaseActivity {
	private WebAsyncExecutor webExecutor;
	private String hospital;
	private OAuthParcelable oauthParcelable;
	private Calendar birthCal;
	
	/**
	 * birthYear is accepted but not sent; the server matches on ID, month and day only.
	 */
	private void findExamData(String idNo, int birthYear, int birthMonth, int birthDay) {
		String resultString = webExecutor.post("https://m.hospital.example:6443/MobileWeb/register/sdfind",
				new String[] {"id=" + idNo, 
				ContentValuesUtil.concat(birthMonth, "selMonth="), 
				ContentValuesUtil.concat(birthDay, "selDay=")});
		ArrayList<String> examArrayList = new ArrayList<>();
		// A body of the literal word "null", in any case and with surrounding whitespace, is
		// treated as no data.
		if(null != resultString && resultString.length() >0 && !"null".equalsIgnoreCase(resultString.trim())) {
			String[] resultStringArray = resultString.split("\n");
			for(String examString : resultStringArray) {
				// Only lines holding a comma after the first character are considered; blank lines
				// and header-like lines without commas are dropped here.
				if(examString.lastIndexOf(",") > 0) {
					// Carriage returns are removed so CRLF responses split on "\n" do not leave a
					// trailing "\r" inside the last field.
					examString = examString.replace("\r", "");
					String[] examStringArray = examString.split(",\\s*");
					// A line is kept only with at least five comma-separated fields and a
					// non-blank first field; shorter lines are silently ignored.
					if(examStringArray.length >= 5 && examStringArray[0].trim().length() >0) {
						// The stored string is the line with carriage returns removed, not the
						// split fields, so any spaces after commas stay in it.
						examArrayList.add(examString + ",0200000001," + idNo);
					}
				}
			}
		}
		
		if(examArrayList.size() > 0) {
			Intent showExamResultIntent = new Intent(this, QueryRegResultScrollActivity.class);
			Bundle showExamResultBundle = new Bundle();
			showExamResultBundle.putString("action", "examfind");
			showExamResultBundle.putStringArrayList("ResultStringArrayList", examArrayList);	
			showExamResultBundle.putString("hospital", hospital);
			showExamResultBundle.putParcelable("oauthParcelable", oauthParcelable);
			showExamResultBundle.putString("idNo", idNo);
			// birthCal must already be set before any query runs; it is passed on as epoch
			// milliseconds.
			showExamResultBundle.putLong("birthLong", birthCal.getTime().getTime());
			showExamResultIntent.putExtras(showExamResultBundle);
    		// NO_HISTORY keeps the result screen off the back stack, and this activity finishes
    		// right after, so Back does not return to either.
    		showExamResultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    		showExamResultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		startActivity(showExamResultIntent);
    		finish();
		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("無任何門診排檢")
			.setMessage("查無任何門診排檢。")
			.setIcon(android.R.drawable.ic_dialog_alert);
			b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			});
			AlertDialog exitAlertDialog = b.create();
			exitAlertDialog.show();
		}
	}
	
	private void findExamJSONData(String idNo, int birthYear, int birthMonth, int birthDay) {
		try {
			String resultString = webExecutor.post("https://www.branch-hospital.example:443/IdxGp3/webreg/appws/QryExamSchedule.ashx", 
					new String[] {"IDNO=" + idNo,
					"BIRTHDT=" + String.format("%02d", birthYear) + String.format("%02d", birthMonth) + String.format("%02d", birthDay)});
			
			ArrayList<String> examArrayList = new ArrayList<>();
			if(null != resultString && resultString.length() >0) {
				JSONObject responseJSONObject = new JSONObject(resultString);
				// Only the string "true", case-insensitively, counts as success; any other SRESULT
				// value goes to the message branch.
				if("true".equalsIgnoreCase(responseJSONObject.getString("SRESULT"))) {
					JSONArray resultJSONArray = responseJSONObject.getJSONArray("RECORDS");
					for(int i = 0; i < resultJSONArray.length(); i++) {
						// Each row starts with the hospitalHashMap value for the current hospital;
						// if that key is absent, the row begins with the text "null".
						String examString = MainActivity.hospitalHashMap.get(hospital);
						// SchDate is split as 3+2+rest characters, so "1130415" becomes
						// "113-04-15"; a value shorter than five characters throws
						// StringIndexOutOfBoundsException, which the JSONException handler does
						// not catch.
						examString = examString + 
								"," + resultJSONArray.getJSONObject(i).getString("SchDate").substring(0,3) +
								"-" + resultJSONArray.getJSONObject(i).getString("SchDate").substring(3,5) +
								"-" + resultJSONArray.getJSONObject(i).getString("SchDate").substring(5);
						// SchTime is split after two characters, so "0930" becomes "09:30"; a
						// value under two characters throws out of this method.
						examString = examString +
								"," + resultJSONArray.getJSONObject(i).getString("SchTime").substring(0,2) +
								":" + resultJSONArray.getJSONObject(i).getString("SchTime").substring(2);
						examString = examString + 
								"," + resultJSONArray.getJSONObject(i).getString("ExamLoc");
						examString = examString + 
								"," + resultJSONArray.getJSONObject(i).getString("AppDRName");
						examString = examString + 
								"," + resultJSONArray.getJSONObject(i).getString("ExamOrderName");
						// Rows from this source end with the code 0200000002 and the ID, while the
						// text-based query appends 0200000001, so the result screen gets the same
						// trailing layout from both.
						examString = examString + ",0200000002," + idNo;
						examArrayList.add(examString);
					}
				} else {
					// When the failure carries a non-empty SMESSAGE, that text is shown and the
					// method returns; with no message it falls through to the generic "no exams"
					// dialog.
					if(!responseJSONObject.isNull("SMESSAGE") && responseJSONObject.getString("SMESSAGE").length() > 0) {
						AlertDialog.Builder b = new AlertDialog.Builder(this);
						b.setTitle("門診排檢查詢訊息")
						.setMessage(responseJSONObject.getString("SMESSAGE"))
						.setIcon(android.R.drawable.ic_dialog_alert);
						b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						});
						AlertDialog exitAlertDialog = b.create();
						exitAlertDialog.show();
						// Returning here skips the empty-list dialog so the user sees only the
						// server message.
						return;
					}
				}
			}
			
			if(examArrayList.size() > 0) {
				Intent showExamResultIntent = new Intent(this, QueryRegResultScrollActivity.class);
				Bundle showExamResultBundle = new Bundle();
				showExamResultBundle.putString("action", "examfind");
				showExamResultBundle.putStringArrayList("ResultStringArrayList", examArrayList);
				showExamResultBundle.putString("hospital", hospital);
				showExamResultBundle.putParcelable("oauthParcelable", oauthParcelable);
				showExamResultBundle.putString("idNo", idNo);
				showExamResultBundle.putLong("birthLong", birthCal.getTime().getTime());
				showExamResultIntent.putExtras(showExamResultBundle);
	    		showExamResultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    		showExamResultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    		startActivity(showExamResultIntent);
	    		finish();
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("無任何門診排檢")
				.setMessage("查無任何門診排檢。")
				.setIcon(android.R.drawable.ic_dialog_alert);
				b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				AlertDialog exitAlertDialog = b.create();
				exitAlertDialog.show();
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void findPayListData(String idNo, int birthYear, int birthMonth, int birthDay) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// TransDatetime is read as GMT+8 wall-clock time, whatever the device time zone is.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {

			String resultString = webExecutor.post("https://m.hospital.example:6443/MobileWeb/finance/hpppaylist", 
					new String[] {"idno=" + idNo,
					"birthdate=" + String.format("%04d%02d%02d", birthYear, birthMonth, birthDay),
					"hospital=" + hospital});

			ArrayList<FinancePayListReport> paylistArrayList = new ArrayList<>();
			if(null != resultString && resultString.length() >0) {
				JSONObject responseJSONObject = new JSONObject(resultString);
				if("Y".equalsIgnoreCase(responseJSONObject.getString("isSuccess"))) {
					JSONArray resultJSONArray = responseJSONObject.getJSONArray("resultList");
					for(int i = 0; i < resultJSONArray.length(); i++) {
						paylistArrayList.add(new FinancePayListReport(
								(resultJSONArray.getJSONObject(i).isNull("FiscId") ? "" : resultJSONArray.getJSONObject(i).getString("FiscId").trim()), 
								resultJSONArray.getJSONObject(i).getString("OrderId").trim(), 
								Float.parseFloat(resultJSONArray.getJSONObject(i).getString("Amount").trim()), 
								sdf.parse(resultJSONArray.getJSONObject(i).getString("TransDatetime").trim()),
								resultJSONArray.getJSONObject(i).getString("SectCode").trim(),
								(resultJSONArray.getJSONObject(i).isNull("SectName") ? "" : resultJSONArray.getJSONObject(i).getString("SectName").trim())));
					}
				} else if(!responseJSONObject.isNull("message") && responseJSONObject.getString("message").length() > 0) {
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setTitle("查無6個月內使用「行動繳費」紀錄。")
					.setMessage(responseJSONObject.getString("message"))
					.setIcon(android.R.drawable.ic_dialog_alert);
					b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					AlertDialog exitAlertDialog = b.create();
					exitAlertDialog.show();
					return;
				}
			}
			
			if(paylistArrayList.size() > 0) {
				Intent showPayListResultIntent = new Intent(this, HppPayMainActivity.class);
				Bundle showPayListResultBundle = new Bundle();
				showPayListResultBundle.putString("action", "paylist");
				showPayListResultBundle.putParcelableArrayList("ResultParcelableArrayList", paylistArrayList);
				showPayListResultBundle.putString("hospital", hospital);
				showPayListResultBundle.putParcelable("oauthParcelable", oauthParcelable);
				showPayListResultIntent.putExtras(showPayListResultBundle);
				showPayListResultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				showPayListResultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(showPayListResultIntent);
				finish();
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("無任何手機繳費紀錄。")
				.setMessage("無任何手機繳費紀錄。")
				.setIcon(android.R.drawable.ic_dialog_alert);
				b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				AlertDialog exitAlertDialog = b.create();
				exitAlertDialog.show();
			}
		} catch(ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void findGandauPayListData(String idNo, int birthYear, int birthMonth, int birthDay) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// The dates use GMT+8 so the six-month window follows that calendar day, not the device's.
		Calendar todayCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		
		// Query range: the last six months up to today
		String queryEndDateString= sdf.format(todayCal.getTime());
		// Calendar month arithmetic clamps the day, so 31 August minus six months gives 28 or 29
		// February.
		todayCal.add(Calendar.MONTH, -6);
		String queryBeginDateString = sdf.format(todayCal.getTime());

		try {
			String resultString = webExecutor.json("https://www.branch-hospital.example:443/eBill/GetReceiptList", null, null, "application/json", 
					"{\"KioskNo\":\"APP\",\"AccountID\":\"" + idNo + "\",\"BeginDate\":\"" + queryBeginDateString + "\",\"EndDate\":\"" + queryEndDateString + "\"}");

			ArrayList<FinancePayListReport> paylistArrayList = new ArrayList<>();
			if(null != resultString && resultString.length() >0) {
				JSONObject responseJSONObject = new JSONObject(resultString);
				// getBoolean accepts a JSON boolean or the strings "true"/"false"; a missing key
				// throws JSONException and nothing is shown.
				if(responseJSONObject.getBoolean("IsCorrect")) {
					JSONArray resultJSONArray = responseJSONObject.getJSONArray("SpecialInfo");
					for(int i = 0; i < resultJSONArray.length(); i++) {
						paylistArrayList.add(new FinancePayListReport(
								(resultJSONArray.getJSONObject(i).isNull("BillRecNo") ? "" : resultJSONArray.getJSONObject(i).getString("BillRecNo").trim()), 
								resultJSONArray.getJSONObject(i).getString("ClinicNo").trim(), 
								resultJSONArray.getJSONObject(i).getInt("NeedToPayAmount"), 
								sdf.parse(resultJSONArray.getJSONObject(i).getString("ComeClinicDateString").trim()),
								resultJSONArray.getJSONObject(i).getString("ClinicDescription").trim(),
								(resultJSONArray.getJSONObject(i).isNull("ClinicDescription") ? "" : resultJSONArray.getJSONObject(i).getString("ClinicDescription").trim())));
					}
				} else if(!responseJSONObject.isNull("message") && responseJSONObject.getString("message").length() > 0) {
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setTitle("查無已繳費用")
					.setMessage(responseJSONObject.getString("message"))
					.setIcon(android.R.drawable.ic_dialog_alert);
					b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					AlertDialog exitAlertDialog = b.create();
					exitAlertDialog.show();
					return;
				}
			}
			
			if(paylistArrayList.size() > 0) {
				Intent showPayListResultIntent = new Intent(this, HppPayMainActivity.class);
				Bundle showPayListResultBundle = new Bundle();
				showPayListResultBundle.putString("action", "paylist");
				showPayListResultBundle.putParcelableArrayList("ResultParcelableArrayList", paylistArrayList);
				showPayListResultBundle.putString("hospital", hospital);
				showPayListResultBundle.putParcelable("oauthParcelable", oauthParcelable);
				showPayListResultIntent.putExtras(showPayListResultBundle);
				showPayListResultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				showPayListResultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(showPayListResultIntent);
				finish();
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("無任何手機繳費紀錄。")
				.setMessage("無任何手機繳費紀錄。")
				.setIcon(android.R.drawable.ic_dialog_alert);
				b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				AlertDialog exitAlertDialog = b.create();
				exitAlertDialog.show();
			}
		} catch(ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void findPharmaJSONData(String idNo, int birthYear, int birthMonth, int birthDay) {
		try {
			String resultString = webExecutor.post("https://m.hospital.example:6443/MobileWeb/register/arsbs", 
					new String[] { 
					"id=" + idNo, 
					"selMonth=" + String.format("%02d", birthMonth),
					"selDay=" + String.format("%02d", birthDay) });

			ArrayList<RegPharmaParcelable> regPharmaArrayList = new ArrayList<>();
			if(null != resultString && resultString.length() >0) {
				JSONObject responseJSONObject = new JSONObject(resultString);
				if("Y".equalsIgnoreCase(responseJSONObject.getString("isSuccess"))) {
					JSONArray resultJSONArray = responseJSONObject.getJSONArray("resultList");
					for(int i = 0; i < resultJSONArray.length(); i++) {
						// The hospital name is looked up on each row, but the value is not passed
						// into the record.
						String queryHoseStringName = MainActivity.hospitalHashMap.get(hospital);
						regPharmaArrayList.add(new RegPharmaParcelable(
								resultJSONArray.getJSONObject(i).getString("Arspdate").trim(),
								resultJSONArray.getJSONObject(i).getString("Arwseq").trim(),
								resultJSONArray.getJSONObject(i).getString("Arnhist").trim(),
								resultJSONArray.getJSONObject(i).getString("Arsbdate").trim(),
								resultJSONArray.getJSONObject(i).getString("Arnsect").trim(),
								resultJSONArray.getJSONObject(i).getString("Arspsect").trim(),
								resultJSONArray.getJSONObject(i).getString("Arnhdsta").trim(),
								resultJSONArray.getJSONObject(i).getString("Arspstatus").trim(),
								resultJSONArray.getJSONObject(i).getString("Sectnm").trim()));
					}
				} else if(!responseJSONObject.isNull("message") && responseJSONObject.getString("message").length() > 0) {
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setTitle("無慢性處方箋")
					.setMessage(responseJSONObject.getString("message"))
					.setIcon(android.R.drawable.ic_dialog_alert);
					b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					AlertDialog exitAlertDialog = b.create();
					exitAlertDialog.show();
					return;
				}
			}
			
			if(regPharmaArrayList.size() > 0) {
				Intent showRegPharmaIntent = new Intent(this, RegPharmaMainActivity.class);
				Bundle showRegPharmaBundle = new Bundle();
				showRegPharmaBundle.putString("action", "regpharma");
				showRegPharmaBundle.putParcelableArrayList("regPharmas", regPharmaArrayList);
				showRegPharmaBundle.putString("hospital", hospital);
				showRegPharmaBundle.putParcelable("oauthParcelable", oauthParcelable);
				showRegPharmaIntent.putExtras(showRegPharmaBundle);
				showRegPharmaIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				showRegPharmaIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(showRegPharmaIntent);
				finish();
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("無慢性處方箋")
				.setMessage("無任何慢性處方箋可供預約。")
				.setIcon(android.R.drawable.ic_dialog_alert);
				b.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Unlike the other empty-result dialogs, this one only dismisses, so the
						// user stays on this screen.
						dialog.dismiss();
					}
				});
				AlertDialog exitAlertDialog = b.create();
				exitAlertDialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
