/*
 * Shows a calendar of clinic sessions for one department and lets the user pick a doctor's
 * session, which is handed back to the calling screen. onCreate reads the request parcelable,
 * hospital key, area and return-visit doctor from saved state or the launching intent. It then
 * fetches sessions either as comma-separated lines from one endpoint or as JSON from two
 * per-doctor endpoints, and stores them in regData keyed by yyyyMMdd date and then by session key.
 * The calendar decorators, the date listener and the list adapter all read that one shared map.
 * Tapping an open session copies its fields into the request parcelable and finishes with
 * RESULT_OK.
 */
package tw.com.quariren.QUAVIVEL;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.style.LineBackgroundSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.oauth.OAuthParcelable;
import tw.com.quariren.QUAVIVEL.om.QueryDivDocParcelable;
import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

import unnamed.LabelFormatUtils;

public class QueryDivDocActivity extends AppCompatActivity {
	/**
	 * Titles for the expandable groups, looked up by the first character of a session key minus
	 * '0'. Keys must therefore start with 0, 1 or 2; any other leading digit would index past this
	 * array.
	 */
	private static final String[] regClasses = new String[] { "上午診", "下午診", "夜間診" };
	/**
	 * Shared schedule data: date string (yyyyMMdd) maps to session key, which maps to a list of
	 * nine-field rows. onCreate replaces the whole map once the fetch returns, and the decorators
	 * and date listener read it through getRegData2.
	 */
	private HashMap<String, HashMap<String, ArrayList<String[]>>> regData = new HashMap<String, HashMap<String, ArrayList<String[]>>>();

	private ExpandableRecyclerViewAdapter recycleViewAdapter;

	/**
	 * Display rotation (a Surface.ROTATION_* value), read again in onRestoreInstanceState to
	 * choose the calendar's month or week mode.
	 */
	private int orientation;
	private LinearLayoutManager layoutManager;
	private TextView resultMonth, resultDate, resultWeekName;

	private OAuthParcelable oauthParcelable;

	private NavigationView navigationView;
	private MainNavigationViewOnNavigationItemSelectedListener navigationViewOnNavigationItemSelectedListener;
	private String hospital;
	private String hosparea;
	private String regagainDOC; // 返門診醫生姓名

	private RecyclerView queryMainListView;
	private QueryRegParcelable queryRegParcelable;
	private WebAsyncExecutor webExecutor;

