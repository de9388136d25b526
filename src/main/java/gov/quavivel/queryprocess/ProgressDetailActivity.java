/*
 * Shows the live consultation queue for one clinic section and lets the user refresh it, move to
 * other screens through a side drawer, or go back. onCreate reads the section code, hospital code
 * and name from the launching Intent, then loads the queue. The same load runs again on
 * swipe-to-refresh and on the toolbar reload item. One hospital code gets a comma-separated text
 * feed parsed by loadQueueText. Every other code gets a JSON feed parsed by loadQueueJson. Both
 * loaders wait for QueueFetchTask to finish, then rebuild the ListView adapter and stamp the fetch
 * time.
 */
package gov.quavivel.queryprocess;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.a.a.j;
import com.a.a.n;
import com.a.a.p;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quariren.QUAVIVEL.R;

/**
 * Acts as its own drawer listener. sectCode and hospitalCode are set once in onCreate and then
 * read by every reload path.
 */
public class ProgressDetailActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener{

	
	private NavigationView navigationView;
	private ListView listView;
	/**
	 * Indexed by the first character of the section code read as a digit, so that digit must be 0
	 * to 3.
	 */
	private static final  int[] sectImages = new int[]{R.mipmap.sqr_1,R.mipmap.sqr_2,R.mipmap.sqr_3,R.mipmap.sqr_4};
	/**
	 * The first character is a slot digit: it picks the image and, in JSON mode, the OPDTIMEFLAG
	 * filter. The rest, from substring(1), is the section code sent to the JSON endpoint.
	 */
	private String sectCode;
	/**
	 * Only a default, because onCreate overwrites it from the Intent extras before any load runs.
	 */
	private String hospitalCode="quavivel";

