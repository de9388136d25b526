/*
 * Shows clinic groups and their sections in an expandable list. It lets the user pick a named
 * subsection for a section, then hands the updated QueryRegParcelable back to the caller with
 * RESULT_OK. onCreate restores queryReg and hospital, then starts a background task. That task
 * builds the group and child rows, checks that the server answers, and loads sectionMap from CSV
 * or JSON depending on hospital. When it finishes on the UI thread, it installs the adapter and
 * the child-click dialog that writes the choice into queryReg. The loader helpers block their
 * calling background thread on a TextFetchTask until the download completes.
 */
package tw.com.quariren.QUAVIVEL;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.om.QueryRegParcelable;
import tw.com.quariren.QUAVIVEL.rx.service.WebAsyncExecutor;

public class QueryMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Key used to build resource names such as "queryMainGroup_" + hospital and to choose between
	 * the CSV and JSON loaders; falls back to "quavivel" when absent and is kept across
	 * instance-state saves.
	 */
	private String hospital;

	/**
	 * Outer key is a section group name matching a child row's "menuName"; the middle map is keyed
	 * by subsection name and the inner set holds codes. Null until a reachable server has been
	 * loaded; written on the background thread and read by the click handler only after
	 * onPostExecute.
	 */
	private HashMap<String, TreeMap<String, TreeSet<String>>> sectionMap;

	/**
	 * Replaced in loadInBackground by a resource array; the click handler indexes it by
	 * groupPosition, so its order must match groupData.
	 */
	private String[] groupNames = {"一般門診初診", "一般門診複診"};
	/**
	 * Replaced either once by server group names (non-"quavivel") or per group by a resource array
	 * ("quavivel") before child rows are built.
	 */
	private String[] sectionNames = {"內科系", "外科系", "婦幼", "五官科", "其他科", "大我門診"};

	/**
	 * Taken from saved state first, then the launching intent, then a new empty instance, so it is
	 * never null after onCreate.
	 */
	private QueryRegParcelable queryReg;

	private ProgressDialog progressDialog;

	/**
	 * Kept so onDestroy can cancel the background load.
	 */
	private AsyncTask<Void, Void, Void> loadTask;

	/**
	 * Runs on the background thread and blocks on get() until the text arrives. Only lines whose
	 * last comma is past the first character are parsed, split on a comma plus any spaces, and
	 * need three fields with a non-blank first. Example: "A01, X, Y" becomes result["X"]["Y"] =
	 * {"A01"}.
	 */
	private
	@NonNull
	HashMap<String, TreeMap<String, TreeSet<String>>> loadSectionsFromCsv(String url) {
		HashMap<String, TreeMap<String, TreeSet<String>>> result = new HashMap<>();
		try {
			AsyncTask<String, Integer, String> fetchTask = new TextFetchTask();
			String response;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				response = fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url).get();
			} else {
				response = fetchTask.execute(url).get();
			}
			if (response != null && response.length() > 0) {
				String[] resp = response.split("\n");
				for (String r : resp) {
					if (r.lastIndexOf(",") > 0) {
						String[] sec = r.split(",\\s*");
						if (sec.length >= 3 && sec[0].trim().length() > 0) {
							if (!result.containsKey(sec[1])) {
								result.put(
										sec[1],
										new TreeMap<>(new Comparator<String>() {
											@Override
											public int compare(@NonNull String lhs, @NonNull String rhs) {
												return compareCaseInsensitive(lhs, rhs);
											}

											public int compareCaseInsensitive(@NonNull String lhs, @NonNull String rhs) {
												assert lhs != null;
												assert rhs != null;
												return String.CASE_INSENSITIVE_ORDER.compare(lhs, rhs);
											}
										})
								);
							}
							if (!result.get(sec[1]).containsKey(sec[2])) {
								result.get(sec[1]).put(sec[2], new TreeSet<>(new Comparator<String>() {
									@Override
									public int compare(@NonNull String lhs, @NonNull String rhs) {
										return compareCaseInsensitive(lhs, rhs);
									}

									public int compareCaseInsensitive(@NonNull String lhs, @NonNull String rhs) {
										assert lhs != null;
										assert rhs != null;
										return String.CASE_INSENSITIVE_ORDER.compare(lhs, rhs);
									}
								}));
							}
							// Adds the first column as a code; a repeat that differs only in case
							// is ignored by the set's comparator.
							result.get(sec[1]).get(sec[2]).add(sec[0]);
						}
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return result;
	}

	/**
	 * Expects an object with a "RECORDS" array whose records carry OPDSECTION, SECTIONGROUPNAME
	 * and SECTIONNMC. A missing key throws JSONException, which stops the loop but keeps the
	 * records already added.
	 */
	private
	@NonNull
	HashMap<String, TreeMap<String, TreeSet<String>>> loadSectionsFromJson(String url) {
		HashMap<String, TreeMap<String, TreeSet<String>>> result = new HashMap<>();
		try {
			AsyncTask<String, Integer, String> fetchTask = new TextFetchTask();
			String response;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				response = fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url).get();
			} else {
				response = fetchTask.execute(url).get();
			}
			ArrayList<String> lock = new ArrayList<>();
			if (response != null && response.length() > 0) {
				JSONArray records = new JSONObject(response).getJSONArray("RECORDS");
				for (int i = 0; i < records.length(); i++) {
					// The code is prefixed with "-", so sec[0] is never blank and the check below
					// always passes.
					String[] sec = {
							"-" + records.getJSONObject(i).getString("OPDSECTION"),
							records.getJSONObject(i).getString("SECTIONGROUPNAME"),
							records.getJSONObject(i).getString("SECTIONNMC")};
					if (sec.length >= 3 && sec[0].trim().length() > 0) {
						// Empty group names become "其他科", as in fetchGroupNames, so the child row
						// built from that name finds its entry here.
						if (sec[1].length() == 0) {
							sec[1] = "其他科";
						}
						if (!result.containsKey(sec[1])) {
							result.put(
									sec[1],
									new TreeMap<>(new Comparator<String>() {
										@Override
										public int compare(@NonNull String lhs, @NonNull String rhs) {
											return compareCaseInsensitive(lhs, rhs);
										}

										public int compareCaseInsensitive(@NonNull String lhs, @NonNull String rhs) {
											assert lhs != null;
											assert rhs != null;
											return String.CASE_INSENSITIVE_ORDER.compare(lhs, rhs);
										}
									})
							);
						}
						if (!result.get(sec[1]).containsKey(sec[2])) {
							result.get(sec[1]).put(sec[2], new TreeSet<>(new Comparator<String>() {
								@Override
								public int compare(@NonNull String lhs, @NonNull String rhs) {
									return compareCaseInsensitive(lhs, rhs);
								}

								public int compareCaseInsensitive(@NonNull String lhs, @NonNull String rhs) {
									assert lhs != null;
									assert rhs != null;
									return String.CASE_INSENSITIVE_ORDER.compare(lhs, rhs);
								}
							}));
						}
						result.get(sec[1]).get(sec[2]).add(sec[0]);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return result;
	}

	/**
	 * Reads the same endpoint as loadSectionsFromJson and collects distinct SECTIONGROUPNAME
	 * values in first-seen order. Empty names collapse into one "其他科" entry. These names become
	 * the child rows, so they must match sectionMap's keys.
	 */
	private
	@NonNull
	String[] fetchGroupNames(String url) {
		ArrayList<String> groupNames = new ArrayList<>();
		try {
			AsyncTask<String, Integer, String> fetchTask = new TextFetchTask();
			String response;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				response = fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url).get();
			} else {
				response = fetchTask.execute(url).get();
			}
			ArrayList<String> lock = new ArrayList<>();
			if (response != null && response.length() > 0) {
				JSONArray records = new JSONObject(response).getJSONArray("RECORDS");
				for (int i = 0; i < records.length(); i++) {
					String gName = records.getJSONObject(i).getString("SECTIONGROUPNAME");
					if (gName.length() == 0) {
						if (!groupNames.contains("其他科")) {
							groupNames.add(("其他科"));
						}
					} else {
						if (!groupNames.contains(gName)) {
							groupNames.add(gName);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		// On failure the array holds only the names collected before the error, possibly none.
		String[] result = new String[groupNames.size()];
		result = groupNames.toArray(result);
		return result;
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// Handle navigation view item clicks here.
		finish();
		int id = item.getItemId();
		if (id == R.id.nav_camera) {
			Intent queryreg = new Intent(this, QueryRegMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("hospital", hospital);
			bundle.putString("action", "query");
			queryreg.putExtras(bundle);
			queryreg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			queryreg.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(queryreg);
		} else if (id == R.id.nav_gallery) {
			Intent query = new Intent(this, PatientInfoMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("hospital", hospital);
			bundle.putString("action", "find");
			query.putExtras(bundle);
			query.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			query.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			query.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(query);
		} else if (id == R.id.nav_slideshow) {
			Intent progress = new Intent(this, ProgressMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("hospital", hospital);
			progress.putExtras(bundle);
			progress.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			progress.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(progress);
		} else if (id == R.id.nav_quit) {
			finish();
			Intent main = new Intent(this, MainActivity.class);
			main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putString("hospital", hospital);
			main.putExtras(bundle);
			startActivity(main);
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * First requires an active network, then downloads a fixed page with a client built from the
	 * arguments 3000, 3000 and true. Any non-empty body counts as reachable; interruption or a
	 * task failure counts as unreachable. Blocks the caller, so it runs from loadInBackground.
	 */
	public boolean isServerReachable() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		if (active != null && active.isConnectedOrConnecting()) {
			try {
				AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
					protected String fetchText(String... params) {
						WebAsyncExecutor client = new WebAsyncExecutor(3000l, 3000l, true);
						String response = client.get(params[0]);
						client.close();
						return response;
					}
					protected void onResult(String result) {}

					protected void updateProgress(Integer... progress) {
						super.onProgressUpdate(progress);
					}

					@Override
					protected String doInBackground(String[] params) {
						return fetchText(params);
					}

					@Override
					protected void onPostExecute(String result) {
						onResult(result);
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected void onProgressUpdate(Integer[] values) {
						updateProgress(values);
					}
				};
				String result = task.execute(new String[]{"http://m.hospital.example/work_old.html"}).get();
				return result != null && result.length() > 0;
			} catch (InterruptedException | ExecutionException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			extras.putParcelable("QueryRegParcelable", queryReg);
			extras.putString("hospital", hospital);
			intent.putExtras(extras);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Resources resources = getResources();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_main);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Saved state wins over the intent, so a recreated screen keeps the selection made before
		// recreation.
		if (savedInstanceState != null) {
			queryReg = savedInstanceState.getParcelable("QueryRegParcelable");
		}
		if (queryReg == null) {
			queryReg = getIntent().getExtras().getParcelable("QueryRegParcelable");
			if (queryReg == null) {
				queryReg = new QueryRegParcelable();
			}
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		navigationView.getMenu().getItem(0).setChecked(true);
		navigationView.setCheckedItem(R.id.nav_camera);

		if (savedInstanceState != null) {
			this.hospital = savedInstanceState.getString("hospital");
		} else {
			// On a fresh start the launching intent must carry a "hospital" extra; its toString is
			// used.
			hospital = getIntent().getExtras().get("hospital").toString();
		}
		if (hospital == null) {
			hospital = "quavivel";
		}

		// Parallel lists: childData.get(i) holds the rows of groupData.get(i). Every group adds
		// exactly one child list, even an empty one, to keep the indexes aligned for the adapter
		// and the click handler.
		final List<Map<String, String>> groupData = new ArrayList<>();
		final List<List<Map<String, String>>> childData = new ArrayList<>();
		final ExpandableListView listView = (ExpandableListView) findViewById(R.id.queryMainListView);
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			boolean reachable;

			protected Void loadInBackground(Void ... params) {

				// Resources are looked up by name, so each hospital needs a matching
				// "queryMainGroup_" array, and non-"quavivel" ones also need a "hospitalURL_"
				// string.
				groupNames = resources.getStringArray(resources.getIdentifier("queryMainGroup_" + hospital, "array", getPackageName()));
				if (!"quavivel".equalsIgnoreCase(hospital)) {
					sectionNames = fetchGroupNames(resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", getPackageName())) + "/GetOpdSection.ashx");
				}
				for (String groupN : groupNames) {
					if ("quavivel".equalsIgnoreCase(hospital)) {
						sectionNames = resources.getStringArray(resources.getIdentifier("queryMainClass_vghtpe" + groupN, "array", getPackageName()));
					}
					Map<String, String> groupElement = new HashMap<>();
					groupElement.put("topic", groupN);
					groupData.add(groupElement);

					// Only these two groups and groups ending in "門診掛號" get section rows; any
					// other group gets an empty child list.
					if ("一般門診初診".equalsIgnoreCase(groupN) || "一般門診複診".equalsIgnoreCase(groupN)) {
						List<Map<String, String>> childList = new ArrayList<>();
						for (String sectN : sectionNames) {
							Map<String, String> curSectBlock = new HashMap<>();
							curSectBlock.put("textSect", sectN);
							curSectBlock.put("menuName", sectN);
							childList.add(curSectBlock);
						}
						childData.add(childList);
					} else if (groupN.endsWith("門診掛號")) {
						List<Map<String, String>> childList = new ArrayList<>();
						for (String sectN : sectionNames) {
							Map<String, String> curSectBlock = new HashMap<>();
							curSectBlock.put("textSect", sectN);
							curSectBlock.put("menuName", sectN);
							childList.add(curSectBlock);
						}
						childData.add(childList);
					} else {
						List<Map<String, String>> childList = new ArrayList<>();
						childData.add(childList);
					}
				}

				// Rows are built before this check. When the server is unreachable, sectionMap is
				// not loaded and showResults takes the connection-error branch.
				reachable = isServerReachable();
				if (reachable) {
					if ("quavivel".equalsIgnoreCase(hospital)) {
						sectionMap = loadSectionsFromCsv("http://m.hospital.example:8080/MobileWeb/sectclass.do");
					} else {
						sectionMap = loadSectionsFromJson(resources.getString(resources.getIdentifier("hospitalURL_" + hospital, "string", getPackageName())) + "/GetOpdSection.ashx");
					}
				}

				return null;
			}

			// Runs on the UI thread. The adapter maps "topic" to the group row, and "menuName" and
			// "textSect" to the two child views.
			protected void showResults(Void result) {
				SimpleExpandableListAdapter expListAdapter =
						new SimpleExpandableListAdapter(
								QueryMainActivity.this,
								groupData, R.layout.progress_sect_itemtopiclayout,
								new String[]{"topic"}, new int[]{R.id.topic},
								childData, R.layout.progress_sect_itemmenunamelayout,
								new String[]{"menuName", "textSect"},
								new int[]{R.id.menuName, R.id.textSect});
				listView.setAdapter(expListAdapter);

				// For "quavivel" with at least two groups the second group opens; otherwise the
				// first opens if there is one.
				if ("quavivel".equalsIgnoreCase(hospital) && groupData.size() > 1) {
					listView.expandGroup(1);
				} else if (groupData.size() > 0){
					listView.expandGroup(0);
				}

				listView.setItemsCanFocus(true);

				// Three outcomes: a loaded map wires the click handler, an empty map shows a data
				// alert, and an unreachable server shows a connection alert; both alerts finish
				// the screen when confirmed.
				if (reachable) {
					if (sectionMap != null && sectionMap.size() > 0) {
						listView.setOnChildClickListener(
								new ExpandableListView.OnChildClickListener() {
									public boolean onChildClick(
											ExpandableListView parent, View v,
											final int groupPosition, final int childPosition,
											long id) {
										Intent progressDetail = new Intent(QueryMainActivity.this, ProgressDetailActivity.class);
										// Rebuilt from the clicked group's own child rows, so
										// childPosition indexes the same list the user saw.
										final String[] sectionNames = childData.get(groupPosition).stream().map(child -> child.get("menuName")).toArray(String[]::new);
										AlertDialog.Builder adb = new AlertDialog.Builder(QueryMainActivity.this);
										// Returns false, leaving the click unhandled, when the
										// section has no entry or no subsections in sectionMap.
										if (
												sectionNames[childPosition] != null &&
														sectionMap.get(sectionNames[childPosition]) != null &&
														sectionMap.get(sectionNames[childPosition]).keySet() != null &&
														sectionMap.get(sectionNames[childPosition]).keySet().size() > 0) {
											adb.setTitle(sectionNames[childPosition]);
											// Items come out in the map's case-insensitive order,
											// so `which` maps straight back to a key of that map.
											final String[] listItem = sectionMap.get(sectionNames[childPosition]).keySet().toArray(new String[0]);
											adb.setSingleChoiceItems(listItem, -1, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(final DialogInterface dialog, final int which) {
													// Group index and name are stored together;
													// groupNames is indexed the same way as groupData.
													queryReg.setRegClassNo(groupPosition);
													queryReg.setRegClassName(groupNames[groupPosition]);
													// Stores the whole code set's toString, for example
													// {"-12"} becomes "[-12]" and two codes become
													// "[-12, -15]".
													queryReg.setSectCode(sectionMap.get(sectionNames[childPosition]).get(listItem[which]).toString());
													queryReg.setSectName(listItem[which]);
													// 重選科別時清除之後的選擇
													queryReg.setDocId(null);
													queryReg.setDoctor(null);
													queryReg.setRegStrDate(null);
													queryReg.setRegSectCode(null);
													queryReg.setRegDate(0L);
													queryReg.setRoom(null);
													queryReg.setRegSectName(null);
													queryReg.setSearchDoc(null);
													// The launching intent's extras carry the updated
													// queryReg back to the caller.
													Intent intent = getIntent();
													Bundle extras = intent.getExtras();
													extras.putParcelable("QueryRegParcelable", queryReg);
													extras.putString("hospital", hospital);
													intent.putExtras(extras);
													setResult(RESULT_OK, intent);
													finish();

												}
											});
											adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Toast.makeText(QueryMainActivity.this, "已取消選擇", Toast.LENGTH_SHORT).show();
												}
											});
											adb.create().show();
											return true;
										}
										return false;
									}
								});
					} else {
						new AlertDialog.Builder(QueryMainActivity.this)
								.setTitle("網路資料異常")
								.setMessage("網路資料異常，請確認網路連線後重新啟動")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton("確定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								})
								.create().show();
					}
				} else {
					new AlertDialog.Builder(QueryMainActivity.this)
							.setTitle("網路連線異常")
							.setMessage("網路連線異常，請確認網路連線後重新啟動")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.create().show();
				}
				// Dismissed after whichever branch ran, so the spinner never outlives the load.
				progressDialog.dismiss();
			}

			protected void updateProgress(Void... progress) {
				super.onProgressUpdate(progress);
			}

			@Override
			protected Void doInBackground(Void[] params) {
				return loadInBackground(params);
			}

			@Override
			protected void onPostExecute(Void result) {
				showResults(result);
			}

			@Override
			protected void onPreExecute() {
				// Indeterminate spinner shown on the UI thread before loadInBackground starts.
				progressDialog = ProgressDialog.show(QueryMainActivity.this, "", "處理中，請稍候....", true);
			}

			@Override
			protected void onProgressUpdate(Void[] values) {
				updateProgress(values);
			}
		};

		// Stored before starting so onDestroy can cancel it even while it is still running.
		loadTask = task;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		} else {
			task.execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.query_main, menu);
		return true;
	}


	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		queryReg = inState.getParcelable("QueryRegParcelable");
		hospital = inState.getString("hospital");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("QueryRegParcelable", queryReg);
		outState.putString("hospital", hospital);
	}

	/**
	 * Downloads the first URL argument on a background thread and returns the body as the task
	 * result. onResult does nothing, so callers read the text only through get().
	 */
	public class TextFetchTask extends AsyncTask<String, Integer, String> {
		protected String fetchText(String... params) {
			WebAsyncExecutor client = new WebAsyncExecutor();
			String result = client.get(params[0]);
			client.close();
			return result;
		}
		protected void onResult(String result) {}

		protected void updateProgress(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected String doInBackground(String[] params) {
			return fetchText(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer[] values) {
			updateProgress(values);
		}
	}
}