	/**
	 * Returns false when there is no active network at all, and true only while that network is
	 * connected or connecting; onCreate uses it to decide whether to fetch anything.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Posts every section code in a single request and parses the reply as one comma-separated row
	 * per line. An empty or null code array gives an empty map without any request. A parse
	 * failure or any other Throwable stops the loop and returns the rows collected so far.
	 */
	private HashMap<String, HashMap<String, ArrayList<String[]>>> getRegData(String url, String[] sectCodes) {
		// Used only by the weekday check in the AI-assisted filter, parsing each row's date in the
		// same GMT+8 zone used everywhere else in this class.
		final DateFormat df = new SimpleDateFormat("yyyyMMdd");
		df.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		HashMap<String, HashMap<String, ArrayList<String[]>>> regData = new HashMap<String, HashMap<String, ArrayList<String[]>>>();
		try {
			if (sectCodes == null || sectCodes.length <= 0)
				return regData;
			String postData = "";
			for (String sect : sectCodes) {
				// Strips full-width spaces as well as ordinary surrounding whitespace, so padded
				// codes still post cleanly.
				sect = sect.replaceAll("　", "").trim();
				postData += "sect=" + sect + "&";
			}
			// The first-visit flag is added only when both the class number is 0 and the class
			// name matches; either test alone is not enough.
			if (queryRegParcelable.getRegClassNo() == 0 && "一般門診初診".equalsIgnoreCase(queryRegParcelable.getRegClassName())) { // 初診
				postData += "newpatient=true&";
			}
			// The body is built with a trailing '&' and split back into pairs: codes "A1" and "
			// B2" give "sect=A1&sect=B2&", and split("&") drops the trailing empty part, leaving
			// {"sect=A1", "sect=B2"}.
			String strOfResult = webExecutor.post(url, postData.split("&"));
			if (strOfResult != null && strOfResult.length() > 0) {
				String[] stringOfDivDocInfo = strOfResult.split("\n");
				for (String rawString : stringOfDivDocInfo) {
					// Skips lines that have no comma, or whose only comma is the first character,
					// before any splitting happens.
					if (rawString.lastIndexOf(",") <= 0)
						continue;
					rawString = rawString.replace("\r", "");
					// Splitting on a comma plus any following whitespace keeps leading spaces out
					// of fields; trailing spaces stay, which is why code and status fields are
					// trimmed later.
					String[] stringArray = rawString.split(",\\s*");

					// A usable row needs at least nine fields, because index 8 is read below, and
					// a non-blank date in field 0.
					if (!(stringArray.length >= 9 && stringArray[0].trim().length() > 0))
						continue;
					// For AI-assisted sections, a row survives only if its weekday, trimmed
					// session code (field 2) and room (field 3) together match one entry of this
					// fixed table. ChildViewHolder.onBind repeats the same table to show the AI
					// icon, so the two lists must be changed together.
					if (queryRegParcelable.getSectName().contains("AI輔助")) {
						final Calendar gc = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
						// A malformed date throws ParseException, which is caught outside the
						// loop, so one bad date ends parsing for all remaining lines.
						gc.setTime(df.parse(stringArray[0]));
						if (!((gc.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY
								&& stringArray[2].trim().toUpperCase().equalsIgnoreCase("135")
								&& stringArray[3].equalsIgnoreCase("3321"))
								|| (gc.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
										&& stringArray[2].trim().toUpperCase().equalsIgnoreCase("138")
										&& stringArray[3].equalsIgnoreCase("3207"))
								|| (gc.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
										&& stringArray[2].trim().toUpperCase().equalsIgnoreCase("138")
										&& stringArray[3].equalsIgnoreCase("3207"))

								|| (gc.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY
										&& stringArray[2].trim().toUpperCase().equalsIgnoreCase("003")
										&& stringArray[3].equalsIgnoreCase("3316"))
								|| (gc.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY
										&& stringArray[2].trim().toUpperCase().equalsIgnoreCase("103")
										&& stringArray[3].equalsIgnoreCase("3317"))
								|| (gc.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY
										&& stringArray[2].trim().toUpperCase().equalsIgnoreCase("030")
										&& stringArray[3].equalsIgnoreCase("3301"))
								|| (gc.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
										&& stringArray[2].trim().toUpperCase().equalsIgnoreCase("012")
										&& stringArray[3].equalsIgnoreCase("5211"))
								|| (gc.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY
										&& stringArray[2].trim().toUpperCase().equalsIgnoreCase("012")
										&& stringArray[3].equalsIgnoreCase("5211"))
								|| (gc.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
										&& stringArray[2].trim().toUpperCase().equalsIgnoreCase("010")
										&& stringArray[3].equalsIgnoreCase("3712"))

						)) {
							continue;
						}
					}

					// Rows are grouped first by date string and then by session key; missing
					// buckets are created on first use.
					if (!regData.containsKey(stringArray[0])) { // 日期
						regData.put(stringArray[0], new HashMap<String, ArrayList<String[]>>());
					}
					// Here the session key is only the first character of the upper-cased code, so
					// code "012" files under "0" and "135" under "1". An empty code makes
					// substring throw, which the Throwable catch absorbs, ending the parse.
					if (!regData.get(stringArray[0]).containsKey(stringArray[2].trim().toUpperCase().substring(0, 1))) {
						// 診別 0 上午診, 1 下午診, 2 夜間診
						regData.get(stringArray[0]).put(stringArray[2].trim().toUpperCase().substring(0, 1),
								new ArrayList<String[]>());
					}

					// The stored row keeps nine fields in a fixed order that the list builder, the
					// decorators and the click handler all index into: room at 3, doctor id at 4,
					// name at 5, department at 6 and status at 8. For status "S" the name is
					// replaced by a fixed label.
					regData.get(stringArray[0]).get(stringArray[2].trim().toUpperCase().substring(0, 1))
							.add(new String[] { stringArray[0], stringArray[1], stringArray[2].trim().toUpperCase(),
									stringArray[3], stringArray[4],
									"S".equalsIgnoreCase(stringArray[8]) ? "代診醫師" : stringArray[5], stringArray[6],
									stringArray[7], stringArray[8] }); // 日期, 上午/下午診, 門診代號, 診間, 醫師代號, 醫生姓名, 門診名稱, ..., 看診資訊
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Throwable tr) {

		}
		// Whatever was added before any failure is returned; callers cannot tell a partial result
		// from a complete one.
		return regData;
	}

	/**
	 * For each section, asks GetDoctor.ashx for the doctor list, then asks GetRegCond.ashx once
	 * per distinct STAMPID and turns each returned record into a nine-field row like the ones
	 * getRegData builds. Unlike getRegData, the session key here is the whole code: time digit
	 * followed by section code. A JSON error or any other failure ends every remaining section and
	 * returns what was gathered so far.
	 */
	private HashMap<String, HashMap<String, ArrayList<String[]>>> getRegDataJSON(String urlPath, String[] sectCodes,
			String sectName) {

		HashMap<String, HashMap<String, ArrayList<String[]>>> regData = new HashMap<String, HashMap<String, ArrayList<String[]>>>();
		try {
			if (sectCodes == null || sectCodes.length <= 0)
				return regData;

			for (String sect : sectCodes) {
				// Both endpoints receive the section code without its first character, and the
				// area falls back to "1" when hosparea is null.
				String strOfResult = webExecutor.post(urlPath + "/GetDoctor.ashx",
						new String[] { "OPDSECTION=" + sect.trim().substring(1),
								"HOSPAREA=" + (this.hosparea == null ? "1" : this.hosparea) });
				if (strOfResult != null && strOfResult.length() > 0) {
					JSONObject jsonObject = new JSONObject(strOfResult);
					JSONArray jsonArray = jsonObject.getJSONArray("RECORDS");

					// Remembers STAMPIDs already queried, so a doctor listed twice in one section
					// triggers only one GetRegCond request.
					ArrayList<String> strDocList = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						if (strDocList.contains(jsonArray.getJSONObject(i).getString("STAMPID")))
							continue;

						strDocList.add(jsonArray.getJSONObject(i).getString("STAMPID"));

						strOfResult = webExecutor.post(urlPath + "/GetRegCond.ashx",
								new String[] { "OPDSECTION=" + sect.trim().substring(1),
										"HOSPAREA=" + (this.hosparea == null ? "1" : this.hosparea),
										"STAMPID=" + jsonArray.getJSONObject(i).getString("STAMPID") });
						// An empty reply for one doctor skips only that doctor, not the whole
						// section.
						if (strOfResult == null || strOfResult.length() <= 0)
							continue;

						JSONObject jsonRegcondObject = new JSONObject(strOfResult);
						JSONArray jsonRegcondArray = jsonRegcondObject.getJSONArray("RECORDS");
						for (int j = 0; j < jsonRegcondArray.length(); j++) {
							// 門診時間別 0＝早班 1＝午班 2＝晚班
							String OPDTIMEFLAG = "0";
							if ("A".equalsIgnoreCase(jsonRegcondArray.getJSONObject(j).getString("OPDTIMEFLAG"))) {
								OPDTIMEFLAG = "0";
							} else if ("P".equalsIgnoreCase(jsonRegcondArray.getJSONObject(j).getString("OPDTIMEFLAG"))) {
								OPDTIMEFLAG = "1";
							} else if ("N".equalsIgnoreCase(jsonRegcondArray.getJSONObject(j).getString("OPDTIMEFLAG"))) {
								OPDTIMEFLAG = "2";
							}

							// 民國年轉西元年
							String OPDDATE = jsonRegcondArray.getJSONObject(j).getString("OPDDATE");
							// A seven-character date starting with '1' has its first three digits
							// plus 1911 taken as the Gregorian year, with the remaining MMDD kept.
							// This yields the eight-digit yyyyMMdd used as the map key. Any other
							// length or leading digit passes through unchanged.
							if (OPDDATE.length() == 7 && OPDDATE.charAt(0) == '1') {
								int Year = Integer.parseInt(OPDDATE.substring(0, 3)) + 1911;
								OPDDATE = String.valueOf(Year) + OPDDATE.substring(3);
							}
							// Field 1 keeps the raw A/P/N flag, while field 2 carries the numeric
							// time digit, so the session key still starts with 0, 1 or 2. The name
							// falls back to OPDDRNMC when DRNMC is absent and gains a " (滿)"
							// suffix for status 1 or 2; the click handler cuts the name at '(' to
							// drop it.
							String regItem[] = new String[] { OPDDATE, // 日期 0
									jsonRegcondArray.getJSONObject(j).getString("OPDTIMEFLAG"), // 上午/下午診 1
									OPDTIMEFLAG + sect.trim().substring(1), // 門診代號 2
									jsonRegcondArray.getJSONObject(j).getString("OPDROOM"), // 診間 3
									jsonRegcondArray.getJSONObject(j).getString("STAMPID"), // 醫師代號 4
									(jsonRegcondArray.getJSONObject(j).has("DRNMC")
											? jsonRegcondArray.getJSONObject(j).getString("DRNMC")
											: jsonRegcondArray.getJSONObject(j).getString("OPDDRNMC"))
											+ (("1".equalsIgnoreCase(jsonRegcondArray.getJSONObject(j).getString("ROOMSTATUS"))
													|| "2".equalsIgnoreCase(
															jsonRegcondArray.getJSONObject(j).getString("ROOMSTATUS")))
																	? " (滿)"
																	: ""), // 醫生姓名 5
									sectName, // 門診名稱 6
									"", // 7
									jsonRegcondArray.getJSONObject(j).getString("ROOMSTATUS") // 8
							};

							// Records with a blank date are skipped so that no empty-string date
							// key enters the map.
							if (regItem[0].trim().length() <= 0)
								continue;

							if (!regData.containsKey(regItem[0])) { // 日期
								regData.put(regItem[0], new HashMap<String, ArrayList<String[]>>());
							}
							// The whole upper-cased code is the key, so sections of one time slot
							// fall into separate groups that share a title.
							if (!regData.get(regItem[0]).containsKey(regItem[2].trim().toUpperCase())) {
								regData.get(regItem[0]).put(regItem[2].trim().toUpperCase(),
										new ArrayList<String[]>());
							}
							regData.get(regItem[0]).get(regItem[2].trim().toUpperCase())
									.add(new String[] { regItem[0],
											// 日期,
											regItem[1],
											// 上午/下午診,
											regItem[2].trim().toUpperCase(),
											// 門診代號,
											regItem[3],
											// 診間,
											regItem[4],
											// 醫師代號,
											regItem[5],
											// 醫生姓名,
											regItem[6],
											// 門診名稱,
											regItem[7],
											regItem[8]
									});
						}
					}
				}
			}
		} catch (JSONException e) {
			// Only JSONException is logged; other Throwables are swallowed silently, and both
			// leave the partially filled map to be returned.
			e.printStackTrace();
		} catch (Throwable tr) {

		}
		return regData;
	}

	/**
	 * The field map starts with one entry under "99999999" and so is never empty before loading.
	 * onCreate overwrites the field with the fetched map on the online path; when offline it keeps
	 * this entry.
	 */
	public QueryDivDocActivity() {
		super();
		regData.put("99999999", new HashMap<String, ArrayList<String[]>>());
	}

	/**
	 * These static accessors let the anonymous listeners and inner classes reach this activity's
	 * fields; they return the live field values, so later reassignments in onCreate or the date
	 * listener are seen by every caller.
	 */
	public static String getHospital(QueryDivDocActivity mainactivity) {
		return mainactivity.hospital;
	}

	public static RecyclerView getQueryMainListView(QueryDivDocActivity mainactivity) {
		return mainactivity.queryMainListView;
	}

	public static QueryRegParcelable getQueryRegParcelable(QueryDivDocActivity mainactivity) {
		return mainactivity.queryRegParcelable;
	}

	public static ExpandableRecyclerViewAdapter getRecycleViewAdapter(QueryDivDocActivity mainactivity) {
		return mainactivity.recycleViewAdapter;
	}

	/**
	 * Returns whichever map onCreate assigned last; every decorator and the date listener query it
	 * for each day.
	 */
	public static HashMap<String, HashMap<String, ArrayList<String[]>>> getRegData2(QueryDivDocActivity mainactivity) {
		return mainactivity.regData;
	}

	public static String getRegagainDOC(QueryDivDocActivity mainactivity) {
		return mainactivity.regagainDOC;
	}

	public static TextView getResultDate(QueryDivDocActivity mainactivity) {
		return mainactivity.resultDate;
	}

	public static TextView getResultMonth(QueryDivDocActivity mainactivity) {
		return mainactivity.resultMonth;
	}

	public static TextView getResultWeekName(QueryDivDocActivity mainactivity) {
		return mainactivity.resultWeekName;
	}

	/**
	 * Used by the date listener, which builds a new adapter for every selection and must store it
	 * where onSaveInstanceState will find it.
	 */
	public static void setRecycleViewAdapter(QueryDivDocActivity mainactivity,
			QueryDivDocActivity.ExpandableRecyclerViewAdapter value) {
		mainactivity.recycleViewAdapter = value;
	}

	public static String[] getRegClasses() {
		return regClasses;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_query_div_doc);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		// hospital and oauthParcelable are still at their field defaults at this point, since they
		// are read further down; onResume later hands the listener the OAuth parcelable.
		navigationViewOnNavigationItemSelectedListener = new MainNavigationViewOnNavigationItemSelectedListener(this,
				hospital, oauthParcelable);
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
		navigationView.getMenu().getItem(0).setChecked(true);
		navigationView.setCheckedItem(R.id.nav_camera);

		// The request parcelable comes from saved state first, then from the launching intent, and
		// finally from an empty instance, so queryRegParcelable is non-null from here on.
		if (savedInstanceState != null) {
			queryRegParcelable = (QueryRegParcelable) savedInstanceState.getParcelable("QueryRegParcelable");
		}
		if (queryRegParcelable == null) {
			final Intent intent = getIntent();
			if (null == (queryRegParcelable = intent.getParcelableExtra("QueryRegParcelable")))
				queryRegParcelable = new QueryRegParcelable();
		}
		setTitle(queryRegParcelable.getSectName());

		final MaterialCalendarView widget = (MaterialCalendarView) findViewById(R.id.calendarView);
		widget.setTileWidthDp(44);

		// On a fresh launch the return-visit doctor is read from extras with toString, so any
		// non-null extra type is accepted.
		if (savedInstanceState != null) {
			regagainDOC = savedInstanceState.getString("regagainDOC");
		} else {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null && bundle.get("regagainDOC") != null)
				regagainDOC = bundle.get("regagainDOC").toString();
		}
		if (savedInstanceState != null) {
			hospital = savedInstanceState.getString("hospital");
			hosparea = savedInstanceState.getString("hosparea");
		} else {
			Bundle bundle = getIntent().getExtras();
			// When the intent carries no extras, the hospital defaults to quavivel and the area
			// defaults to "1".
			hospital = bundle != null && bundle.get("hospital") != null ? bundle.get("hospital").toString() : "quavivel";
			hosparea = bundle != null && bundle.get("hosparea") != null ? bundle.get("hosparea").toString() : "1";
		}
		// Saved state can hold null for either key, so the same defaults as the fresh-launch
		// branch are applied again.
		if (hospital == null)
			hospital = "quavivel";
		if (hosparea == null)
			hosparea = "1";
		// The three listed keys and tyvh get an executor built with two 15 000 ms values, gandau
		// one built with two 5 000 ms values, and every other hospital the no-argument
		// constructor. Each of these branches assigns webExecutor before anything can return,
		// which onDestroy relies on.
		if ("vhyl".equalsIgnoreCase(hospital) || "vhtt".equalsIgnoreCase(hospital)
				|| "flvh".equalsIgnoreCase(hospital)) {
			// 15秒
			webExecutor = new WebAsyncExecutor(15 * 1000, 15 * 1000, true);
		} else if ("tyvh".equalsIgnoreCase(hospital)) {
			// 15秒
			webExecutor = new WebAsyncExecutor(15 * 1000, 15 * 1000, true);
		} else if ("gandau".equalsIgnoreCase(hospital)) {
			webExecutor = new WebAsyncExecutor(5 * 1000, 5 * 1000, true);
		} else {
			webExecutor = new WebAsyncExecutor();
		}