	/**
	 * get() waits for the task on the calling thread, so the adapter is built only after the whole
	 * body has arrived. A null body or an interrupted or failed task leaves queueList empty, and
	 * the list is then replaced with no rows.
	 */
	private void loadQueueText(String url)
	{
		ArrayList<String[]> queueList = new ArrayList<String[]>();
		try {
			String result;

			result = (String) new QueueFetchTask().execute(new String[]{url}).get();
			if(result != null)
			{
				String[] records = result.split("\n");
				for(String record:records)
				{
					// Only lines whose last comma is past index 4 and that have at least six fields
					// are kept. For example, "a,b" is dropped. Kept rows are read at field indexes
					// 2 to 5 below.
					if(record.lastIndexOf(",")>4)
					{
						// The -1 limit keeps trailing empty fields, so "a, b,,c," splits into five
						// fields with the last one empty.
						String[] fields = record.split(",\\s*", -1);
						if(fields.length > 5)
						{
							queueList.add(fields);
						}
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> m = new HashMap<String, Object>();
		for(String[] queueRow:queueList )
		{
			m = new HashMap<String, Object>();
			m.put("room", "第"+queueRow[2]+"診間");
			m.put("name", queueRow[3]);
			// These fixed negative codes become fixed labels. Any other value, numeric or not, is
			// passed through unchanged and handled by getView below.
			if("-999".equals(queueRow[4]))
			{
				m.put("callNo", "結束看診");
			}
			else if("-992".equals(queueRow[4]))
			{
				m.put("callNo", "醫師請假");
			}
			else if("-994".equals(queueRow[4]))
			{
				m.put("callNo", "關診");
			}
			else if("-996".equals(queueRow[4]))
			{
				m.put("callNo", "滿診");
			}
			else if("-998".equals(queueRow[4]))
			{
				m.put("callNo", "限掛");
			}
			else
			{
				m.put("callNo", queueRow[4]);
			}
			m.put("address", queueRow[5]);
			data.add(m);
		}
		// Binds room, name, callNo and address to four views. getView then restyles the separate
		// detailCallNumber view based on what was bound to detailCallNo.
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.progress_detail_itemlayout,
				new String[]{"room","name","callNo","address"},
				new int[] {R.id.detailRoom, R.id.detailDoctor, R.id.detailCallNo, R.id.sectAddress})
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				TextView queueNumberLabel = (TextView) view.findViewById(R.id.detailCallNo);
				TextView queueNumberText = (TextView) view.findViewById(R.id.detailCallNumber);
				// A digits-only value is moved into the large number view, padded to three digits,
				// and its label view is replaced with a caption. For example, "7" becomes "007",
				// "42" becomes "042", and "1234" stays as it is. Status labels and other non-digit
				// values keep their label and get a grey dash.
				if (queueNumberLabel.getText().toString().matches("\\d+")) {
					queueNumberText.setTextColor(Color.parseColor("#CC5050"));
					queueNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
					switch (queueNumberLabel.getText().toString().length()) {
						case 1:
							queueNumberText.setText("00" + queueNumberLabel.getText().toString());
							break;
						case 2:
							queueNumberText.setText("0" + queueNumberLabel.getText().toString());
							break;
						default:
							queueNumberText.setText(queueNumberLabel.getText().toString());
							break;
					}
					queueNumberLabel.setText("看診號碼");
				} else {
					queueNumberText.setTextColor(Color.parseColor("#4F4E4E"));
					queueNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
					queueNumberText.setText("———");
				}
				return view;
			}
		};

		listView.setAdapter(adapter);
		// Runs even when the fetch failed, so the time shows when the list was last rebuilt.
		SimpleDateFormat fmt= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TextView timeTextView = (TextView) findViewById(R.id.progressDetailReloadTimeTextView);
		timeTextView.setText("資料取得時間："+fmt.format(new Date(System.currentTimeMillis())));
	}

	/**
	 * Unlike loadQueueText, a null body or an SRESULT other than "true" returns before the adapter
	 * is touched, so the list keeps its previous rows. A JSONException partway through the records
	 * still shows the rows gathered before it.
	 */
	private void loadQueueJson(String url)
	{
		ArrayList<String[]> queueList = new ArrayList<String[]>();
		try {
			String result;
			result = (String) new QueueFetchTask().execute(new String[]{url}).get();
			if(result == null)
			{
				return;
			}
			JSONObject json = new JSONObject(result);

			String status = json.getString("SRESULT");
			if(!"true".equalsIgnoreCase(status))
			{
				return;
			}

			JSONArray jsonArray = json.getJSONArray("RECORDS");
			ArrayList<JSONObject> sectQueueList = new ArrayList<JSONObject>();
			for(int i = 0;i<jsonArray.length();i++)
			{
				boolean hasSect=false;
				String sectType="-";
				// The leading digit of sectCode selects which OPDTIMEFLAG to keep: 0 keeps "A", 1
				// keeps "P", 2 keeps "N". For example, with sectCode "1XYZ" only records flagged
				// "P" are kept, and any other digit keeps none.
				if((sectCode.charAt(0)-'0')==0 && "A".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG")))
				{
					hasSect=true;
					sectType="0";
				}
				else if((sectCode.charAt(0)-'0')==1 && "P".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG")))
				{
					hasSect=true;
					sectType="1";
				}
				else if((sectCode.charAt(0)-'0')==2 && "N".equalsIgnoreCase(jsonArray.getJSONObject(i).getString("OPDTIMEFLAG")))
				{
					hasSect=true;
					sectType="2";
				}
				if(hasSect)
				{
					// Builds the same six-slot row shape as the text feed, so the display loop
					// below can read indexes 2 to 5 the same way. CURSEQ lands at index 4, and
					// OPDSECTIONNAME fills both index 1 and the address slot at index 5.
					queueList.add(new String[]{sectType+jsonArray.getJSONObject(i).getString("OPDSECTION"),jsonArray.getJSONObject(i).getString("OPDSECTIONNAME"),
							jsonArray.getJSONObject(i).getString("OPDROOM"),jsonArray.getJSONObject(i).getString("DRNMC"),jsonArray.getJSONObject(i).getString("CURSEQ"),jsonArray.getJSONObject(i).getString("OPDSECTIONNAME")});

				}

			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> m = new HashMap<String, Object>();
		for(String[] queueRow:queueList )
		{
			m = new HashMap<String, Object>();
			m.put("room", "第"+queueRow[2]+"診間");
			m.put("name", queueRow[3]);
			if("-999".equals(queueRow[4]))
			{
				m.put("callNo", "結束看診");
			}
			else if("-992".equals(queueRow[4]))
			{
				m.put("callNo", "醫師請假");
			}
			else if("-994".equals(queueRow[4]))
			{
				m.put("callNo", "關診");
			}
			else if("-996".equals(queueRow[4]))
			{
				m.put("callNo", "滿診");
			}
			else if("-998".equals(queueRow[4]))
			{
				m.put("callNo", "限掛");
			}
			else
			{
				m.put("callNo", queueRow[4]);
			}
			m.put("address", queueRow[5]);
			data.add(m);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.progress_detail_itemlayout,
				new String[]{"room","name","callNo","address"},
				new int[] {R.id.detailRoom, R.id.detailDoctor, R.id.detailCallNo, R.id.sectAddress}){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				TextView queueNumberLabel = (TextView) view.findViewById(R.id.detailCallNo);
				TextView queueNumberText = (TextView) view.findViewById(R.id.detailCallNumber);
				if (queueNumberLabel.getText().toString().matches("\\d+")) {
					queueNumberText.setTextColor(Color.parseColor("#CC5050"));
					queueNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
					switch (queueNumberLabel.getText().toString().length()) {
						case 1:
							queueNumberText.setText("00" + queueNumberLabel.getText().toString());
							break;
						case 2:
							queueNumberText.setText("0" + queueNumberLabel.getText().toString());
							break;
						default:
							queueNumberText.setText(queueNumberLabel.getText().toString());
							break;
					}
					queueNumberLabel.setText("看診號碼");
				} else {
					queueNumberText.setTextColor(Color.parseColor("#4F4E4E"));
					queueNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
					queueNumberText.setText("———");
				}
				return view;
			}
		};

		listView.setAdapter(adapter);
		SimpleDateFormat fmt= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TextView timeTextView = (TextView) findViewById(R.id.progressDetailReloadTimeTextView);
		timeTextView.setText("資料取得時間："+fmt.format(new Date(System.currentTimeMillis())));
	}

	/**
	 * Finishes this screen first for every item, then starts the target screen, passing
	 * hospitalCode on so the next screen keeps the same hospital.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		finish();
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		if (id == R.id.nav_camera) {
			Intent intent = new Intent(this, QueryRegMainActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("action","query");
			bundle.putString("hospital", hospitalCode);
			intent.putExtras(bundle);
			// CLEAR_TOP with REORDER_TO_FRONT brings an existing query screen forward instead of
			// stacking a new one where possible.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (id == R.id.nav_gallery) {
			Intent intent = new Intent(this, PatientInfoMainActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("action","find");
			bundle.putString("hospital", hospitalCode);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// NO_HISTORY keeps the patient info screen off the back stack once the user leaves it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);

		} else if (id == R.id.nav_slideshow) {
			// This item is the one checked for this screen, so it goes back through onBackPressed
			// below.
			this.onBackPressed();
		} else if (id == R.id.nav_quit) {
			finish();
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP removes the screens above MainActivity if it is already on the stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putString("hospital",hospitalCode);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		// Runs for every item, including ids that match no branch.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
	/**
	 * Back first closes an open drawer, and only leaves the screen when the drawer is already
	 * closed.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout mainDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (mainDrawer.isDrawerOpen(GravityCompat.START)) {
			mainDrawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}
	
	
	// Fetches the body of the given URL; any further arguments are sent as form name/value pairs.
	public class QueueFetchTask extends AsyncTask
    {
    	

    	/**
    	 * params[0] is the URL. Any later arguments are read in name/value pairs starting at index
    	 * 1. For example, {url, "k", "v"} adds one form field, and with only a URL no form body is
    	 * set. The result is null on IOException, which the callers treat as no data.
    	 */
    	protected String fetchBody(String... params)
		{  
			String body = null;
            
			n client = new n();
            // Both settings use 3000 ms.
            client.b(3000L, TimeUnit.MILLISECONDS);
            client.a(3000L, TimeUnit.MILLISECONDS);
			p.a_2 builder = new p.a_2()
							.a(params[0]);

			if(params.length > 1)
			{
				j formBody = new j();
				for(int i = 1;i<params.length;i+=2)
				{
					formBody.a(params[i], params[i+1]);
				}
				builder.a(formBody.a());
			}
            
				try {
					body = client.a(builder.a()).a().g().e();
				}catch (IOException ioe){
				}


			return body;  
		}
 
		
		/**
		 * Does nothing, because both loaders read the result through get() instead of this
		 * callback.
		 */
		protected void onResult(String s) {  
  
		}

		public QueueFetchTask()
		{
			
		}
		@Override  
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		protected void reportProgress(Integer... progress) {  
			
			super.onProgressUpdate(progress);  
		}  
		
		/**
		 * execute is called with a String[], which becomes the varargs array itself, so the cast
		 * back to String[] holds.
		 */
		@Override  
		protected Object doInBackground(Object[] param) {  
			return fetchBody((String[]) param);
		}  
		
		/**
		 * Forwards to reportProgress, which passes the values back to the base implementation.
		 */
		@Override
		protected void onProgressUpdate(Object[] progress) {  
			reportProgress((Integer[]) progress);
		}  
		
		
		/**
		 * Hands the result to onResult, which is empty.
		 */
		@Override  

		protected void onPostExecute(Object result)
		{
			onResult((String) result);
		}  
		
    }
	/**
	 * Lets the swipe-refresh gesture start only when the list is scrolled fully to the top, so
	 * pulling down while scrolled inside the list just scrolls.
	 */
	private class ListViewScrollListener implements AbsListView.OnScrollListener
	{
		private SwipeRefreshLayout refreshLayout;
		
		public ListViewScrollListener(SwipeRefreshLayout l){
			refreshLayout = l;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState){}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		{
			// If totalItemCount is 0, the check stops at the first term before getChildAt(0) is
			// reached. If the first row is partly hidden, for example with its top at -12, refresh
			// is disabled.
			refreshLayout.setEnabled((totalItemCount >0) && (firstVisibleItem==0) && (view.getFirstVisiblePosition() == 0)
										&& (view.getChildAt(0).getTop() == 0));
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress_detail);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Bundle bundle = getIntent().getExtras();
		// Reads the extras with get(...).toString(), so the launching Intent must supply "sect",
		// "hospital" and "name".
		sectCode = bundle.get("sect").toString();
		hospitalCode = bundle.get("hospital").toString();
		final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {				
                        // Picks the same feed as the first load in onCreate. For other hospitals,
                        // the base URL comes from the string resource named "hospitalURL_" plus
                        // the code, and the slot digit is dropped. For example, sectCode "1XYZ"
                        // sends OPDSECTION=XYZ.
                        if("quavivel".equalsIgnoreCase(hospitalCode)){
                            // For quavivel, the full sect code, slot digit included, goes to the
                            // text endpoint.
                            String listURL = "http://m.hospital.example:8080/MobileWeb/home.do?sect="+sectCode;
                            loadQueueText(listURL);
						}else{
                            Resources res = getResources();
                            String listURL = res.getString(res.getIdentifier("hospitalURL_"+hospitalCode,"string",getPackageName()))+
                                    "/GetQueueNum.ashx?HOSPAREA=1&OPDSECTION="+sectCode.substring(1);
                            loadQueueJson(listURL);
                        }
						// The loaders return only after the fetch and the rebuild are done, so the
						// spinner stops once the new data is shown.
						refreshLayout.setRefreshing(false);
					}
				}
		);
		listView = (ListView)findViewById(R.id.detailListView);
		// Hands the refresh layout to the scroll listener so the listener can turn the gesture on
		// and off.
		listView.setOnScrollListener(new ListViewScrollListener(refreshLayout));

        // The first load uses the same feed choice as refresh and reload, so the list is filled
        // before the drawer is set up.
        if("quavivel".equalsIgnoreCase(hospitalCode)){
            String listURL = "http://m.hospital.example:8080/MobileWeb/home.do?sect="+sectCode;
            loadQueueText(listURL);
		}else{
            Resources res = getResources();
            String listURL = res.getString(res.getIdentifier("hospitalURL_"+hospitalCode,"string",getPackageName()))+
                    "/GetQueueNum.ashx?HOSPAREA=1&OPDSECTION="+sectCode.substring(1);
            loadQueueJson(listURL);
        }

		ImageView picView = (ImageView) findViewById(R.id.progressDetailImageView);
		// Reads the slot digit again from the extras. For example, "2XYZ" shows sqr_3.
		picView.setImageResource(sectImages[(bundle.get("sect").toString().charAt(0)-'0')]);
		
		TextView nameTextView = (TextView) findViewById(R.id.progressDetailSectNameTextView);
		nameTextView.setText(bundle.get("name").toString());
		
		// navigation side bar
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		// Links the toolbar toggle to the drawer, and syncState sets the toggle icon to match
		// whether the drawer is open.
		drawer.setDrawerListener(toggle);
		toggle.syncState();
		 navigationView = (NavigationView) findViewById(R.id.nav_view);
	     navigationView.setNavigationItemSelectedListener(this);
	     // Marks the third menu item and nav_slideshow as checked, which shows this screen as the
	     // current one in the drawer.
	     navigationView.getMenu().getItem(2).setChecked(true);
	        navigationView.setCheckedItem(R.id.nav_slideshow);
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_progress_detail, menu);
		MenuItem reloadMenuItem = (MenuItem) menu.findItem(R.id.action_reload);
		// Reloads using the same feed choice as onCreate and refresh, but this path has no refresh
		// spinner to stop.
		reloadMenuItem.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
                if("quavivel".equalsIgnoreCase(hospitalCode)){
                    String listURL = "http://m.hospital.example:8080/MobileWeb/home.do?sect="+sectCode;
                    loadQueueText(listURL);
                }else{
                    Resources res = getResources();
                    String listURL = res.getString(res.getIdentifier("hospitalURL_"+hospitalCode,"string",getPackageName()))+
                            "/GetQueueNum.ashx?HOSPAREA=1&OPDSECTION="+sectCode.substring(1);
                    loadQueueJson(listURL);
                }
				return true;
			}
		});
		return true;
	}
	/**
	 * Every item, including reload, is passed to the base class. Reload already has its own click
	 * listener, set in onCreateOptionsMenu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
}
