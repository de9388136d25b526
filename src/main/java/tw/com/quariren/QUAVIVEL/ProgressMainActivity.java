/*
 * Shows hospital clinic progress grouped into session tabs. Section data is fetched over HTTP,
 * either as comma-separated lines (loadSections) or as JSON (fetchJsonSections), and parsed into
 * the static per-tab maps sectionsByName and sectionsByNumber. Those maps are shared with the
 * static SectionFragment, which turns one tab's map into an expandable list and opens
 * ProgressDetailActivity when a non-blank child is tapped; SectionsPagerAdapter creates one such
 * fragment per page. A loader must finish before a fragment builds its list, because populateList
 * reads the maps only when its view is created. The activity itself sets up the toolbar, the
 * navigation drawer and a ProgressMainBFragment, and keeps the hospital code and the grouping
 * option across recreation.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;


import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tw.com.quariren.QUAVIVEL.R;

public class ProgressMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static so the nested static SectionFragment can pass it on to ProgressDetailActivity; it
     * holds the value set by the most recently created or restored instance, and onCreate falls
     * back to "quavivel".
     */
    private static String hospital;

	/**
	 * Tab labels for the morning, afternoon and evening clinics plus a fourth tab; the array's
	 * length of four sizes both section map arrays, so a row's leading digit must be 0 to 3.
	 */
	private static final String[] tabTitles = new String[] {"上午診", "下午診", "夜間診", "排檢進度"};
	/**
	 * One map per tab, from group name to that group's rows, with names ordered
	 * case-insensitively; it stays null until a loader gets a non-empty response.
	 */
	private static TreeMap<String, TreeSet<String[]>>[] sectionsByName = null;
	/**
	 * One map per tab keyed by the integer third field, used for the stroke-count grouping;
	 * fetchJsonSections sets it to null, which leaves that grouping without data.
	 */
	private static TreeMap<Integer, TreeSet<String[]>>[] sectionsByNumber = null;

	private ProgressDialog progressDialog = null;

	private SectionsPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private NavigationView navigationView;
	
	private static MenuItem phoneticMenuItem = null; // Options menu item toggling between name and stroke-count grouping
    private ProgressMainActivity.OnPhoneticChangeListener phoneticListener; // Called when the phonetic option is toggled
 
    // Notifies the activity to refresh its fragments
    public interface OnPhoneticChangeListener {
        public void onPhoneticChanged();
    }
 
    public void setOnPhoneticChangeListener(ProgressMainActivity.OnPhoneticChangeListener listener) {
        phoneticListener = listener;
    }
	
	/**
	 * Fetches reqUrl on a background thread but blocks on get() until the text arrives, then
	 * rebuilds both per-tab maps from it. A line is used only if it has a comma after its first
	 * character, and a split row is kept only with at least four fields and a non-blank second
	 * field. A null or empty response leaves the previous maps as they were, and so does
	 * interruption or task failure, which is only printed.
	 */
	public void loadSections(String reqUrl) {
	    try {
	        String response = null;
	        // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor,
	        // so the thread pool lets this fetch start even while another AsyncTask is running.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            response = new ProgressMainActivity.FetchSectionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reqUrl).get();
	        } else {
                response = new ProgressMainActivity.FetchSectionsTask().execute(reqUrl).get();
            }
	        if (response != null && response.length() > 0) {
				// The arrays are replaced only once a non-empty response is in hand, so a failed
				// fetch keeps the old data.
				sectionsByName = new TreeMap[tabTitles.length];
				sectionsByNumber = new TreeMap[tabTitles.length];
				for (int i=0; i<tabTitles.length; i++) {
                    // Keys compare case-insensitively, so "ent" and "ENT" fall into a single
                    // group.
                    sectionsByName[i] = new TreeMap<String, TreeSet<String[]>>(new Comparator<String>() {
                    	public int compareNames(String site1, String site2) {
                    		assert site1 != null && site2 != null;
                    		return String.CASE_INSENSITIVE_ORDER.compare(site1, site2);
                    	}
                        public int compare(String site1, String site2) {
                            return compareNames(site1, site2);
                        }
                    });
					sectionsByNumber[i] = new TreeMap<Integer, TreeSet<String[]>>();
				}
				for (String r : response.split("\n")) {
				    if (r.lastIndexOf(",") > 0) {
				        // Carriage returns are removed so CRLF input splits like LF input, and the
				        // regex also drops spaces after commas; for example "1A, Foo, 7, Bar\r"
				        // gives {"1A","Foo","7","Bar"}.
				        String[] row = r.replace("\r", "").split(",\\s*");
					    if (row.length >= 4 && row[1].trim().length() > 0) {
							String secName = null;
							// The first character of the first field is the tab index. Digits 0 to
							// 2 group by the second field and 3 groups by the fourth, so "1A" goes
							// to tab 1 under "Foo", while a row starting "3B" is grouped under its
							// fourth field.
							switch (row[0].charAt(0)-'0') {
								case 0:
								case 1:
								case 2:
									secName = row[1];
									break;
								default:
									secName = row[3];
									break;
							}
							if (!sectionsByName[row[0].charAt(0)-'0'].containsKey(secName)) {
								// Rows in a group are ordered by their fields from index 2 onward,
								// case-insensitively, and then by field count; two rows equal in
								// all of those compare as 0, and the TreeSet keeps only the first.
								sectionsByName[row[0].charAt(0)-'0'].put(secName, new TreeSet<String[]>(new Comparator<String[]>() {
									public int compareRows(String[] row1, String[] row2) {
										assert row1 != null && row2 != null;
										int comp = 0;
										for (int index=2; index<Math.min(row1.length, row2.length); index++) {
											comp = String.CASE_INSENSITIVE_ORDER.compare(row1[index], row2[index]);
											if (comp != 0) {
												break;
											}
										}
										return comp != 0 ? comp : row1.length - row2.length;
									}
									public int compare(String[] row1, String[] row2) {
										return compareRows(row1, row2);
									}
								}));
							}
							sectionsByName[row[0].charAt(0)-'0'].get(secName).add(row);
							// The third field must parse as an integer because it becomes the
							// stroke-count key; with "7" the row joins the set under 7. A
							// non-numeric value throws NumberFormatException, which neither catch
							// clause here handles.
							if (!sectionsByNumber[row[0].charAt(0)-'0'].containsKey(Integer.valueOf(row[2]))) {
								// Uses the same row ordering as the name map, so the same rows are
								// dropped as duplicates in both groupings.
								sectionsByNumber[row[0].charAt(0)-'0'].put(Integer.valueOf(row[2]), new TreeSet<String[]>(new Comparator<String[]>() {
									public int compareRows(String[] row1, String[] row2) {
										assert row1 != null && row2 != null;
										int comp = 0;
										for (int index=2; index<Math.min(row1.length, row2.length); index++) {
											comp = String.CASE_INSENSITIVE_ORDER.compare(row1[index], row2[index]);
											if (comp != 0) {
												break;
											}
										}
										return comp != 0 ? comp : row1.length - row2.length;
									}
									public int compare(String[] row1, String[] row2) {
										return compareRows(row1, row2);
									}
								}));
							}
							sectionsByNumber[row[0].charAt(0)-'0'].get(Integer.valueOf(row[2])).add(row);
						}
				    }
				}
			}
	    } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
	}

    /**
     * Runs one HTTP call off the main thread with three-second connect and read timeouts. args[0]
     * is the URL and any further arguments are name/value pairs sent as a form POST, so they must
     * come in pairs; a lone URL makes a GET. The body is returned whatever the status code, and an
     * IOException yields null. The lifecycle hooks add nothing, and callers take the result
     * through get().
     */
    public class FetchSectionsTask extends AsyncTask <String, Integer, String> {
        protected String doInBackground(String... args) {
            String response = null;
            OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3000L, TimeUnit.MILLISECONDS)
            .readTimeout(3000L, TimeUnit.MILLISECONDS).build();
            Request.Builder reqBuilder = new Request.Builder().url(args[0]);
            if (args.length > 1) {
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                // Steps by two, so the arguments "url","a","1","b","2" post a=1 and b=2.
                for (int i=1; i<args.length; i+=2) {
                    bodyBuilder.add(args[i], args[i+1]);
                }
                reqBuilder.post(bodyBuilder.build());
            }
            try {
                Response res = client.newCall(reqBuilder.build()).execute();
                response = res.body().string();
            } catch (IOException e) {
                // response stays null on failure
            }
            return response;
        }
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
        protected void onPostExecute(String response) {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

	/**
	 * Loads sections from a JSON reply instead of text lines. It fills only sectionsByName and
	 * sets sectionsByNumber to null, so onCreate disables the grouping item when the activity is
	 * recreated. Records are read only when SRESULT equals "true", ignoring case. The maps are
	 * reset before parsing, so a JSONException, which is only printed, leaves whatever rows were
	 * added up to that point.
	 */
	public void fetchJsonSections(String reqUrl) {
		try {
			String response = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				response = new ProgressMainActivity.FetchSectionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reqUrl).get();
			} else {
				response = new ProgressMainActivity.FetchSectionsTask().execute(reqUrl).get();
			}
			if (response != null && response.length() > 0) {
				sectionsByName = new TreeMap[tabTitles.length];
				sectionsByNumber = null;
				for (int i=0; i<tabTitles.length; i++) {
					sectionsByName[i] = new TreeMap<String, TreeSet<String[]>>(new Comparator<String>() {
						public int compareNames(String site1, String site2) {
							assert site1 != null && site2 != null;
							return String.CASE_INSENSITIVE_ORDER.compare(site1, site2);
						}
						public int compare(String site1, String site2) {
							return compareNames(site1, site2);
						}
					});
				}
				JSONObject jsonResObj = new JSONObject(response);
			    if ("true".equalsIgnoreCase(jsonResObj.getString("SRESULT"))) {
			    	JSONArray jsonArray = jsonResObj.getJSONArray("RECORDS");
					List<String> singleSectNames = new ArrayList<String>();
			    	for (int i=0; i<jsonArray.length(); i++) {
						String[] row = null;
						String sectime = "-";
						String timeFlag = "";
			    		// OPDTIMEFLAG values A, P and N select tab 0, 1 or 2 and a time label. Any
			    		// other flag keeps the label empty, and the blank-second-field check below
			    		// drops that record before its "-" prefix is used as an index.
			    		if ("A".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
							sectime = "0";
							timeFlag = "上午";
						} else if ("P".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
							sectime = "1";
							timeFlag = "下午";
						} else if ("N".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG"))) {
							sectime = "2";
							timeFlag = "夜間";
						}
                        // The row holds the tab digit plus OPDSECTION, the time label as group
                        // name, a fixed "0", and OPDSECTIONNAME. For example, flag "P" with
                        // section "12" and name "Foo" gives {"112", label, "0", "Foo"} in tab 1,
                        // so all rows of a tab land in one group named by its label.
                        row = new String[]{sectime+jsonArray.getJSONObject(i).getString("OPDSECTION"),
												timeFlag,
												"0",
												jsonArray.getJSONObject(i).getString("OPDSECTIONNAME")};
                        if (row.length >= 4 && row[1].trim().length() > 0) {
                            if (!sectionsByName[row[0].charAt(0)-'0'].containsKey(row[1])) {
                                // Index 2 is always "0" here, so only the name decides order
                                // within the group; two records in one tab whose names differ only
                                // in case compare equal, and the second is not added.
                                sectionsByName[row[0].charAt(0)-'0'].put(row[1], new TreeSet<String[]>(new Comparator<String[]>() {
                                    public int compareRows(String[] row1, String[] row2) {
                                        assert row1 != null && row2 != null;
                                        int comp = 0;
                                        for (int index=2; index<row1.length; index++) {
                                            comp = String.CASE_INSENSITIVE_ORDER.compare(row1[index], row2[index]);
                                            if (comp != 0) {
                                                break;
                                            }
                                        }
                                        return comp;
                                    }
                                    public int compare(String[] row1, String[] row2) {
                                        return compareRows(row1, row2);
                                    }
                                }));
                            }
                            if (!singleSectNames.contains(row.toString())) {
                                sectionsByName[row[0].charAt(0) - '0'].get(row[1]).add(row);
								singleSectNames.add(row.toString());
							}
                        }
			    	}
			    }
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Closes this activity and then opens the screen for the chosen drawer item, passing the
     * hospital code and, for the query and patient screens, an action string. The slideshow branch
     * opens this same activity again, and quit returns to MainActivity. For every item, including
     * one that matches no branch, the drawer is closed and true is returned.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
		finish();
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            Intent intent = new Intent(this, QueryRegMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", hospital);
            bundle.putString("action", "query");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
			finish();
        } else if (id == R.id.nav_gallery) {
            Intent intent = new Intent(this, PatientInfoMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", hospital);
            bundle.putString("action", "find");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NO_HISTORY keeps the patient screen off the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
			finish();
        } else if (id == R.id.nav_slideshow) {
            Intent intent = new Intent(this, ProgressMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", hospital);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (id == R.id.nav_quit) {
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            // setFlags replaces all flags with CLEAR_TOP alone, so an existing MainActivity in the
            // task is brought back and the activities above it are removed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("hospital", hospital);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

	/**
	 * Checks reachability in two steps: a connected or connecting active network, then a live GET
	 * to a fixed address. It returns true only when that reply has a status below 300 and a
	 * non-empty body; no network, an I/O error, interruption or a failed task all give false. It
	 * blocks the caller until the request finishes or times out, with up to three seconds each for
	 * connect and read.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    // if no network is available networkInfo will be null, otherwise check if we are connected
	    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
	        try {
	        	String response = null;
				AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String> () {
					@Override
					protected String doInBackground(String... args) {
						String response = null;
						OkHttpClient client = new OkHttpClient.Builder()
						.connectTimeout(3000L, TimeUnit.MILLISECONDS)
						.readTimeout(3000L, TimeUnit.MILLISECONDS).build();
						Request.Builder reqBuilder = new Request.Builder().url(args[0]);
						if (args.length > 1) {
							FormBody.Builder bodyBuilder = new FormBody.Builder();
							for (int i=1; i<args.length; i+=2) {
								bodyBuilder.add(args[i], args[i+1]);
							}
							reqBuilder.post(bodyBuilder.build());
						}
						try {
							Response res = client.newCall(reqBuilder.build()).execute();
							// A final status of 300 or more leaves response null, so the check
							// reports false.
							if(res.code() < 300) {
								response = res.body().string();
							}
						} catch (IOException e) {

						}
						return response;
					}
					@Override
					protected void onProgressUpdate(Integer... progress) {
						super.onProgressUpdate(progress);
					}
					@Override
					protected void onPostExecute(String result) {
						onResult(result);
					}

					// Empty hook called from onPostExecute; the caller takes the result through
					// get() instead.
					public void onResult(String result) { }

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}
				};
				// Unlike the section loaders, this uses the default executor, so it waits behind
				// any AsyncTask already running there.
				response = task.execute("http://m.hospital.example/work_old.html").get();
				if (response != null && response.length() > 0) {
					return true;
				}
			} catch (InterruptedException e) {

			} catch (ExecutionException e) {

			}
	    }
	    return false;
	}

    /**
     * Back first closes an open drawer, and leaves the activity only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Restores the hospital code or reads it from the intent, builds the toolbar and drawer, and
     * adds ProgressMainBFragment only on first creation.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve the saved values
        if(savedInstanceState != null) {
            // phoneticMenuItem is static and can outlive the previous instance. Its checked state
            // is restored, and it is disabled when sectionsByNumber is null, which is the case
            // after fetchJsonSections or before any load.
            if(phoneticMenuItem != null) {
                phoneticMenuItem.setChecked(savedInstanceState.getBoolean("menuPhonetic"));
                if (sectionsByNumber == null) {
                    phoneticMenuItem.setEnabled(false);
                }
            }
            hospital = savedInstanceState.getString("hospital");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.get("hospital") != null) {
                    hospital = extras.get("hospital").toString();
                }
            }
        }
        // Without a hospital from saved state or the intent, the default is "quavivel".
        if (hospital == null) {
            hospital = "quavivel";
        }

        setContentView(R.layout.activity_progress_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // ProgressMainBFragment loads the sections and shows them in its tabs: morning, afternoon
        // and evening clinics first.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("hospital", hospital);
            args.putStringArray("fragmentTabNames", new String[] {"上午診", "下午診", "夜間診"});
            Fragment fragment = new ProgressMainBFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.content_progress_main2, fragment).commit();
        }
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The drawer gets a separate listener built from this activity, the hospital code and the
        // intent's oauthParcelable extra, which is null when that extra is absent.
        navigationView.setNavigationItemSelectedListener(new MainNavigationViewOnNavigationItemSelectedListener(this, hospital, getIntent().getParcelableExtra("oauthParcelable")));
        navigationView.getMenu().getItem(2).setChecked(true);
        navigationView.setCheckedItem(R.id.nav_slideshow);
	}

	/**
	 * Called after onStart when saved state exists, and sets the same two values that onCreate
	 * read; unlike onCreate, it does not disable the grouping item.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Retrieve the saved values
		if (phoneticMenuItem != null) {
			phoneticMenuItem.setChecked(savedInstanceState.getBoolean("menuPhonetic"));
		}
		hospital = savedInstanceState.getString("hospital");
	}
	/**
	 * Stores the grouping checkbox, only if the menu item exists, and the hospital code under the
	 * keys that onCreate and onRestoreInstanceState read. A missing "menuPhonetic" key reads back
	 * as false.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Store the values that we want to save
		if (phoneticMenuItem != null) {
			savedInstanceState.putBoolean("menuPhonetic", phoneticMenuItem.isChecked());
		}
		savedInstanceState.putString("hospital", hospital);
	}

	/**
	 * Fragment showing the sections of one tab as an expandable list.
	 */
	public static class SectionFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Builds the group and child data for this fragment's tab and binds them to listView.
		 * Stroke-count grouping is used only when the option item exists and is unchecked;
		 * otherwise, including before the menu exists, groups come from sectionsByName. Each child
		 * shows row[3] as menuName and row[0] as textSect. Missing or empty data gives one
		 * placeholder group with a single blank child, and a null listView does nothing.
		 */
		private void populateList(final ExpandableListView listView) {
			if (listView != null) {
				int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

				List<Map<String, String>> topics = new ArrayList<Map<String, String>>();
				List<List<Map<String, String>>> subNameSects = new ArrayList<List<Map<String, String>>>();
				if(phoneticMenuItem != null && !phoneticMenuItem.isChecked()) {
					if(sectionsByNumber != null && sectionsByNumber.length > sectionNumber && sectionsByNumber[sectionNumber] != null && sectionsByNumber[sectionNumber].size() > 0) {
						for(Integer secNum: sectionsByNumber[sectionNumber].keySet()) {
							Map<String, String> topic = new HashMap<String, String>();
							// Keys come from the TreeMap in ascending integer order, so keys 7 and
							// 12 give topics "7劃" then "12劃".
							topic.put("topic", secNum.toString()+"劃");
							topics.add(topic);

							List<Map<String, String>> subCat = new ArrayList<Map<String, String>>();
							for(String[] sect: sectionsByNumber[sectionNumber].get(secNum)) {
								Map<String, String> subNameSect = new HashMap<String, String>();
								subNameSect.put("textSect", sect[0]);
								subNameSect.put("menuName", sect[3]);
								subCat.add(subNameSect);
							}
							if (subCat != null) {
								subNameSects.add(subCat);
							}
						}
					} else { // No data comes
						// The placeholder's blank child fails the non-blank checks in the click
						// listener, so tapping it opens nothing.
						Map<String, String> topic = new HashMap<String, String>();
						topic.put("topic", "無看診進度資訊");
						topics.add(topic);

						List<Map<String, String>> subCat = new ArrayList<Map<String, String>>();
						Map<String, String> subNameSect = new HashMap<String, String>();
						subNameSect.put("textSect", "");
						subNameSect.put("menuName", "");
						subCat.add(subNameSect);
						if (subCat != null) {
							subNameSects.add(subCat);
						}
					}
				} else {
					if(sectionsByName != null && sectionsByName.length > sectionNumber && sectionsByName[sectionNumber] != null && sectionsByName[sectionNumber].size() > 0) {
						for(String topicName: sectionsByName[sectionNumber].keySet()) {
							Map<String, String> topic = new HashMap<String, String>();
							topic.put("topic", topicName);
							topics.add(topic);

							List<Map<String, String>> subCat = new ArrayList<Map<String, String>>();
							for(String[] sect: sectionsByName[sectionNumber].get(topicName)) {
								Map<String, String> subNameSect = new HashMap<String, String>();
								subNameSect.put("textSect", sect[0]);
								subNameSect.put("menuName", sect[3]);
								subCat.add(subNameSect);
							}
							if (subCat != null) {
								subNameSects.add(subCat);
							}
						}
					} else { // No data comes
						Map<String, String> topic = new HashMap<String, String>();
						topic.put("topic", "無看診進度資訊");
						topics.add(topic);

						List<Map<String, String>> subCat = new ArrayList<Map<String, String>>();
						Map<String, String> subNameSect = new HashMap<String, String>();
						subNameSect.put("textSect", "");
						subNameSect.put("menuName", "");
						subCat.add(subNameSect);
						if (subCat != null) {
							subNameSects.add(subCat);
						}
					}
				}

				// Group rows bind "topic" to R.id.topic, and child rows bind menuName and textSect
				// to their own views, which the click handler reads back.
				SimpleExpandableListAdapter adapter =
						new SimpleExpandableListAdapter(getActivity(), topics, R.layout.progress_sect_itemtopiclayout,
								// parent Map keys
								new String[]{"topic"},
								// parent Views
								new int[]{R.id.topic},
								// child Map key
								subNameSects, R.layout.progress_sect_itemmenunamelayout,
								new String[]{"menuName", "textSect"},
								new int[]{R.id.menuName, R.id.textSect});

				listView.setAdapter(adapter);
				// Every group starts expanded, and because the group-click handler returns true,
				// tapping a group cannot collapse it.
				for (int i=0; i < topics.size(); i++) {
					listView.expandGroup(i);
				}
				listView.setItemsCanFocus(true);
				listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
												int groupPosition, int childPosition, long id) {
						// A child opens ProgressDetailActivity only when both text views exist and
						// hold non-blank text. The section code and name are read from the views
						// rather than from the data lists, and the click is consumed either way.
						if (v != null
								&& v.findViewById(R.id.textSect) != null
								&& ((TextView) v.findViewById(R.id.textSect)).getText() != null
								&& ((TextView) v.findViewById(R.id.textSect)).getText().toString().trim().length() > 0
								&& v.findViewById(R.id.menuName) != null
								&& ((TextView) v.findViewById(R.id.menuName)).getText() != null
								&& ((TextView) v.findViewById(R.id.menuName)).getText().toString().trim().length() > 0) {
							Intent intent = new Intent(listView.getContext(), ProgressDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("hospital", hospital);
							bundle.putString("sect", ((TextView) v.findViewById(R.id.textSect)).getText().toString());
							bundle.putString("name", ((TextView) v.findViewById(R.id.menuName)).getText().toString());
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// NO_HISTORY drops the detail screen from the back stack once the user
							// leaves it.
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(intent);
						}
						return true;
					}
				});
				listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
												int groupPosition, long id) {

						// Consuming the click stops the list's default expand and collapse toggle.
						return true;
					}
				});
			}
		}

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public static ProgressMainActivity.SectionFragment newInstance(int sectionNumber) {
			// The tab index is kept in the arguments bundle so it survives the system recreating
			// the fragment.
			ProgressMainActivity.SectionFragment fragment = new ProgressMainActivity.SectionFragment();
			Bundle args = new Bundle();
			args.putInt(ProgressMainActivity.SectionFragment.ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
									   Bundle savedInstanceState) {
			// The list is filled once for each view creation, so a later reload of the static maps
			// appears only when the view is created again.
			View rootView = inflater.inflate(R.layout.fragment_progress_main, container, false);
			populateList((ExpandableListView) rootView.findViewById(R.id.progressListView));
			return rootView;
		}
	}

	/**
	 * Supplies one SectionFragment per page and uses the page index as that fragment's tab index
	 * into the static maps.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fragManager) {
			super(fragManager);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			return ProgressMainActivity.SectionFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// Show 3 total pages.
			if ("quavivel".equalsIgnoreCase(hospital)) {
			}
			// Reports three pages whatever the hospital, so the pager never reaches the fourth tab
			// title.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Generate title based on item position
			return ((position < tabTitles.length) ? tabTitles[position] : null);
		}
	}
}
