/*
 * Binds each row of a registration-result list. It extends SimpleAdapter, so the base class fills
 * the text views from each row map, and this class then adjusts the row for the action mode and
 * hospital code given at construction. A row map may hold a "rawData" string, which is split on
 * commas into positional fields. Those fields decide which calendar, alarm and cancel buttons are
 * live and also feed the re-booking flow. Clicks are passed to handler methods on
 * QueryRegResultMainActivity, which the context must be, because every listener casts mContext to
 * that class. In "dbfind" mode rows can also be deleted from the shared list, or re-booked, which
 * ends this activity and opens QueryRegMainActivity.
 */
package tw.com.quariren.QUAVIVEL;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;

public class QueryRegResultMainAdapter extends SimpleAdapter {
	/**
	 * Every click path casts this to QueryRegResultMainActivity, so the adapter only works when
	 * built with that activity as its context.
	 */
	private Context mContext;
	private int mResource;
	/**
	 * Compared case-insensitively with "quavivel", "tyvh" and the other codes below; it picks
	 * whether the alarm is available, the navigation target and the resource array name used when
	 * re-booking.
	 */
	private String hospital;
	/**
	 * The modes checked are "examfind", "find" and "dbfind". Any other value gets the default
	 * labels, with no navigation or delete button.
	 */
	private String action;
    public LayoutInflater inflater;
    /**
     * Kept so rows can be removed by index; it is the same list the base class reads, so a removal
     * changes what the list shows.
     */
    private List data;
    