		// The OAuth parcelable is read only from the intent, never from saved state.
		oauthParcelable = getIntent().getParcelableExtra("oauthParcelable");
		final TextView loginLabel = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textLoginView);
		if (oauthParcelable != null && oauthParcelable.getUsername() != null
				&& oauthParcelable.getUsername().length() > 0) {
			final StringBuilder loginLabelBuilder = new StringBuilder();

			String displayUserName = "";
			// Masking applies when the username has no '@' after its first character and is at
			// least seven characters long. LabelFormatUtils fills positions 0 to 3 with the mask
			// and then appends the part from position 7 onward.
			if (oauthParcelable.getUsername().indexOf("@") <= 0 && oauthParcelable.getUsername().length() >= 7) {
				// 帳號部分遮蔽顯示
				StringBuilder formatUserName = new StringBuilder();
				LabelFormatUtils.fillMask(oauthParcelable, 0, 3, formatUserName, "●●●●");
				displayUserName = LabelFormatUtils.appendRemainder(oauthParcelable, 7, formatUserName);
			} else {
				displayUserName = oauthParcelable.getUsername();
			}
			// A positive sequence number is zero-padded to five digits, so 42 becomes "00042"
			// inside the logout line; zero or less adds nothing.
			LabelFormatUtils.setLoginLabel(loginLabelBuilder.append(displayUserName),
					((oauthParcelable.getSeqNo() > 0) ? "\n會員登出(編號" + String.format("%05d", oauthParcelable.getSeqNo()) : ""), ")", loginLabel);
		} else {
			loginLabel.setText("網路會員登入");
		}

		// Upright portrait shows whole months, both landscape rotations show single weeks, and
		// ROTATION_180 keeps whatever mode the widget already has.
		orientation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		switch (orientation) {
		case Surface.ROTATION_0: {
			MaterialCalendarView.StateBuilder stateBuilder = widget.state().edit();
			stateBuilder.setCalendarDisplayMode(CalendarMode.MONTHS);
			stateBuilder.commit();
			break;
		}
		case Surface.ROTATION_180:
			break;
		case Surface.ROTATION_270:
		case Surface.ROTATION_90: {
			MaterialCalendarView.StateBuilder stateBuilder = widget.state().edit();
			stateBuilder.setCalendarDisplayMode(CalendarMode.WEEKS);
			stateBuilder.commit();
			break;
		}
		default:
			break;
		}

		// Calendar.MONTH is 0-based and indexes regMonthTC directly, while DAY_OF_WEEK runs from 1
		// (Sunday) to 7, hence the minus one for regWeekTC.
		final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		resultMonth = (TextView) findViewById(R.id.resultMonth);
		resultDate = (TextView) findViewById(R.id.resultDate);
		resultWeekName = (TextView) findViewById(R.id.resultWeekName);

		resultMonth.setText(getResources().getStringArray(R.array.regMonthTC)[calendar.get(Calendar.MONTH)]);
		resultDate.setText(String.valueOf(calendar.get(Calendar.DATE)));
		resultWeekName
				.setText(getResources().getStringArray(R.array.regWeekTC)[calendar.get(Calendar.DAY_OF_WEEK) - 1]);

		// When offline, nothing is fetched and no list, decorators, date listener or back callback
		// are set up. The dialog can only be dismissed through its button, which finishes the
		// activity.
		if (!isOnline()) {
			Dialog warnDialog = new AlertDialog.Builder(this).setTitle("網路連線異常").setMessage("網路連線異常，請確認網路連線後重新啟動")
					.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							QueryDivDocActivity.this.finish();
						}
					}).create();
			warnDialog.setCanceledOnTouchOutside(false);
			warnDialog.show();
		} else {
			// The key "quavivel" uses the comma-separated endpoint; any other key looks up a
			// string resource named hospitalURL_ plus the key. With no such resource,
			// getIdentifier returns 0 and getString throws Resources.NotFoundException. In both
			// branches "[A1, B2]" loses its brackets and splits into {"A1", "B2"}.
			if ("quavivel".equalsIgnoreCase(hospital)) {
				regData = getRegData("https://m.hospital.example:6443/MobileWeb/register/regfindsect",
						queryRegParcelable.getSectCode().replaceAll("\\[", "").replaceAll("\\]", "").split(",\\s*"));
			} else {
				Resources res = getResources();
				regData = getRegDataJSON(res.getString(res
						.getIdentifier("hospitalURL_" + hospital, "string", "tw.com.quariren.QUAVIVEL")),
						queryRegParcelable.getSectCode().replaceAll("\\[", "").replaceAll("\\]", "").split(",\\s*"),
						queryRegParcelable.getSectName());
			}
			// An empty result means no bookable sessions in range; the dialog finishes the
			// activity once its button is pressed.
			if (regData == null || regData.size() <= 0) {
				Dialog warnDialog = new AlertDialog.Builder(this).setTitle("無可看診醫師").setMessage("連續28天內無可看診醫師！")
						.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								QueryDivDocActivity.this.finish();
							}
						}).create();
				warnDialog.setCanceledOnTouchOutside(false);
				warnDialog.show();
			} else {
				// yyyyMMdd strings sort chronologically, so after sorting, syear[0] is the
				// earliest date that has sessions.
				Set<String> s = regData.keySet();
				String[] syear = s.toArray(new String[s.size()]);

				Arrays.sort(syear);
				final Calendar calendar28 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
				// The range runs from the first day of the current month to the last day of the
				// month that is 27 days ahead (55 for gandau). For example, from day 10 of a
				// 30-day month, 27 days ahead is day 7 of the next month, so the maximum becomes
				// the last day of that next month. CalendarDay months are 1-based, hence the +1.
				calendar28.add(Calendar.DATE, "gandau".equalsIgnoreCase(hospital) ? 55 : 27);

				// 可選日期範圍：本月第一天至期限月份最後一天
				MaterialCalendarView.StateBuilder stateBuilder = widget.state().edit();
				stateBuilder.setMinimumDate(CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1));
				stateBuilder.setMaximumDate(CalendarDay.from(calendar28.get(Calendar.YEAR), calendar28.get(Calendar.MONTH) + 1,
						calendar28.getActualMaximum(Calendar.DAY_OF_MONTH)));
				stateBuilder.commit();

				final DateFormat df = new SimpleDateFormat("yyyyMMdd");
				df.setTimeZone(TimeZone.getTimeZone("GMT+8"));

				try {
					// The initial selection is the previously chosen registration date when the
					// parcelable has one, otherwise the earliest date with data. calendar28 is
					// reused here, so from now on it holds the selected day rather than the range
					// end.
					if (queryRegParcelable != null && queryRegParcelable.getRegDate() > 0L) {
						calendar28.setTime(queryRegParcelable.getDateByRegDate());
					} else {
						calendar28.setTime(df.parse(syear[0]));
					}

					widget.setSelectedDate(
							CalendarDay.from(calendar28.get(Calendar.YEAR), calendar28.get(Calendar.MONTH) + 1,
									calendar28.get(Calendar.DATE)));
					widget.setTileHeightDp(27);

					resultMonth.setText(getResources().getStringArray(R.array.regMonthTC)[calendar28
							.get(Calendar.MONTH)]);
					resultDate.setText(String.valueOf(calendar28.get(Calendar.DATE)));
					resultWeekName.setText(getResources().getStringArray(R.array.regWeekTC)[calendar28
							.get(Calendar.DAY_OF_WEEK) - 1]);
				} catch (ParseException e2) {
					e2.printStackTrace();
				}

				// If the selected day is not in the map, the list starts empty. Natural string
				// order puts keys starting with "0" before "1" and "2".
				ArrayList<String> strRegClassList = new ArrayList<String>();
				if (regData.containsKey(df.format(calendar28.getTime()))){
					strRegClassList.addAll(regData.get(df.format(calendar28.getTime())).keySet());
				}
				java.util.Collections.sort(strRegClassList);

				queryMainListView = (RecyclerView) findViewById(R.id.queryMainListView);
				layoutManager = new LinearLayoutManager(this);
				layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

				ArrayList<ExpandableGroup> expandableGroupList = new ArrayList<ExpandableGroup>();
				for (String strRegClass : strRegClassList) {
					ArrayList<QueryDivDocParcelable> list = new ArrayList<QueryDivDocParcelable>();
					// Status is the last field. F, C and V show closed, closed and on-leave
					// labels, and E, 1 and 2 show a full label. Every other value, including Y, 0
					// and other digits, shows the room formatted by LabelFormatUtils with the
					// clinic suffix.
					for (String[] data : regData.get(df.format(calendar28.getTime())).get(strRegClass)) {
						String RegDesc = "";
						if ("Y".equalsIgnoreCase(data[data.length - 1].trim())) {
							RegDesc = LabelFormatUtils.formatName(data[3],"診", new StringBuilder());
						} else if ("0".equalsIgnoreCase(data[data.length - 1].trim())) {
							RegDesc = LabelFormatUtils.formatName(data[3],"診", new StringBuilder());
						} else if ("F".equalsIgnoreCase(data[data.length - 1].trim())) {
							RegDesc = "額滿關診";
						} else if ("C".equalsIgnoreCase(data[data.length - 1].trim())) {
							RegDesc = "關診";
						} else if ("V".equalsIgnoreCase(data[data.length - 1].trim())) {
							RegDesc = "請假";
						} else if ("E".equalsIgnoreCase(data[data.length - 1].trim()) || "1".equalsIgnoreCase(data[data.length - 1].trim()) || "2".equalsIgnoreCase(data[data.length - 1].trim())) {
							RegDesc = "額滿";
						} else if (data[data.length - 1].trim().matches("\\d+")) {
							RegDesc = LabelFormatUtils.formatName(data[3],"診", new StringBuilder());
						} else {
							RegDesc = LabelFormatUtils.formatName(data[3],"診", new StringBuilder());
						}

						// The raw row travels as text: Arrays.toString gives "[a, b, ...]", and
						// removing the brackets leaves a comma-space list that onBind and the
						// click handler split back by index. A field containing a comma or bracket
						// would shift every later index.
						list.add(new QueryDivDocParcelable(data[6], RegDesc, data[5],
								Arrays.toString(data).replaceAll("\\[", "").replaceAll("\\]", "")
						));
					}

					expandableGroupList.add(new ParentItem(regClasses[strRegClass.charAt(0) - '0'], list));
				}
				recycleViewAdapter = new ExpandableRecyclerViewAdapter(expandableGroupList);
				// Each group is toggled once so that all groups appear expanded when the list is
				// first shown.
				for (ExpandableGroup expandableGroup : expandableGroupList) {
					recycleViewAdapter.toggleGroup(expandableGroup);
				}

				queryMainListView.setLayoutManager(layoutManager);
				queryMainListView.setAdapter(recycleViewAdapter);

				// The first decorator disables every in-range day missing from the map, and the
				// second dots every day present in it. Because empty days cannot be tapped, the
				// date listener can look the tapped day up without checking that it exists.
				widget.addDecorators(new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						final DateFormat df = new SimpleDateFormat("yyyyMMdd");
						df.setTimeZone(TimeZone.getTimeZone("GMT+8"));

						final Calendar gc = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
						// CalendarDay months are 1-based and Calendar's are 0-based, hence the
						// minus one; the time of day left in gc does not matter because only the
						// date is formatted.
						gc.set(day.getYear(), day.getMonth() - 1, day.getDay());
						return !getRegData2(QueryDivDocActivity.this).containsKey(df.format(gc.getTime()));
					}

					@Override
					public void decorate(DayViewFacade view) {
						// 停用無門診資料的日期
						view.setDaysDisabled(true);
					}
				}, new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						final DateFormat df = new SimpleDateFormat("yyyyMMdd");
						df.setTimeZone(TimeZone.getTimeZone("GMT+8"));

						final Calendar gc = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
						gc.set(day.getYear(), day.getMonth() - 1, day.getDay());

						return getRegData2(QueryDivDocActivity.this).containsKey(df.format(gc.getTime()));
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new DotSpan());
					}
				});

				// With a return-visit doctor set, any day where some row's name field equals that
				// name, ignoring case, gets a small green dot offset to the lower left and a large
				// light-blue circle behind the day. These anonymous subclasses supply the
				// shouldDecorate test, since the base classes always return false.
				if (regagainDOC != null && regagainDOC.length() > 0) {
					// 標注曾看診醫師的看診日
					widget.addDecorators(new LEFTDecorator() {
						@Override
						public boolean shouldDecorate(CalendarDay day) {
							final DateFormat df = new SimpleDateFormat("yyyyMMdd");
							df.setTimeZone(TimeZone.getTimeZone("GMT+8"));

							final Calendar gc = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
							gc.set(day.getYear(), day.getMonth() - 1, day.getDay());
							if (getRegData2(QueryDivDocActivity.this).containsKey(df.format(gc.getTime()))) {
								for (ArrayList<String[]> dataList : getRegData2(QueryDivDocActivity.this)
										.get(df.format(gc.getTime())).values()) {
									for (String[] data : dataList) {
										// Compares against the whole name field, so a JSON name
										// carrying the " (滿)" suffix will not match the plain
										// name.
										if (getRegagainDOC(QueryDivDocActivity.this).equalsIgnoreCase(data[5])) {
											return true;
										}
									}
								}
							}
							return false;
						}

						@Override
						public void decorate(DayViewFacade view) {
							// Radius 8 in the left span's drawing places the dot 20 px left of
							// centre and just below the line.
							view.addSpan(new LEFTDecorator.MyCustomOrangeSpan(8.0F, Color.parseColor("#007F0E")));
						}
					}, new CentralDecorator() {
						@Override
						public boolean shouldDecorate(CalendarDay day) {
							final DateFormat df = new SimpleDateFormat("yyyyMMdd");
							df.setTimeZone(TimeZone.getTimeZone("GMT+8"));

							final Calendar gc = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
							gc.set(day.getYear(), day.getMonth() - 1, day.getDay());
							if (getRegData2(QueryDivDocActivity.this).containsKey(df.format(gc.getTime()))) {
								for (ArrayList<String[]> dataList : getRegData2(QueryDivDocActivity.this)
										.get(df.format(gc.getTime())).values()) {
									for (String[] data : dataList) {
										if (getRegagainDOC(QueryDivDocActivity.this).equalsIgnoreCase(data[5])) {
											return true;
										}
									}
								}
							}
							return false;
						}

						@Override
						public void decorate(DayViewFacade view) {
							// Radius 30 circle drawn at the centre of the day cell, behind the day
							// number.
							view.addSpan(new CentralDecorator.MyCustomOrangeSpan(30.0F, Color.parseColor("#70B5FE")));
						}
					});
				}

				// Every selection rebuilds the header labels and the group list from the map, and
				// installs a fresh adapter through setRecycleViewAdapter so that
				// onSaveInstanceState saves the current one. Groups are expanded anew rather than
				// keeping the previous expansion state.
				widget.setOnDateChangedListener(new OnDateSelectedListener() {
					@Override
					public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
						final DateFormat df = new SimpleDateFormat("yyyyMMdd");
						df.setTimeZone(TimeZone.getTimeZone("GMT+8"));

						final Calendar gc = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
						gc.set(date.getYear(), date.getMonth() - 1, date.getDay());

						getResultMonth(QueryDivDocActivity.this).setText(getResources()
								.getStringArray(R.array.regMonthTC)[gc.get(Calendar.MONTH)]);
						getResultDate(QueryDivDocActivity.this).setText(String.valueOf(gc.get(Calendar.DATE)));

						getResultWeekName(QueryDivDocActivity.this)
								.setText(getResources().getStringArray(R.array.regWeekTC)[gc
										.get(Calendar.DAY_OF_WEEK) - 1]);

						// Expects the tapped day to be in the map, which the disabling decorator
						// arranges for days the user can tap.
						ArrayList<String> strRegClassList = new ArrayList<String>(
								getRegData2(QueryDivDocActivity.this).get(df.format(gc.getTime())).keySet());
						// Orders keys by their first character only, so groups appear as morning,
						// then afternoon, then night.
						Collections.sort(strRegClassList, new Comparator<String>() {
							@Override
							public int compare(final String strRegClass1, final String strRegClass2) {
								int result = 0;
								if (strRegClass1.equalsIgnoreCase(strRegClass2)) {
									result = 0;
								} else if (strRegClass1.charAt(0) < strRegClass2.charAt(0)) {
									result = -1;
								} else {
									result = 1;
								}
								return result;
							}
						});

						ArrayList<ExpandableGroup> expandableGroupList = new ArrayList<ExpandableGroup>();
						for (String strRegClass : strRegClassList) {
							ArrayList<QueryDivDocParcelable> list = new ArrayList<QueryDivDocParcelable>();
							for (String[] data : getRegData2(QueryDivDocActivity.this).get(df.format(gc.getTime()))
									.get(strRegClass)) {
								String RegDesc = "";
								if ("Y".equalsIgnoreCase(data[data.length - 1].trim())) {
									RegDesc = LabelFormatUtils.formatName(data[3],"診", new StringBuilder());
								} else if ("0".equalsIgnoreCase(data[data.length - 1].trim())) {
									RegDesc = LabelFormatUtils.formatName(data[3],"診", new StringBuilder());
								} else if ("F".equalsIgnoreCase(data[data.length - 1].trim())) {
									RegDesc = "額滿關診";
								} else if ("C".equalsIgnoreCase(data[data.length - 1].trim())) {
									RegDesc = "關診";
								} else if ("V".equalsIgnoreCase(data[data.length - 1].trim())) {
									RegDesc = "請假";
								} else if ("E".equalsIgnoreCase(data[data.length - 1].trim()) || "1".equalsIgnoreCase(data[data.length - 1].trim()) || "2".equalsIgnoreCase(data[data.length - 1].trim())) {
									RegDesc = "額滿";
								} else if (data[data.length - 1].trim().matches("\\d+")) {
									RegDesc = LabelFormatUtils.formatName(data[3],"診", new StringBuilder());
								} else {
									RegDesc = LabelFormatUtils.formatName(data[3],"診", new StringBuilder());
								}

								list.add(new QueryDivDocParcelable(data[6], RegDesc, data[5],
										Arrays.toString(data).replaceAll("\\[", "").replaceAll("\\]", "")
								));
							}
							expandableGroupList.add(new ParentItem(getRegClasses()[strRegClass.charAt(0) - '0'], list));
						}
						setRecycleViewAdapter(QueryDivDocActivity.this,
								new ExpandableRecyclerViewAdapter(expandableGroupList));
						for (ExpandableGroup expandableGroup : expandableGroupList) {
							getRecycleViewAdapter(QueryDivDocActivity.this).toggleGroup(expandableGroup);
						}
						getQueryMainListView(QueryDivDocActivity.this)
								.setAdapter(getRecycleViewAdapter(QueryDivDocActivity.this));
					}
				});

				// Registered only on the path where data loaded. Back writes the current request
				// parcelable and hospital key into the launching intent's extras. The result is
				// set only when the intent carries neither URI-grant flag, and the activity
				// finishes either way.
				getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
					@Override
					public void handleOnBackPressed() {
						Intent backintent = getIntent();
						Bundle backintentBNDL = backintent.getExtras();
						backintentBNDL.putParcelable("QueryRegParcelable", getQueryRegParcelable(QueryDivDocActivity.this));
						backintentBNDL.putString("hospital", getHospital(QueryDivDocActivity.this));
						backintent.putExtras(backintentBNDL);

						final int flags = backintent.getFlags();
						if ((flags & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0
								&& (flags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0)
							QueryDivDocActivity.this.setResult(RESULT_OK, backintent);

						finish();
					}
				});
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.query_div_doc, menu);
		// MenuBuilder hides icons in overflow menus by default; this forces them to show.
		if (menu instanceof MenuBuilder) {
			((MenuBuilder) menu).setOptionalIconsVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Base decorator whose shouldDecorate always returns false, so it only takes effect through a
	 * subclass that overrides it, as onCreate does. Its span draws a filled circle centred on the
	 * day cell.
	 */
	public class CentralDecorator implements DayViewDecorator {
		@Override
		public boolean shouldDecorate(CalendarDay day) {
			return false;
		}

		@Override
		public void decorate(DayViewFacade view) {
			view.addSpan(new MyCustomOrangeSpan(30, Color.parseColor("#70B5FE")));
		}

		public class MyCustomOrangeSpan implements LineBackgroundSpan {

			/**
			 * Radius used by the constructors that take no radius argument.
			 */
			public static final float DEFAULT_RADIUS = 30;

			private final float radius;
			private final int color;

			/** Create a span that will appear in the middle of a line. */
			public MyCustomOrangeSpan() {
				radius = DEFAULT_RADIUS;
				color = 0; // Unused
			}

			/** Create a span that will appear in the middle of a line. */
			public MyCustomOrangeSpan(int color) {
				radius = DEFAULT_RADIUS;
				this.color = color;
			}

			/**
			 * @param radius
			 *            radius of the dot
			 */
			public MyCustomOrangeSpan(float radius) {
				this.radius = radius;
				this.color = 0; // Unused
			}

			/**
			 * @param radius
			 *            radius of the dot
			 * @param color
			 *            the color of the dot
			 */
			public MyCustomOrangeSpan(float radius, int color) {
				this.radius = radius;
				this.color = color;
			}

			@Override
			public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom,
					CharSequence charSequence, int start, int end, int lineNum) {

				// The shared Paint's colour is saved and restored so the day text drawn afterwards
				// keeps its own colour; a colour of 0 means the current paint colour is used
				// unchanged.
				final int oldColor = p.getColor();
				if (color != 0) {
					p.setColor(color);
				}

				// Integer division centres the circle on the cell: left 0, right 100, top 0 and
				// bottom 60 put the centre at (50, 30).
				c.drawCircle((left + right) / 2, (top + bottom) / 2, radius, p);
				p.setColor(oldColor);
			}
		}
	}

	/**
	 * Decorator pattern for a green dot to the lower right of a day; like the others, its own
	 * shouldDecorate returns false.
	 */
	public class RIGHTDecorator implements DayViewDecorator {

		@Override
		public boolean shouldDecorate(CalendarDay day) {
			return false;
		}

		@Override
		public void decorate(DayViewFacade view) {
			view.addSpan(new MyCustomOrangeSpan(6, Color.GREEN));
		}

		public class MyCustomOrangeSpan implements LineBackgroundSpan {

			public static final float DEFAULT_RADIUS = 3;

			private final float radius;
			private final int color;

			/** Create a span that will appear below a line. */
			public MyCustomOrangeSpan() {
				radius = DEFAULT_RADIUS;
				color = 0; // Unused
			}

			/** Create a span that will appear below a line. */
			public MyCustomOrangeSpan(int color) {
				radius = DEFAULT_RADIUS;
				this.color = color;
			}

			/**
			 * @param radius
			 *            radius of the dot
			 */
			public MyCustomOrangeSpan(float radius) {
				this.radius = radius;
				this.color = 0; // Unused
			}

			/**
			 * @param radius
			 *            radius of the dot
			 * @param color
			 *            the color of the dot
			 */
			public MyCustomOrangeSpan(float radius, int color) {
				this.radius = radius;
				this.color = color;
			}

			@Override
			public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom,
					CharSequence charSequence, int start, int end, int lineNum) {

				final int oldColor = p.getColor();
				if (color != 0) {
					p.setColor(color);
				}

				// Centre y at bottom plus radius makes the circle's top touch the line bottom;
				// with radius 6 the centre sits 6 px below it and 20 px right of the middle.
				c.drawCircle((left + right) / 2 + 20, bottom + radius, radius, p);
				p.setColor(oldColor);
			}
		}
	}

	/**
	 * Same shape as RIGHTDecorator but drawn to the left, in orange by default; onCreate
	 * subclasses it with a green radius-8 span.
	 */
	public class LEFTDecorator implements DayViewDecorator {

		@Override
		public boolean shouldDecorate(CalendarDay day) {
			return false;
		}

		@Override
		public void decorate(DayViewFacade view) {
			view.addSpan(new MyCustomOrangeSpan(6, Color.parseColor("#FF6A00")));
		}

		public class MyCustomOrangeSpan implements LineBackgroundSpan {

			public static final float DEFAULT_RADIUS = 3;

			private final float radius;
			private final int color;

			/** Create a span that will appear below a line. */
			public MyCustomOrangeSpan() {
				radius = DEFAULT_RADIUS;
				color = 0; // Unused
			}

			/** Create a span that will appear below a line. */
			public MyCustomOrangeSpan(int color) {
				radius = DEFAULT_RADIUS;
				this.color = color;
			}

			/**
			 * @param radius
			 *            radius of the dot
			 */
			public MyCustomOrangeSpan(float radius) {
				this.radius = radius;
				this.color = 0; // Unused
			}

			/**
			 * @param radius
			 *            radius of the dot
			 * @param color
			 *            the color of the dot
			 */
			public MyCustomOrangeSpan(float radius, int color) {
				this.radius = radius;
				this.color = color;
			}

			@Override
			public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom,
					CharSequence charSequence, int start, int end, int lineNum) {

				final int oldColor = p.getColor();
				if (color != 0) {
					p.setColor(color);
				}

				// Mirrors RIGHTDecorator's placement, 20 px left of the middle instead of right.
				c.drawCircle((left + right) / 2 - 20, bottom + radius, radius, p);
				p.setColor(oldColor);
			}
		}
	}

	/**
	 * Saves the four values onCreate reads back from saved state, plus the current adapter's
	 * expansion state when a list was built.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			savedInstanceState.putParcelable("QueryRegParcelable", queryRegParcelable);
			savedInstanceState.putString("hospital", hospital);
			savedInstanceState.putString("hosparea", hosparea);
			savedInstanceState.putString("regagainDOC", regagainDOC);
		}

		// Save RecyclerView state
		if (recycleViewAdapter != null)
			recycleViewAdapter.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Runs after onCreate, which has already read the same bundle and rebuilt the list and
	 * calendar. This reapplies the rotation-based display mode, points the header labels at the
	 * restored selection, and restores group expansion. hosparea is not reread here because
	 * onCreate already took it from the same bundle.
	 */
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		if (inState != null) {
			queryRegParcelable = inState.getParcelable("QueryRegParcelable");
			hospital = inState.getString("hospital");
			regagainDOC = inState.getString("regagainDOC");
		}

		final MaterialCalendarView widget = (MaterialCalendarView) findViewById(R.id.calendarView);
		orientation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		// Same mapping as in onCreate: ROTATION_90 and ROTATION_270 both choose week mode, written
		// here as separate cases.
		switch (orientation) {
		case Surface.ROTATION_0: {
			MaterialCalendarView.StateBuilder stateBuilder = widget.state().edit();
			stateBuilder.setCalendarDisplayMode(CalendarMode.MONTHS);
			stateBuilder.commit();
			break;
		}
		case Surface.ROTATION_90: {
			MaterialCalendarView.StateBuilder stateBuilder = widget.state().edit();
			stateBuilder.setCalendarDisplayMode(CalendarMode.WEEKS);
			stateBuilder.commit();
			break;
		}
		case Surface.ROTATION_180:
			break;
		case Surface.ROTATION_270: {
			MaterialCalendarView.StateBuilder stateBuilder = widget.state().edit();
			stateBuilder.setCalendarDisplayMode(CalendarMode.WEEKS);
			stateBuilder.commit();
			break;
		}
		default:
			break;
		}
		resultMonth = (TextView) findViewById(R.id.resultMonth);
		resultDate = (TextView) findViewById(R.id.resultDate);
		resultWeekName = (TextView) findViewById(R.id.resultWeekName);

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// Header labels follow the restored selection, when there is one, rather than today's date.
		if (widget.getSelectedDate() != null)
			calendar.set(widget.getSelectedDate().getYear(), widget.getSelectedDate().getMonth() - 1,
					widget.getSelectedDate().getDay());
		resultMonth.setText(getResources().getStringArray(R.array.regMonthTC)[calendar.get(Calendar.MONTH)]);
		resultDate.setText(String.valueOf(calendar.get(Calendar.DATE)));
		resultWeekName
				.setText(getResources().getStringArray(R.array.regWeekTC)[calendar.get(Calendar.DAY_OF_WEEK) - 1]);

		// Restore RecyclerView state.
		if (inState != null && recycleViewAdapter != null) {
			recycleViewAdapter.onRestoreInstanceState(inState);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Looks the view up again only if it is missing, reattaching the same listener created in
		// onCreate.
		if (navigationView == null) {
			navigationView = (NavigationView) findViewById(R.id.nav_view);
			navigationView.setNavigationItemSelectedListener(navigationViewOnNavigationItemSelectedListener);
		}
		// Drawer items are shown per hospital key: quavivel shows five of the six, vhct and gandau
		// show only the two finance items, and every other key hides all six.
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

		// 設置使用者登入資訊
		navigationViewOnNavigationItemSelectedListener.setOauthParcelable(oauthParcelable);
	}

	/**
	 * Releases the executor created in onCreate; every path through onCreate assigns it before
	 * anything can return.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		webExecutor.close();
	}

	/**
	 * One expandable group: a session title such as morning, afternoon or night, with the doctor
	 * sessions for that slot as children.
	 */
	public class ParentItem extends ExpandableGroup {
		public ParentItem(String title, List<QueryDivDocParcelable> items) {
			super(title, items);
		}
	}

	/**
	 * Typed overloads take this file's holder classes; the library-facing overrides cast to them,
	 * which holds because the create methods below only ever build ParentViewHolder and
	 * ChildViewHolder.
	 */
	public class ExpandableRecyclerViewAdapter extends com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter {
		public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
			super(groups);
		}

		public void onBindChildViewHolder(ChildViewHolder holder, final int flatPosition, ExpandableGroup group,
				final int childIndex) {
			final QueryDivDocParcelable queryDivDoc = (QueryDivDocParcelable) group.getItems().get(childIndex);
			holder.onBind(queryDivDoc);
		}

		@Override
		public void onBindChildViewHolder(com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder holder, int flatPosition, ExpandableGroup group,
				int childIndex) {
			onBindChildViewHolder((ChildViewHolder) holder, flatPosition, group, childIndex);
		}

		@Override
		public ChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.query_regdivdoc_itemmenunamelayout, viewGroup, false);
			// The listener is attached once per created view, so it reads the row from the view's
			// raw text at click time instead of capturing a position; it always sees whatever row
			// onBind set last.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final DateFormat df = new SimpleDateFormat("yyyyMMdd");
					df.setTimeZone(TimeZone.getTimeZone("GMT+8"));

					TextView textRaw = (TextView) v.findViewById(R.id.textRaw);
					String[] strRawArray = textRaw.getText().toString().split("\\s*,\\s*");
					// Cutting at the first '(' removes the " (滿)" suffix added for full JSON
					// sessions.
					String docName = strRawArray[5].split("\\(")[0];

					// Bookable statuses are Y, S, 0, or any all-digit value other than 1 and 2.
					// Because && binds tighter than ||, the exclusion applies only to the digit
					// test; for example "5" is bookable, while "1" falls through to its own toast
					// below.
					if ("Y".equalsIgnoreCase(strRawArray[8].trim()) || "S".equalsIgnoreCase(strRawArray[8].trim()) || "0".equalsIgnoreCase(strRawArray[8].trim())
							|| strRawArray[8].trim().matches("\\d+")
							&& !(Arrays.asList(new String[] { "1", "2" }).contains(strRawArray[8].trim()))) {
						// These values are written into the shared request parcelable, which is
						// then returned inside the launching intent.
						getQueryRegParcelable(QueryDivDocActivity.this).setRoom(strRawArray[3].trim());
						getQueryRegParcelable(QueryDivDocActivity.this).setDoctor(docName);
						getQueryRegParcelable(QueryDivDocActivity.this).setDocId(strRawArray[4].trim());

						// The date is parsed as midnight GMT+8 into epoch milliseconds. On a parse
						// failure the previous registration date stays, while the other fields are
						// still overwritten.
						try {
							getQueryRegParcelable(QueryDivDocActivity.this)
									.setRegDate(df.parse(strRawArray[0].trim()).getTime());
						} catch (ParseException e) {
							e.printStackTrace();
						}

						getQueryRegParcelable(QueryDivDocActivity.this).setRegStrDate(strRawArray[0].trim());
						getQueryRegParcelable(QueryDivDocActivity.this).setRegSectCode(strRawArray[2].trim());
						getQueryRegParcelable(QueryDivDocActivity.this).setRegSectName(strRawArray[6].trim());

						Intent intent = getIntent();
						Bundle bundle = intent.getExtras();
						bundle.putParcelable("QueryRegParcelable",
								getQueryRegParcelable(QueryDivDocActivity.this));
						intent.putExtras(bundle);
						QueryDivDocActivity.this.setResult(RESULT_OK, intent);

						QueryDivDocActivity.this.finish();
					} else if ("V".equalsIgnoreCase(strRawArray[8].trim())) {
						Toast.makeText(QueryDivDocActivity.this, docName + "醫師因請假，無法掛該診！", Toast.LENGTH_SHORT).show();
					} else if ("F".equalsIgnoreCase(strRawArray[8].trim())) {
						Toast.makeText(QueryDivDocActivity.this, docName + "醫師因額滿關診，無法掛該診！", Toast.LENGTH_SHORT).show();
					} else if ("E".equalsIgnoreCase(strRawArray[8].trim())) {

						androidx.appcompat.app.AlertDialog.Builder adBuilder = new androidx.appcompat.app.AlertDialog.Builder(QueryDivDocActivity.this).setTitle("門診額滿");
						adBuilder.setMessage("預約已額滿，請改約其他診次。");
						adBuilder.setIcon(android.R.drawable.ic_dialog_alert);
						adBuilder.setPositiveButton("我已了解", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						Dialog warnDialog = adBuilder.create();
						warnDialog.setCanceledOnTouchOutside(false);
						warnDialog.show();
					} else if ("C".equalsIgnoreCase(strRawArray[8].trim())) {
						Toast.makeText(QueryDivDocActivity.this, docName + "醫師因關診，無法掛該診！", Toast.LENGTH_SHORT).show();
					} else if ("1".equalsIgnoreCase(strRawArray[8].trim())) {
						Toast.makeText(QueryDivDocActivity.this, docName + "醫師因預約額滿，無法掛該診！", Toast.LENGTH_SHORT).show();
					} else if ("2".equalsIgnoreCase(strRawArray[8].trim())) {
						Toast.makeText(QueryDivDocActivity.this, docName + "醫師因掛號額滿，無法掛該診！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(QueryDivDocActivity.this, docName + "醫師因其他因素，無法掛該診！", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return new ChildViewHolder(view);
		}

		@Override
		public ParentViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
			// Every group header uses the same topic layout; colours are set later when the title
			// is bound.
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.query_regdivdoc_itemtopiclayout,
					viewGroup, false);
			return new ParentViewHolder(view);
		}

		public void onBindGroupViewHolder(ParentViewHolder holder, int flatPosition, ExpandableGroup group) {
			holder.setParentTitle(group);
		}

		@Override
		public void onBindGroupViewHolder(GroupViewHolder holder, int flatPosition, ExpandableGroup group) {
			onBindGroupViewHolder((ParentViewHolder) holder, flatPosition, group);
		}
	}

	public class ParentViewHolder extends GroupViewHolder {
		private TextView parentTitle;

		public ParentViewHolder(View itemView) {
			super(itemView);
			parentTitle = (TextView) itemView.findViewById(R.id.topic);
		}

		/**
		 * Background colour is chosen by title; a title outside the three session names keeps the
		 * layout's background.
		 */
		public void setParentTitle(ExpandableGroup parent) {
			parentTitle.setText(parent.getTitle());
			if ("上午診".equalsIgnoreCase(parent.getTitle())) {
				parentTitle.setBackgroundColor(Color.parseColor("#9CCF91"));
			} else if ("下午診".equalsIgnoreCase(parent.getTitle())) {
				parentTitle.setBackgroundColor(Color.parseColor("#F6CB99"));
			} else if ("夜間診".equalsIgnoreCase(parent.getTitle())) {
				parentTitle.setBackgroundColor(Color.parseColor("#F8CCCC"));
			}
		}
	}

	/**
	 * Holds one session row; the raw-text view carries the serialized row that the click handler
	 * reads back.
	 */
	public class ChildViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder {
		private TextView roomView, dovNameView, sectView, rawView;
		private ImageView imageViewAI;

		public ChildViewHolder(View itemView) {
			super(itemView);
			roomView = (TextView) itemView.findViewById(R.id.imageTextView);
			dovNameView = (TextView) itemView.findViewById(R.id.menuName);
			sectView = (TextView) itemView.findViewById(R.id.textSect);
			rawView = (TextView) itemView.findViewById(R.id.textRaw);
			imageViewAI = (ImageView) itemView.findViewById(R.id.imageViewAI);
		}

		/**
		 * Fills the four text views, then decides whether to show the AI icon and whether to
		 * highlight the doctor's name.
		 */
		public void onBind(final QueryDivDocParcelable queryDivDocParcelable) {

			roomView.setText(queryDivDocParcelable.getRoom());
			dovNameView.setText(queryDivDocParcelable.getDocName());
			sectView.setText(queryDivDocParcelable.getSect());
			rawView.setText(queryDivDocParcelable.getRawData());

			final String[] strRawArray = queryDivDocParcelable.getRawData().split(",\\s*");
			final DateFormat df = new SimpleDateFormat("yyyyMMdd");
			df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			// Views are recycled, so the icon is hidden first; otherwise a reused view could keep
			// the icon from an earlier row.
			imageViewAI.setVisibility(View.GONE);
			try {
				final Calendar gc = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
				gc.setTime(df.parse(strRawArray[0]));
				// Same weekday, code and room table as the AI filter in getRegData, but applied
				// whatever the section name, so a matching row shows the icon in any department. A
				// bad date only skips the icon check.
				if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY
						&& strRawArray[2].trim().toUpperCase().equalsIgnoreCase("135")
						&& strRawArray[3].equalsIgnoreCase("3321")) {
					imageViewAI.setVisibility(View.VISIBLE);
				} else if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
						&& strRawArray[2].trim().toUpperCase().equalsIgnoreCase("138")
						&& strRawArray[3].equalsIgnoreCase("3207")) {
					imageViewAI.setVisibility(View.VISIBLE);
				} else if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
						&& strRawArray[2].trim().toUpperCase().equalsIgnoreCase("138")
						&& strRawArray[3].equalsIgnoreCase("3207")) {
					imageViewAI.setVisibility(View.VISIBLE);
				} else if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY
						&& strRawArray[2].trim().toUpperCase().equalsIgnoreCase("003")
						&& strRawArray[3].equalsIgnoreCase("3316")) {
					imageViewAI.setVisibility(View.VISIBLE);
				} else if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY
						&& strRawArray[2].trim().toUpperCase().equalsIgnoreCase("103")
						&& strRawArray[3].equalsIgnoreCase("3317")) {
					imageViewAI.setVisibility(View.VISIBLE);
				} else if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY
						&& strRawArray[2].trim().toUpperCase().equalsIgnoreCase("030")
						&& strRawArray[3].equalsIgnoreCase("3301")) {
					imageViewAI.setVisibility(View.VISIBLE);
				} else if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
						&& strRawArray[2].trim().toUpperCase().equalsIgnoreCase("012")
						&& strRawArray[3].equalsIgnoreCase("5211")) {
					imageViewAI.setVisibility(View.VISIBLE);
				} else if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY
						&& strRawArray[2].trim().toUpperCase().equalsIgnoreCase("012")
						&& strRawArray[3].equalsIgnoreCase("5211")) {
					imageViewAI.setVisibility(View.VISIBLE);
				} else if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
						&& strRawArray[2].trim().toUpperCase().equalsIgnoreCase("010")
						&& strRawArray[3].equalsIgnoreCase("3712")) {
					imageViewAI.setVisibility(View.VISIBLE);
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// The name is highlighted when it equals the searched doctor ignoring case; a null
			// search name never matches.
			if (queryDivDocParcelable.getDocName()
					.equalsIgnoreCase(getQueryRegParcelable(QueryDivDocActivity.this).getSearchDoc())) {
				dovNameView.setBackgroundColor(Color.parseColor("#F7DEDE"));
			}
		}
	}
}
