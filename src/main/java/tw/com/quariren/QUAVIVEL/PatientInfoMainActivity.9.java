package tw.com.quariren.QUAVIVEL;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tw.com.quariren.QUAVIVEL.finance.FinanceMainActivity;
import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.BilParcelable;
import tw.com.quariren.QUAVIVEL.om.PayParcelable;
import tw.com.quariren.QUAVIVEL.om.VhctPatientInfoParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;
import unnamed.BaseActivity;

public class PatientInfoMainActivity extends BaseActivity {

	/**
	 * Holds the device locale, which is used to pick the message language for server errors.
	 */
	private Locale locale = null;
	private String hospital;
	private WebAsyncExecutor webExecutor;

	private OAuthParcelable oauthParcelable;

	/**
	 * Asks the finance service for a patient's outstanding bills for one section. It then opens
	 * FinanceMainActivity with the parsed bills, or shows a dialog and closes this screen. This
	 * runs synchronously through webExecutor.post.
	 */
	private void findBillData(String sectId, String hisNo) {
		try {
			String phoneNum = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// The Android ID is the main device identifier. Only below API 29, and only when that
			// ID is empty, does the code try TelephonyManager.getDeviceId(). That call needs the
			// phone-state permission and throws SecurityException without it.
			if (Build.VERSION.SDK_INT < 29 && (phoneNum == null || phoneNum.length() <= 0)) {
				try {

					TelephonyManager phoneMgr = (TelephonyManager) this
							.getSystemService(Context.TELEPHONY_SERVICE);
					if (phoneMgr != null && phoneMgr.getDeviceId() != null
							&& phoneMgr.getDeviceId().length() > 0) {
						phoneNum = phoneMgr.getDeviceId();
					} else {
						// This re-reads the Android ID when the telephony ID is unavailable, so
						// phoneNum ends up with the same value it had before.
						phoneNum = Settings.Secure.getString(
								getContentResolver(), Settings.Secure.ANDROID_ID);
					}
				} catch (SecurityException ex) {
					// keep the Android ID read above
				}
			}
			// The device identifier is URL-encoded as UTF-8. When it is empty, the last form entry
			// is an empty string instead of a phonenum pair.
			String resultString = webExecutor
					.post("https://m.hospital.example:6443/MobileWeb/finance/findBilList3",
							new String[] {
									"phonetype=" + "Android",
									"hisid=" + hisNo,
									"sectid=" + sectId,
									(phoneNum != null && phoneNum.length() > 0 ? "phonenum="
											+ URLEncoder.encode(phoneNum,
													"UTF-8")
											: "") });

			// A null or empty reply, or a reply starting with "Error", is treated as a transport
			// failure. The dialog's OK button closes this activity.
			if (resultString == null || resultString.length() <= 0
					|| resultString.startsWith("Error")) {
				new AlertDialog.Builder(this)
						.setTitle(
								getResources()
										.getString(
												R.string.dialog_paint_info_main_bill_title3))
						.setMessage(
								getResources()
										.getString(
												R.string.dialog_paint_info_main_bill_message3))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(
								getResources()
										.getString(
												R.string.dialog_paint_info_main_bill_buttonOK),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
									}
								}).create().show();
			} else if ("null".equalsIgnoreCase(resultString.trim())) {
				new AlertDialog.Builder(this)
						.setTitle(
								getResources()
										.getString(
												R.string.dialog_paint_info_main_bill_title2))
						.setMessage(
								getResources()
										.getString(
												R.string.dialog_paint_info_main_bill_message2))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(
								getResources()
										.getString(
												R.string.dialog_paint_info_main_bill_buttonOK),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
									}
								}).create().show();
			} else {
				// A body that is not valid JSON, or that has no integer "status", throws
				// JSONException. That exception is only printed, so no dialog appears and the
				// activity stays open.
				JSONObject resultObj = new JSONObject(resultString);
				// Only status 0 opens the finance screen; any other status shows the server's
				// "message" text in a dialog and closes this activity.
				switch (resultObj.getInt("status")) {
				case 0:
					int bilType = 0;
					int amount = 0;
					String fiscid="";
					String gender="";
					String jsonString="";
					String[] sects = null;
					String[] sectNames = null;
					ArrayList<BilParcelable> outAccountInfoParcelables=new ArrayList<BilParcelable>();
					// The payload keys are checked in a fixed order: data, opddata, phybdata,
					// owedata, prebill, uagedata. Only the first non-null key is used, and bilType
					// records which one it was.
					if(!resultObj.isNull("data")){
						sects=new String[1];
						sectNames=new String[1];
						bilType = 2;//一般住院
						// getJSONObject and getString throw JSONException when a field is missing.
						// One absent field therefore stops the whole method without showing any
						// dialog.
						JSONObject bilObj = resultObj.getJSONObject("data");
						fiscid=bilObj.getString("fiscid");
						gender=bilObj.getString("gender");
						// The inpatient path has exactly one bill. amount is that bill's
						// total_amount, and sects and sectNames each hold one entry.
						amount =bilObj.getInt("total_amount");
						jsonString=bilObj.toString();
						 sects[0]=bilObj.getString("case_no");
						 sectNames[0] = bilObj.getString("nursing_station");
                    BilParcelable addItem=new BilParcelable();
                    addItem.setPatientInfo(new VhctPatientInfoParcelable(bilObj.getString("his_no"), bilObj.getString("idNo")));
                    addItem.setComeClinicDateString(bilObj.getString("discharge_date"));
                    // In this branch the bill record number and the fiscid both come from the same
                    // "fiscid" field.
                    addItem.setBillRecNo(bilObj.getString("fiscid"));
                    addItem.setFiscid(bilObj.getString("fiscid"));
                    addItem.setCategory("");
                    addItem.setNeedToPayAmount(String.valueOf(amount));
					addItem.setClinicDescription(bilObj.getString("nursing_station"));
                    addItem.setClinicNo(bilObj.getString("case_no"));
			 JSONArray recptDetailArray = bilObj.getJSONArray("recpt_detail");
				for (int j = 0; j < recptDetailArray.length(); j++) {
					int dueAmount = (int) (recptDetailArray
							.getJSONObject(j).getInt("amount"));
					// Each recpt_detail row becomes one PayParcelable holding its cname and
					// amount. It is tagged with the bill's fiscid so the line can be tied back to
					// its bill.
					addItem.getPayParcelables()
                        .add(new PayParcelable(recptDetailArray
                                .getJSONObject(j).getString("cname"),
                                recptDetailArray.getJSONObject(j)
                                        .getInt("amount"), fiscid));
				}
						outAccountInfoParcelables.add(addItem);
				

					}else if(!resultObj.isNull("opddata")){
						
						List<String> chkS=new ArrayList<String>();
						// One BilParcelable is built per row. The sects and sectNames arrays are
						// indexed by row position p, so they stay the same length as the JSON
						// array.
						JSONArray jsonArray=resultObj.getJSONArray("opddata");
						 sects=new String[jsonArray.length()];
						String itemFiscid=""; 
						 sectNames=new String[jsonArray.length()];
							for(int p=0;p<jsonArray.length();p++){
								 itemFiscid=jsonArray.getJSONObject(p).getString("fiscid");
								 gender=jsonArray.getJSONObject(p).getString("gender");
								 BilParcelable addItemOPD=new BilParcelable();
					                addItemOPD.setPatientInfo(new VhctPatientInfoParcelable(jsonArray.getJSONObject(p).getString("his_no"), jsonArray.getJSONObject(p).getString("idNo")));
					                addItemOPD.setComeClinicDateString(jsonArray.getJSONObject(p).getString("discharge_date"));
					                // The bill record number is built from discharge_date, section
					                // and his_no joined by "@". Changing the separator changes the
					                // value the finance screen receives.
					                addItemOPD.setBillRecNo(jsonArray.getJSONObject(p).getString("discharge_date")+"@"+jsonArray.getJSONObject(p).getString("section")+"@"+jsonArray.getJSONObject(p).getString("his_no"));
					                addItemOPD.setFiscid(jsonArray.getJSONObject(p).getString("fiscid"));
					                addItemOPD.setCategory(jsonArray.getJSONObject(p).getString("category"));
					                addItemOPD.setNeedToPayAmount(String.valueOf(jsonArray.getJSONObject(p).getInt("total_amount")));
									addItemOPD.setClinicDescription(jsonArray.getJSONObject(p).getString("arsbName"));
					                addItemOPD.setClinicNo(jsonArray.getJSONObject(p).getString("section"));
					                // The amount total and the sects/sectNames slots are filled
					                // only when this check passes. The list item below is added
					                // for every row either way, so each item keeps its own
					                // total_amount.
					                if(!chkS.contains(jsonArray.getJSONObject(p).getString("discharge_date")+"_"+
					                		jsonArray.getJSONObject(p).getString("section")+"_"+jsonArray.getJSONObject(p).getString("his_no"))){
					                	chkS.add(jsonArray.getJSONObject(p).getString("his_no")+"_"+jsonArray.getJSONObject(p).getString("section"));
					                	sects[p]=jsonArray.getJSONObject(p).getString("section");
					                	 sectNames[p]=jsonArray.getJSONObject(p).getString("arsbName");
					                	// amount is an int sum of total_amount across the counted
					                	// rows. Example: rows of 300 and 450 give 750.
					                	amount+=jsonArray.getJSONObject(p).getInt("total_amount");
					                }
								 JSONArray recptDetailArray = jsonArray.getJSONObject(p).getJSONArray("recpt_detail");
									for (int j = 0; j < recptDetailArray.length(); j++) {
										int dueAmount = (int) (recptDetailArray
												.getJSONObject(j).getInt("amount"));
										addItemOPD.getPayParcelables()
							            .add(new PayParcelable(recptDetailArray
							                    .getJSONObject(j).getString("cname"),
							                    recptDetailArray.getJSONObject(j)
							                            .getInt("amount"),itemFiscid));
									}
					                
					                outAccountInfoParcelables.add(addItemOPD);
							}
						bilType = 1;//門診
						// For the list branches, the fiscid passed on is the one from the last row
						// read. It is an empty string when the array is empty.
						fiscid=itemFiscid;
						jsonString=jsonArray.toString();
					}else if(!resultObj.isNull("phybdata")){
						List<String> chkS=new ArrayList<String>();
						JSONArray jsonArray=resultObj.getJSONArray("phybdata");
						 sects=new String[jsonArray.length()];
						String itemFiscid=""; 
						 sectNames=new String[jsonArray.length()];
							for(int p=0;p<jsonArray.length();p++){
								 itemFiscid=jsonArray.getJSONObject(p).getString("fiscid");
								 gender=jsonArray.getJSONObject(p).getString("gender");
								 BilParcelable addItemOPD=new BilParcelable();
					                addItemOPD.setPatientInfo(new VhctPatientInfoParcelable(jsonArray.getJSONObject(p).getString("his_no"), jsonArray.getJSONObject(p).getString("idNo")));
					                addItemOPD.setComeClinicDateString(jsonArray.getJSONObject(p).getString("discharge_date"));
					                // The health-check bill record number joins pbilsn, case_no
					                // and his_no with "_".
					                addItemOPD.setBillRecNo(jsonArray.getJSONObject(p).getString("pbilsn")+"_"+jsonArray.getJSONObject(p).getString("case_no")+"_"+jsonArray.getJSONObject(p).getString("his_no"));
					                addItemOPD.setFiscid(jsonArray.getJSONObject(p).getString("fiscid"));
					                addItemOPD.setCategory("");
					                addItemOPD.setNeedToPayAmount(String.valueOf(jsonArray.getJSONObject(p).getInt("total_amount")));
									addItemOPD.setClinicDescription(jsonArray.getJSONObject(p).getString("nursing_station")+"_"+jsonArray.getJSONObject(p).getString("bed")+"健檢");
					                addItemOPD.setClinicNo(jsonArray.getJSONObject(p).getString("case_no"));
					                if(!chkS.contains(jsonArray.getJSONObject(p).getString("discharge_date")+"_"+
					                		jsonArray.getJSONObject(p).getString("section")+"_"+jsonArray.getJSONObject(p).getString("his_no"))){
					                	chkS.add(jsonArray.getJSONObject(p).getString("his_no")+"_"+jsonArray.getJSONObject(p).getString("case_no"));
					                	sects[p]=jsonArray.getJSONObject(p).getString("case_no");
					                	 sectNames[p]=jsonArray.getJSONObject(p).getString("nursing_station");
					                	amount+=jsonArray.getJSONObject(p).getInt("total_amount");
					                }
								 JSONArray recptDetailArray = jsonArray.getJSONObject(p).getJSONArray("recpt_detail");
									for (int j = 0; j < recptDetailArray.length(); j++) {
										int dueAmount = (int) (recptDetailArray
												.getJSONObject(j).getInt("amount"));
										addItemOPD.getPayParcelables()
							            .add(new PayParcelable(recptDetailArray
							                    .getJSONObject(j).getString("cname"),
							                    recptDetailArray.getJSONObject(j)
							                            .getInt("amount"),itemFiscid));
									}
					                
					                outAccountInfoParcelables.add(addItemOPD);
							}
						bilType = 3;//健檢
						fiscid=itemFiscid;
						jsonString=jsonArray.toString();
					}else if(!resultObj.isNull("owedata")){
						List<String> chkS=new ArrayList<String>();
						JSONArray jsonArray=resultObj.getJSONArray("owedata");
						 sects=new String[jsonArray.length()];
						String itemFiscid=""; 
						 sectNames=new String[jsonArray.length()];
							for(int p=0;p<jsonArray.length();p++){
								 itemFiscid=jsonArray.getJSONObject(p).getString("fiscid");
								 gender=jsonArray.getJSONObject(p).getString("gender");
								 BilParcelable addItemOPD=new BilParcelable();
					                addItemOPD.setPatientInfo(new VhctPatientInfoParcelable(jsonArray.getJSONObject(p).getString("his_no"), jsonArray.getJSONObject(p).getString("idNo")));
					                addItemOPD.setComeClinicDateString(jsonArray.getJSONObject(p).getString("discharge_date"));
					                addItemOPD.setBillRecNo(jsonArray.getJSONObject(p).getString("his_no")+"_"+jsonArray.getJSONObject(p).getString("section"));
					                addItemOPD.setFiscid(jsonArray.getJSONObject(p).getString("fiscid"));
					                addItemOPD.setCategory("");
					                addItemOPD.setNeedToPayAmount(String.valueOf(jsonArray.getJSONObject(p).getInt("total_amount")));
									addItemOPD.setClinicDescription(jsonArray.getJSONObject(p).getString("arsbName"));
					                addItemOPD.setClinicNo(jsonArray.getJSONObject(p).getString("section"));
					                if(!chkS.contains(jsonArray.getJSONObject(p).getString("discharge_date")+"_"+
					                		jsonArray.getJSONObject(p).getString("section")+"_"+jsonArray.getJSONObject(p).getString("his_no"))){
					                	chkS.add(jsonArray.getJSONObject(p).getString("his_no")+"_"+jsonArray.getJSONObject(p).getString("section"));
					                	sects[p]=jsonArray.getJSONObject(p).getString("section");
					                	 sectNames[p]=jsonArray.getJSONObject(p).getString("section");//科別
					                	amount+=jsonArray.getJSONObject(p).getInt("total_amount");
					                }
								 JSONArray recptDetailArray = jsonArray.getJSONObject(p).getJSONArray("recpt_detail");
									for (int j = 0; j < recptDetailArray.length(); j++) {
										int dueAmount = (int) (recptDetailArray
												.getJSONObject(j).getInt("amount"));
										addItemOPD.getPayParcelables()
							            .add(new PayParcelable(recptDetailArray
							                    .getJSONObject(j).getString("cname"),
							                    recptDetailArray.getJSONObject(j)
							                            .getInt("amount"),itemFiscid));
									}
					                
					                outAccountInfoParcelables.add(addItemOPD);
							}
						bilType = 4;
						fiscid=itemFiscid;
						jsonString=jsonArray.toString();
					}else if(!resultObj.isNull("prebill")){
						List<String> chkS=new ArrayList<String>();
						JSONArray jsonArray=resultObj.getJSONArray("prebill");
						 sects=new String[jsonArray.length()];
						String itemFiscid=""; 
						 sectNames=new String[jsonArray.length()];
							for(int p=0;p<jsonArray.length();p++){
								 itemFiscid=jsonArray.getJSONObject(p).getString("fiscid");
								 // gender may be absent for prebill rows, so it falls back to an
								 // empty string here instead of throwing JSONException.
								 gender=jsonArray.getJSONObject(p).isNull("gender")?"":jsonArray.getJSONObject(p).getString("gender");
								 BilParcelable addItemOPD=new BilParcelable();
					                addItemOPD.setPatientInfo(new VhctPatientInfoParcelable(jsonArray.getJSONObject(p).getString("his_no"), jsonArray.getJSONObject(p).getString("idNo")));
					                addItemOPD.setComeClinicDateString(jsonArray.getJSONObject(p).getString("discharge_date"));
					                addItemOPD.setBillRecNo(jsonArray.getJSONObject(p).getString("orderid"));//帳單號
					                addItemOPD.setFiscid(jsonArray.getJSONObject(p).getString("fiscid"));
					                addItemOPD.setCategory("");
					                addItemOPD.setNeedToPayAmount(String.valueOf(jsonArray.getJSONObject(p).getInt("total_amount")));
									addItemOPD.setClinicDescription(jsonArray.getJSONObject(p).getString("nursing_station")+"_"+jsonArray.getJSONObject(p).getString("bed")+"預繳");
					                addItemOPD.setClinicNo(jsonArray.getJSONObject(p).getString("case_no"));
					                // The prebill and uagedata branches count each orderid once
					                // toward amount. Example: rows with orderid A (100), A (100)
					                // and B (50) give amount 150, but all three rows still become
					                // list items.
					                if(!chkS.contains(jsonArray.getJSONObject(p).getString("orderid"))){
					                	chkS.add(jsonArray.getJSONObject(p).getString("orderid"));
					                	sects[p]=jsonArray.getJSONObject(p).getString("case_no");
					                	 sectNames[p]=jsonArray.getJSONObject(p).getString("nursing_station");
					                	amount+=jsonArray.getJSONObject(p).getInt("total_amount");
					                }
								 JSONArray recptDetailArray = jsonArray.getJSONObject(p).getJSONArray("recpt_detail");
									for (int j = 0; j < recptDetailArray.length(); j++) {
										int dueAmount = (int) (recptDetailArray
												.getJSONObject(j).getInt("amount"));
										addItemOPD.getPayParcelables()
							            .add(new PayParcelable(recptDetailArray
							                    .getJSONObject(j).getString("cname"),
							                    recptDetailArray.getJSONObject(j)
							                            .getInt("amount"),itemFiscid));
									}
					                
					                outAccountInfoParcelables.add(addItemOPD);
							}
						bilType = 5;//預繳
						fiscid=itemFiscid;
						jsonString=jsonArray.toString();
					}else if(!resultObj.isNull("uagedata")){
						List<String> chkS=new ArrayList<String>();
						JSONArray jsonArray=resultObj.getJSONArray("uagedata");
						 sects=new String[jsonArray.length()];
						String itemFiscid=""; 
						 sectNames=new String[jsonArray.length()];
							for(int p=0;p<jsonArray.length();p++){
								 itemFiscid=jsonArray.getJSONObject(p).getString("fiscid");
								 gender=jsonArray.getJSONObject(p).isNull("gender")?"":jsonArray.getJSONObject(p).getString("gender");
								 BilParcelable addItemOPD=new BilParcelable();
					                addItemOPD.setPatientInfo(new VhctPatientInfoParcelable(jsonArray.getJSONObject(p).getString("his_no"), jsonArray.getJSONObject(p).getString("idNo")));
					                addItemOPD.setComeClinicDateString(jsonArray.getJSONObject(p).getString("discharge_date"));
					                addItemOPD.setBillRecNo(jsonArray.getJSONObject(p).getString("orderid"));//帳單號
					                addItemOPD.setFiscid(jsonArray.getJSONObject(p).getString("fiscid"));
					                addItemOPD.setCategory("");
					                addItemOPD.setNeedToPayAmount(String.valueOf(jsonArray.getJSONObject(p).getInt("total_amount")));
									addItemOPD.setClinicDescription(jsonArray.getJSONObject(p).getString("his_no")+"_"+jsonArray.getJSONObject(p).getString("discharge_date")+"遊藝居日間照顧中心");
					                addItemOPD.setClinicNo(jsonArray.getJSONObject(p).getString("case_no"));
					                if(!chkS.contains(jsonArray.getJSONObject(p).getString("orderid"))){
					                	chkS.add(jsonArray.getJSONObject(p).getString("orderid"));
					                	sects[p]=jsonArray.getJSONObject(p).getString("chgYM");
					                	 sectNames[p]=jsonArray.getJSONObject(p).getString("section");//科別
					                	amount+=jsonArray.getJSONObject(p).getInt("total_amount");
					                }
								 JSONArray recptDetailArray = jsonArray.getJSONObject(p).getJSONArray("recpt_detail");
									for (int j = 0; j < recptDetailArray.length(); j++) {
										int dueAmount = (int) (recptDetailArray
												.getJSONObject(j).getInt("amount"));
										addItemOPD.getPayParcelables()
							            .add(new PayParcelable(recptDetailArray
							                    .getJSONObject(j).getString("cname"),
							                    recptDetailArray.getJSONObject(j)
							                            .getInt("amount"),itemFiscid));
									}
					                
					                outAccountInfoParcelables.add(addItemOPD);
							}
						bilType = 7;//遊藝居
						fiscid=itemFiscid;
						jsonString=jsonArray.toString();
					}
					Intent intent = new Intent(this,
							FinanceMainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("hospital", hospital);
					bundle.putString("hisNo", hisNo);
					bundle.putString("action", "bill");
	                bundle.putString("fiscid", fiscid);
	                bundle.putString("gender", gender);
					bundle.putInt("amount", amount);
					bundle.putInt("bilType", bilType);
					bundle.putString("hospital", hospital);
					bundle.putParcelable("oauthParcelable",
							oauthParcelable);
					bundle.putString("json", jsonString);
					// The section extras are added only when a branch filled the arrays. For the
					// list branches, an entry skipped by the duplicate check leaves a null slot at
					// its index. TextUtils.join writes such a slot as the text "null".
					if(sects!=null){
					bundle.putString("section",TextUtils.join("、",sects));
					bundle.putStringArray("sects", sects);//項目代碼
					bundle.putStringArray("sectNames", sectNames);//項目名稱
					}
					// The list of built bills travels as parcelables next to the raw JSON string,
					// so the receiver gets both the parsed items and the source data.
					bundle.putParcelableArrayList("outAccountInfoParcelables", outAccountInfoParcelables);
					
					intent.putExtras(bundle);
					// REORDER_TO_FRONT brings an existing FinanceMainActivity forward instead of
					// stacking a new one. finish() then removes this screen so Back does not
					// return to it.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
					break;
				default:
					String message = resultObj.getString("message");
					// The English replacement applies only to this one known Chinese message, and
					// only when the device language is not Chinese. All other server messages are
					// shown unchanged. locale must be set before this point or the call throws.
					if(!"zh".equalsIgnoreCase(locale.getLanguage()) && "無門診或住院繳費金額。".equalsIgnoreCase(message)){
						message="There is no any payment.";
					}
					new AlertDialog.Builder(this)
							.setTitle(
									getResources()
											.getString(
													R.string.dialog_paint_info_main_bill_title1))
							.setMessage(message)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(
									getResources()
											.getString(
													R.string.dialog_paint_info_main_bill_buttonOK),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).create().show();
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