	public QueryRegResultMainAdapter(Context context,List<? extends Map<String, ?>> data,String hospital,String action, int resource, String[] from,int[] to) { 
		super(context, data, resource, from, to); 
		this.mContext = context;
		this.mResource = resource;
		this.hospital = hospital;
		this.action = action;
		this.data = data;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		// The base class inflates or reuses the row and rebinds the mapped values on every call,
		// so the getText reads below see fresh values and the prefixes added later do not pile up
		// on recycled views.
		View resultView = super.getView(position, convertView, parent);
		
		TextView tRoom,tDoc,tRegNo,tAddr;
		tRoom = (TextView)resultView.findViewById(R.id.resultRoom);
		tDoc = (TextView)resultView.findViewById(R.id.resultDoc);
		tRegNo = (TextView)resultView.findViewById(R.id.resultRegNo);
		tAddr = (TextView)resultView.findViewById(R.id.resultAddr);
		// Captured as a final local so the navigation click uses this row's address text, not
		// whatever a recycled view shows later.
		final String addr = tAddr.getText().toString();
		
		if ("examfind".equalsIgnoreCase(action))
		{
			tDoc.setVisibility(View.GONE);
		}
		else
		{
			// For example, a bound room value of 12 becomes 第12診間.
			tRoom.setText("第" + tRoom.getText() + "診間");
			tDoc.setText("醫師：" + tDoc.getText());
			tRegNo.setText("預約號碼：" + tRegNo.getText());
		}

		HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
		// Rows without a non-empty rawData skip all button setup below.
		if (item != null && item.get("rawData") != null && item.get("rawData").toString().length() > 0)
		{
			// The separator is a comma followed by optional spaces, so "OK00, 01,X" gives three
			// fields. The code uses index 0 for the status compare, 1 to 4 for the re-booking
			// fields, 7 for the date, 9 for the -999 check and the second-to-last index for the
			// alarm.
			final String[] rawData = item.get("rawData").toString().split(",\\s*");
			Button btnCalendar = (Button)resultView.findViewById(R.id.btnCalendar);
			btnCalendar.setEnabled(true);
			// The row position is carried in the tag so the activity handler can tell which row
			// was clicked.
			btnCalendar.setTag(position);
			btnCalendar.setBackgroundResource(R.mipmap.calendar);
			btnCalendar.setOnClickListener(new View.OnClickListener(){
				public void onClick(final View view) {
					if ("examfind".equalsIgnoreCase(action))
						((QueryRegResultMainActivity)mContext).btnGoogleCalExamClickHandler(view);
					else	// 設定google日曆
						((QueryRegResultMainActivity)mContext).btnGoogleCalClickHandler(view);	
				}
			});
			
			Button btnGcm = (Button)resultView.findViewById(R.id.btnGcm);
			if ("quavivel".equalsIgnoreCase(hospital))
			{
				// A non-empty second-to-last field gives the alarm icon and the tag "position,0";
				// an empty one gives alarm1 and "position,1". For example, with 12 fields index 10
				// is checked, and row 3 is tagged "3,0".
				if (rawData[rawData.length - 2] != null && rawData[rawData.length - 2].length() > 0)
				{
					btnGcm.setBackgroundResource(R.mipmap.alarm);
					btnGcm.setTag(position + ",0");
					btnGcm.setEnabled(true);
				}
				else
				{
					btnGcm.setBackgroundResource(R.mipmap.alarm1);
					btnGcm.setTag(position + ",1");
					btnGcm.setEnabled(true);
				}
				
				btnGcm.setOnClickListener(new View.OnClickListener(){
					public void onClick(final View view) {
						((QueryRegResultMainActivity)mContext).btnGcmClickHandler(view);
					}
				});
			}
			else 
			{
				// Other hospitals get a disabled alarm button with its listener removed.
				btnGcm.setOnClickListener(null);
				btnGcm.setEnabled(false);
				btnGcm.setBackgroundResource(R.mipmap.alarm2);
			}
			
			Button btnCancel = (Button)resultView.findViewById(R.id.btnCancel);
			btnCancel.setTag(position);
			
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
				Calendar cNow = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
				Calendar cReg = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
				// The field at index 7 is parsed as yyyyMMdd. Today is compared with it field by
				// field (year, month, day) in GMT+8, so the time of day does not matter.
				cReg.setTime(df.parse(rawData[7]));
				
				// 當日且狀態為-999時，停用所有按鈕
				if (cNow.get(Calendar.YEAR) == cReg.get(Calendar.YEAR) && cNow.get(Calendar.MONTH) == cReg.get(Calendar.MONTH) &&
						cNow.get(Calendar.DATE) == cReg.get(Calendar.DATE) && "-999".equalsIgnoreCase(rawData[9]))
				{
					btnGcm.setOnClickListener(null);
					btnGcm.setEnabled(false);
					btnGcm.setBackgroundResource(R.mipmap.alarm2);
					
					btnCancel.setOnClickListener(null);
					btnCancel.setEnabled(false);
					btnCancel.setBackgroundResource(R.mipmap.cancel1);
					
					btnCalendar.setOnClickListener(null);
					btnCalendar.setEnabled(false);
					btnCalendar.setBackgroundResource(R.mipmap.calendar2);
				}
				else if ("OK00".equalsIgnoreCase(rawData[0].trim()))
				{
					btnCancel.setEnabled(true);
					btnCancel.setBackgroundResource(R.mipmap.cancel);
					btnCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							((QueryRegResultMainActivity)mContext).btnCancelClickHandler(view);
						}
					});
				}
				else if ("OK10".equalsIgnoreCase(rawData[0].trim()))
				{
					btnGcm.setOnClickListener(null);
					btnGcm.setEnabled(false);
					btnGcm.setBackgroundResource(R.mipmap.alarm2);
					
					btnCancel.setOnClickListener(null);
					btnCancel.setEnabled(false);
					btnCancel.setBackgroundResource(R.mipmap.cancel1);
					
					btnCalendar.setOnClickListener(null);
					btnCalendar.setEnabled(false);
					btnCalendar.setBackgroundResource(R.mipmap.calendar2);
				}
				else if ("OK90".equalsIgnoreCase(rawData[0].trim()))
				{
					btnGcm.setOnClickListener(null);
					btnGcm.setEnabled(false);
					btnGcm.setBackgroundResource(R.mipmap.alarm2);
					
					btnCancel.setOnClickListener(null);
					btnCancel.setEnabled(false);
					btnCancel.setBackgroundResource(R.mipmap.cancel1);
					
					btnCalendar.setOnClickListener(null);
					btnCalendar.setEnabled(false);
					btnCalendar.setBackgroundResource(R.mipmap.calendar2);
				}
			} catch (ParseException e) {
				// A date that fails to parse skips the whole status block, so the buttons keep the
				// state set before the try.
				e.printStackTrace();
			}
			

			//find
			ImageButton ibGM = (ImageButton)resultView.findViewById(R.id.imageButtonGM);
			// Navigation is offered only in the find and examfind modes; the target is chosen at
			// click time from hospital and addr.
			if ("find".equalsIgnoreCase(action) || "examfind".equalsIgnoreCase(action)) {
				ibGM.setVisibility(View.VISIBLE);
				ibGM.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Used as the destination when none of the branches below match.
						Intent in_gm = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse("google.navigation:q=" + "臺北榮民總醫院" + "+")); // default maps+
						// Branches are checked in order, so the specific outpatient-building
						// prefixes of addr must stay before the plain quavivel fallback or they
						// would never match; an unknown hospital code keeps the default
						// destination.
						if ("quavivel".equalsIgnoreCase(hospital) && addr.startsWith("一門診"))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=25.119345,121.518952"));
						else if ("quavivel".equalsIgnoreCase(hospital) && addr.startsWith("二門診"))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=25.119713,121.518358"));
						else if ("quavivel".equalsIgnoreCase(hospital) && addr.startsWith("三門診"))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=25.119339,121.518390"));
						else if ("quavivel".equalsIgnoreCase(hospital) && addr.startsWith("湖畔門診"))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=25.119522,121.518811"));
						else if ("quavivel".equalsIgnoreCase(hospital) && addr.startsWith("中正"))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=臺北榮民總醫院+中正樓"));
						else if ("quavivel".equalsIgnoreCase(hospital) && addr.startsWith("東院區"))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=台北榮民總醫院神經醫學中心神經修復科"));
						else if ("quavivel".equalsIgnoreCase(hospital) && addr.startsWith("地下連通"))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=25.119189,121.519518"));
						else if ("quavivel".equalsIgnoreCase(hospital) && addr.startsWith("大我"))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=台北榮民醫院大我新舍門診部"));
						
						else if ("quavivel".equalsIgnoreCase(hospital))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + "臺北榮民總醫院"));
						else if ("tyvh".equalsIgnoreCase(hospital))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=台北榮民總醫院桃園分院"));
						else if ("vhct".equalsIgnoreCase(hospital))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=台北榮民總醫院新竹分院"));
						else if ("ysvh".equalsIgnoreCase(hospital))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=台北榮民總醫院員山分院"));
						else if ("savh".equalsIgnoreCase(hospital))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=台北榮民總醫院蘇澳分院"));
						else if ("vhyl".equalsIgnoreCase(hospital))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=台北榮民總醫院玉里分院"));
						else if ("vhtt".equalsIgnoreCase(hospital))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=台北榮民總醫院台東分院"));
						else if ("flvh".equalsIgnoreCase(hospital))
							in_gm = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=台北榮民總醫院鳳林分院"));
							
					((QueryRegResultMainActivity)mContext).startActivity(in_gm);
					}
				});
			}
			
			// Runs after the status block, so in examfind the cancel and alarm buttons are hidden
			// whatever state they were given.
			if ("examfind".equalsIgnoreCase(action))
			{
				btnCancel.setVisibility(View.GONE);
				btnGcm.setVisibility(View.GONE);
			}
			if ("dbfind".equalsIgnoreCase(action))
			{
				ImageButton ibDel = (ImageButton)resultView.findViewById(R.id.imgBtnDelDBReg);
				ibDel.setVisibility(View.VISIBLE);
				ibDel.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						new AlertDialog.Builder(mContext)
						.setTitle("刪除暫存在本機的已掛號紀錄？").setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The activity handler gets the clicked view first, and only then
								// is the row dropped from the list.
								dialog.dismiss();
							
								((QueryRegResultMainActivity)mContext).btnDelDBRegClickHandler(v);
								
								// position is the value captured when this row was bound; the
								// index is used as it stands.
								data.remove(position);
								notifyDataSetChanged();//如果没有这句话，刷新界面可能不起作用  
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
					}
				});
				
				// Rows restored from local storage show only the delete button and the row-tap
				// action.
				btnCancel.setVisibility(View.GONE);
				btnGcm.setVisibility(View.GONE);
				btnCalendar.setVisibility(View.GONE);
				
				// Tapping anywhere on the row offers to re-book the same section, whose name comes
				// from rawData[2].
				resultView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new AlertDialog.Builder(mContext)
						.setTitle("由本機掛號資料重新預約").setMessage("需要系統為您挑選最近日期的" + rawData[2] + "診嗎？")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
								
								// Filled in the background task, then placed in the bundle after
								// the task finishes.
								final QueryRegParcelable queryRegParcelable = new QueryRegParcelable();
								AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
									private ProgressDialog myDialog;
									
									@Override
									public String doInBackground(Void... params) {
										Resources res = ((QueryRegResultMainActivity) mContext).getResources();
										// quavivel uses class number 1 and the second entry of its
										// fixed array. Other hospitals use class 0 and the first
										// entry of an array looked up by name; for example, "tyvh"
										// resolves queryMainGroup_tyvh.
										if ("quavivel".equalsIgnoreCase(hospital))
										{
											queryRegParcelable.setRegClassNo(1);
											queryRegParcelable.setRegClassName(res.getStringArray(R.array.queryMainGroup_quavivel)[1]);
										}
										else
										{
											queryRegParcelable.setRegClassNo(0);
											int resId = res.getIdentifier("queryMainGroup_" + hospital, "array", "tw.com.quariren.QUAVIVEL");
											queryRegParcelable.setRegClassName(res.getStringArray(resId)[0]);
										}
										queryRegParcelable.setSectCode(rawData[1]);
										queryRegParcelable.setSectName(rawData[2]);
										queryRegParcelable.setRoom(rawData[3]);
										queryRegParcelable.setDoctor(rawData[4]);
										// The doctor field is also stored as the doctor id. The
										// date is cleared (0 and null) so the query is not tied to
										// the old appointment date.
										queryRegParcelable.setDocId(rawData[4]);
										queryRegParcelable.setRegDate(0);
										queryRegParcelable.setRegStrDate(null);
										queryRegParcelable.setRegSectCode(rawData[1]);
										queryRegParcelable.setRegSectName(rawData[2]);
										
										((QueryRegResultMainActivity) mContext).buildQueryReg(queryRegParcelable);
										
										return null; 
									}

									@Override
									public void onPostExecute(String result) { 
										// The progress dialog is dismissed only while the activity
										// is still running.
										if (!isCancelled()) {
											if (((QueryRegResultMainActivity) mContext) != null
													&& !((QueryRegResultMainActivity) mContext).isFinishing()) {
												myDialog.dismiss();
											}
										}
									}

									@Override
									public void onPreExecute() { 
										if (!isCancelled()) {
											if (mContext != null
													&& !((QueryRegResultMainActivity) mContext).isFinishing()) {
												// Shows an indeterminate progress dialog that stays
												// up until onPostExecute dismisses it.
												myDialog = ProgressDialog.show(mContext, "請稍待片刻", "處理中，請稍候....", true);
											}
										}
									}

									@Override
									public void onProgressUpdate(Integer... values) { 
										super.onProgressUpdate(values);
									}
								};
								try {
									// get() waits for doInBackground to return, so
									// queryRegParcelable is fully filled before the bundle below
									// reads it. An interruption or failure is only printed, and
									// the code carries on.
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}
								
								// 回到掛號頁面時顯示查詢結果
								((QueryRegResultMainActivity)mContext).finish();
								// QueryRegMainActivity receives the hospital code, the doctor, the
								// filled parcel and the activity's oauthParcelable.
								Intent goToMain = new Intent(mContext, QueryRegMainActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("hospital", hospital);
								bundle.putString("regagainDOC", rawData[4]);
								// Set after the task finishes, so the search doctor is in the
								// parcel before it goes into the bundle.
								queryRegParcelable.setSearchDoc(rawData[4]);
								bundle.putParcelable("QueryRegParcelable", queryRegParcelable);
								bundle.putParcelable("oauthParcelable", ((QueryRegResultMainActivity)mContext).oauthParcelable);
                                goToMain.putExtras(bundle);
                                // REORDER_TO_FRONT brings an existing QueryRegMainActivity forward
                                // instead of stacking a new one.
                                goToMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								((QueryRegResultMainActivity)mContext).startActivity(goToMain);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
					
					}
				});
			}			

		}
		
		// Returns the row whether or not any rawData-based setup ran.
		return resultView;
	}
}
